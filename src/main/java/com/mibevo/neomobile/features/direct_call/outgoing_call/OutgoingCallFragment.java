/*
 * Fills the two-button layout from the controller's params, hides the answer button, turns decline
 * into cancel, and follows the controller's callState while the view lives. The host context must
 * implement CallFlowListener, because onAttach casts it. Injection happens in onAttach, before the
 * view exists, so the controller is ready by onViewCreated.
 */
package com.mibevo.neomobile.features.direct_call.outgoing_call;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.MibevoClient.Call;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.features.direct_call.BaseDirectCallFragment;
import com.mibevo.neomobile.features.direct_call.CallFlowListener;
import com.mibevo.neomobile.features.direct_call.outgoing_call.controller.OutgoingCallController;

import javax.inject.Inject;

/**
 * The outgoing direct call screen: whom the call goes to, with the chosen microphone and camera,
 * while it rings. Answered, the call screen opens with them; declined or cancelled, this closes.
 */
public final class OutgoingCallFragment extends BaseDirectCallFragment {

    @Inject
    OutgoingCallController controller;
    private CallFlowListener callFlowListener;

    public static OutgoingCallFragment newInstance(Bundle extras) {
        OutgoingCallFragment fragment = new OutgoingCallFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MibevoApplication.getComponent(context).inject(this);
        callFlowListener = (CallFlowListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.direct_call_two_btn_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller must have been given its params before this screen is shown; a null here
        // makes the lines below throw.
        OutgoingCallParams params = controller.getCallParams();
        ((TextView) view.findViewById(R.id.call_header)).setText(R.string.DIRECTDIAL__calling);
        contactName.setText(params.contact.displayName);
        loadAvatar(params.contact.displayName, params.contact.avatarUrl);
        // The checkboxes start from the pre-call choice, and the user may change them while the
        // call rings. Their checked state at the moment of answer is what the call screen
        // receives.
        muteMicCheckbox.setChecked(params.micMuted);
        cameraOffCheckbox.setChecked(params.cameraMuted);
        view.findViewById(R.id.start_conference).setVisibility(View.GONE);
        Button cancel = view.findViewById(R.id.decline_conference);
        cancel.setText(R.string.GENERIC__cancel);
        // Cancel only asks the call to cancel; this screen closes later, when the resulting state
        // change reaches the observer below.
        cancel.setOnClickListener(button -> controller.cancelCall());
        // Bound to the view's lifecycle, so a recreated view gets a new observer and receives the
        // latest state at once.
        controller.callState.observe(getViewLifecycleOwner(), state -> {
            if (state == Call.State.ANSWERED) {
                startActivity(ConferenceActivity.createDirectCallIntent(getActivity(), cameraOffCheckbox.isChecked(),
                        muteMicCheckbox.isChecked(), controller.getRoomId(), params.contact.id, params.entranceReason));
            }
            // Any state other than RINGING closes this screen. That includes ANSWERED, which has
            // just opened the call screen, and also declined or cancelled calls.
            if (state != Call.State.RINGING) {
                callFlowListener.onStopDirectCallScreen();
            }
        });
    }
}
