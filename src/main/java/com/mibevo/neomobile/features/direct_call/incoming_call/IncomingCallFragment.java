/*
 * Incoming call screen: shows the caller and lets the user set mic and camera before answering or
 * declining. It also reflects the connection, error, auto-answer and info-bubble state held in
 * IncomingCallViewModel. onAttach injects dependencies and takes the host as CallFlowListener.
 * onActivityCreated builds the fragment-scoped view model, sets the switches from it, attaches
 * listeners and observes each LiveData with the view lifecycle. Helper listener and observer
 * classes in the package receive this fragment and use its package-private fields and methods.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.features.direct_call.BaseDirectCallFragment;
import com.mibevo.neomobile.features.direct_call.CallFlowListener;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.view.bubble.InfoBubble;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import javax.inject.Inject;

public final class IncomingCallFragment extends BaseDirectCallFragment {
    private CallFlowListener callFlowListener;
    /**
     * Package-private so that AutoAnswerObserver can set its countdown drawable on this button.
     */
    Button startConferenceButton;
    private Button declineButton;
    /**
     * Assigned in onActivityCreated; the package helpers read it, so they must run only after that
     * point.
     */
    IncomingCallViewModel viewModel;
    private ViewGroup contentContainer;
    private View audioOnlyPopupPlaceholder;
    /**
     * Replaced by a new drawable each time AutoAnswerObserver handles an autoAnswerStarted
     * emission.
     */
    CountdownDrawable countdownDrawable;
    /**
     * Built on the first non-null info-bubble message and reused for every later show or hide.
     */
    private InfoBubble infoBubble;
    @Inject
    AnalyticsTracker analyticsTracker;

    private static final String TAG = "IncomingCallFragment";


    public static IncomingCallFragment newInstance() {
        return new IncomingCallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        return inflater.inflate(R.layout.direct_call_two_btn_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because the base class binds the shared views and creates the
        // avatarDrawable that the colours below are set on.
        super.onViewCreated(view, savedInstanceState);

        declineButton = view.findViewById(R.id.decline_conference);
        startConferenceButton = view.findViewById(R.id.start_conference);
        contentContainer = view.findViewById(R.id.content_container);
        audioOnlyPopupPlaceholder = view.findViewById(R.id.audio_only_popup_placeholder);

        TextView callHeader = view.findViewById(R.id.call_header);
        callHeader.setText(R.string.DIRECTDIAL__call_from);
        callHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_incomingcall, 0, 0, 0);

        int color = ContextCompat.getColor(getContext(), R.color.colorIncomingCallFirstRing);
        avatarDrawable.setColor(color);
        color = ContextCompat.getColor(getContext(), R.color.colorIncomingCallSecondRing);
        avatarDrawable.setSecondaryColor(color);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        IncomingCallViewModelFactory viewModelFactory = new IncomingCallViewModelFactory();
        // The factory is injected before ViewModelProviders uses it, so a newly created view model
        // gets its dependencies. When an instance already exists, it is returned and the factory
        // is not used.
        MibevoApplication.getComponent().inject(viewModelFactory);
        this.viewModel = ViewModelProviders.of(this,
                                                             viewModelFactory)
                              .get(IncomingCallViewModel.class);

        Logger.debug("IncomingCallViewModel", "onIncomingCallScreenCreated");
        // Marks on the shared call info that the incoming screen now exists.
        viewModel.callInfo.setScreenCreated(true);

        Logger.debug(TAG, "setupView");
        // The switches are set before their listeners are attached, so this initial state does not
        // trigger a change callback.
        muteMicCheckbox.setChecked(viewModel.micMuted);
        cameraOffCheckbox.setChecked(viewModel.cameraOff);

        muteMicCheckbox.setOnCheckedChangeListener(new MuteMicCheckedListener(this));
        cameraOffCheckbox.setOnCheckedChangeListener(new CameraCheckedListener(this));

        declineButton.setOnClickListener(new DeclineClickListener(this));
        startConferenceButton.setOnClickListener(new StartConferenceClickListener(this));
        audioOnlyPopupPlaceholder.setOnClickListener(new AudioOnlyPopupClickListener(this));

        // Each observer uses the view lifecycle owner, so it is removed when the view is
        // destroyed. A new view gets fresh observers instead of piling them up on the fragment.
        viewModel.callerData
                .observe(getViewLifecycleOwner(), new Observer<CallerData>() {
            @Override
            public final void onChanged(CallerData callerData) {
                loadAvatar(callerData.callerName, callerData.avatarUrl);
                contactName.setText(callerData.callerName);
            }
        });
        viewModel.startCallEvent.observe(getViewLifecycleOwner(), new StartCallObserver(this));
        viewModel.audioOnlyEvent.observe(getViewLifecycleOwner(), new AudioOnlyObserver(this));

        viewModel.connectedState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean isConnected) {
                Logger.debug(TAG, "isConnected[" + isConnected + "]");

                Logger.debug(TAG, "handleConnectivityError");
                // Only a value of false is handled here: it restarts the exit timer, shows the
                // network error and hides the progress dots.
                if (!isConnected) {
                    Logger.debug("IncomingCallViewModel", "onErrorStateAttained");
                    Logger.debug("IncomingCallViewModel", "startErrorExitTimeout");
                    // Removing before posting keeps a single exit pending, so repeated disconnects
                    // push the exit back to two seconds after the latest one.
                    viewModel.mainHandler.removeCallbacks(viewModel.errorExitRunnable);
                    viewModel.mainHandler.postDelayed(viewModel.errorExitRunnable, IncomingCallViewModel.ERROR_EXIT_TIMEOUT_MS);

                    viewModel.errorMessageVisible.setValue(true);
                    viewModel.progressDotsVisible.setValue(false);
                    errorMessage.setText(R.string.MESSAGE__network_down);
                }
            }
        });

        viewModel.errorMessageVisible.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean isVisible) {
                Logger.debug(TAG, "setErrorMessageVisible[" + isVisible + "]");
                Logger.debug(TAG, "handleErrorMessageVisibility");
                int visibility;
                // INVISIBLE rather than GONE keeps the message's space in the layout, so nearby
                // views do not shift when it toggles.
                if (isVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                errorMessage.setVisibility(visibility);
            }
        });

        viewModel.progressDotsVisible.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean isVisible) {
                Logger.debug(TAG, "setProgressDotsVisible[" + isVisible + "]");
                Logger.debug(TAG, "handleProgressDotsVisibility");
                int visibility;
                if (isVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                loadingDots.setVisibility(visibility);
            }
        });

        viewModel.cameraDisabledEvent.observe(getViewLifecycleOwner(), new CameraDisabledObserver(this));
        viewModel.stopCallEvent.observe(getViewLifecycleOwner(), new StopCallObserver(this));
        viewModel.autoAnswerStarted.observe(getViewLifecycleOwner(), new AutoAnswerObserver(this));
        viewModel.micDisabledEvent.observe(getViewLifecycleOwner(), new MicDisabledObserver(this));

        viewModel.infoBubbleShown.observe(getViewLifecycleOwner(), new InfoBubbleShownObserver(this));

        viewModel.infoBubbleEvent.observe(getViewLifecycleOwner(), new Observer<InfoBubbleMessage>() {
            @Override
            public final void onChanged(InfoBubbleMessage infoBubbleMessage) {
                Logger.debug(TAG, "onShowInfoBubbleEvent");
                // A null message hides the bubble, as sent by InfoBubbleCallback.onHideMessage.
                if (infoBubbleMessage != null) {
                    Logger.debug(TAG,"showInfoBubble");
                    // The bubble is anchored to the camera switch inside contentContainer and
                    // built once, with the text of the first message; later messages show that
                    // same bubble again.
                    if (infoBubble == null) {
                        infoBubble = InfoBubble.builder(getActivity(),
                                contentContainer,
                                cameraOffCheckbox,
                                DialOutStrings.getMessageText(getContext(), infoBubbleMessage))
                                .setListener(new InfoBubbleClickListener(IncomingCallFragment.this))
                                .build();
                    }

                    infoBubble.show();
                } else {
                    Logger.debug(TAG, "hideInfoBubble");
                    // A hide that arrives before any show finds no bubble and does nothing.
                    if (infoBubble != null) {
                        infoBubble.hide();
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(TAG, "onAttach");
        super.onAttach(context);

        // Injection here supplies analyticsTracker before any view callback runs.
        MibevoApplication.getComponent(context).inject(this);
        // The host must implement CallFlowListener; any other host fails here with
        // ClassCastException.
        callFlowListener = (CallFlowListener)context;
    }

    /**
     * Shows the clickable audio-only placeholder and disables the camera switch, so the camera
     * choice can no longer be changed on this screen.
     */
    final void disableCameraForAudioOnly() {
        Logger.debug(TAG, "Disable camera for audio only");
        Logger.debug(TAG, "onAudioOnlyEnabled");

        audioOnlyPopupPlaceholder.setVisibility(View.VISIBLE);
        cameraOffCheckbox.setEnabled(false);
    }

    final void startTheCall() {
        Logger.debug(TAG, "startTheCall");

        // The view model's constructor sets callerData from callInfo; a null value here would fail
        // when its fields are read below.
        CallerData callerData = viewModel.callerData.getValue();
        Intent intent = ConferenceActivity.createIncomingCallIntent(getActivity(),
                viewModel.cameraOff,
                viewModel.micMuted,
                callerData.conferenceUri,
                callerData.callerId);
        // The conference activity is started first, and only then is the host asked to finish this
        // screen.
        startActivity(intent);

        stopIncomingCallScreen();
    }

    final void stopIncomingCallScreen() {
        Logger.debug(TAG, "stopIncomingCallScreen");
        // Hands the finish over to the host; in DirectCallActivity this calls finish().
        callFlowListener.onStopDirectCallScreen();
    }


}
