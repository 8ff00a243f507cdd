/*
 * Builds the reconnection screen from an argument bundle that createArguments fills with three
 * display flags and a copy of the participant list. onAttach injects dependencies, obtains a
 * presenter from the component cache and casts the context to both callback interfaces.
 * onCreateView then fills the participant view, wires the end-call button and connection banner,
 * and reports that reconnection started. The presenter is attached on each start and its
 * connection manager stopped on each stop, and the banner dialog is tracked so it can be dismissed
 * on detach.
 */
package com.mibevo.neomobile.conference_ui.reconnection;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.ComponentCache;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;
import com.mibevo.neomobile.view.ParticipantsView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Screen shown while reconnecting. It lists the call's participants and has an end-call button,
 * which asks the host to leave the call.
 */
public final class ReconnectionFragment extends Fragment  implements ReconnectionView {

    /**
     * Argument keys. createArguments writes all four, and the static readers and onCreateView read
     * them back.
     */
    private static final String BUNDLE_IS_CHAT_SHOWN = "BUNDLE_IS_CHAT_SHOWN";
    private static final String BUNDLE_IS_PARTICIPANTS_LIST_SHOWN = "BUNDLE_IS_PARTICIPANTS_LIST_SHOWN";
    private static final String BUNDLE_IS_DTMF_SHOWN = "BUNDLE_IS_DTMF_SHOWN";
    private static final String BUNDLE_PARTICIPANTS = "BUNDLE_PARTICIPANTS";

    @Inject AnalyticsTracker screenTracker;
    ReconnectionPresenter presenter;
    @Nullable
    ReconnectionHost host;
    private AlertDialog connectionBannerDialog;
    private ReconnectionStartListener reconnectionStartListener;
    private View connectionBanner;

    /**
     * Bundle.getBoolean returns false when the key is absent, so bundles not built by
     * createArguments read as all flags off.
     */
    public static boolean isChatShown(Bundle arguments) {
        return arguments.getBoolean(BUNDLE_IS_CHAT_SHOWN);
    }

    public static boolean isParticipantsListShown(Bundle arguments) {
        return arguments.getBoolean(BUNDLE_IS_PARTICIPANTS_LIST_SHOWN);
    }

    public static boolean isDtmfShown(Bundle arguments) {
        return arguments.getBoolean(BUNDLE_IS_DTMF_SHOWN);
    }

    /**
     * The participant list is copied into an ArrayList because putSerializable needs a
     * Serializable, which a plain List need not be. A null list throws from the ArrayList
     * constructor.
     */
    public static Bundle createArguments(boolean isChatShown,
                                         boolean isParticipantsListShown,
                                         boolean isDtmfShown,
                                         List<Participant> participantList) {
        Bundle extras = new Bundle();
        extras.putBoolean(BUNDLE_IS_CHAT_SHOWN, isChatShown);
        extras.putBoolean(BUNDLE_IS_PARTICIPANTS_LIST_SHOWN, isParticipantsListShown);
        extras.putBoolean(BUNDLE_IS_DTMF_SHOWN, isDtmfShown);
        extras.putSerializable(BUNDLE_PARTICIPANTS, new ArrayList<>(participantList));
        return extras;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  @Nullable ViewGroup container,
                  @Nullable Bundle inState) {
        Logger.log("ReconnectionFragment", ">> onCreateView");
        final View rootView = inflater.inflate(R.layout.fragment_reconnection, container, false);

        Logger.log("ReconnectionFragment", ">> initializeParticipants");
        // Reads the copied ArrayList back from the arguments; the cast is unchecked because
        // serialization keeps no element type.
        ParticipantsView participantsView = rootView.findViewById(R.id.reconnection_participants_view);
        //noinspection unchecked
        participantsView.setParticipants((List<Participant>)getArguments().getSerializable(BUNDLE_PARTICIPANTS));
        Logger.log("ReconnectionFragment", "<< initializeParticipants");

        Logger.log("ReconnectionFragment", ">> initializeEndCall");
        Button endCallButton = rootView.findViewById(R.id.reconnection_end_call);
        // The lambda reads host at click time, not now, so it sees whatever onAttach or onDetach
        // last set.
        endCallButton.setOnClickListener((view) -> host.onLeaveDuringReconnectionRequested());
        Logger.log("ReconnectionFragment", "<< initializeEndCall");

        connectionBanner = rootView.findViewById(R.id.connection_banner);
        connectionBanner.setOnClickListener(new ConnectionBannerClickListener(this));

        // Tells the host once on every view creation, before any click. reconnectionStartListener
        // is assigned in onAttach.
        reconnectionStartListener.onReconnectionStarted();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        Logger.log("ReconnectionFragment", "onAttach");
        super.onAttach(context);
        MibevoApplication.getComponent(context).inject(this);
        // The presenter is looked up in the shared ComponentCache under the fragment's name.
        // Whatever instance the cache returns is reused, and a new one is created and stored only
        // when it returns null.
        presenter = (ReconnectionPresenter)ComponentCache.getInstance(context).get("ReconnectionFragment");
        if (presenter == null) {
            presenter = new ReconnectionPresenter();
            ComponentCache.getInstance(context).put("ReconnectionFragment", presenter);
        }
        // The attaching context must implement both ReconnectionHost and ReconnectionStartListener,
        // or these casts throw ClassCastException.
        host = (ReconnectionHost) context;

        reconnectionStartListener = (ReconnectionStartListener) context;
    }

    @Override
    public void onStart() {
        Logger.log("ReconnectionFragment", "onStart");
        super.onStart();
        // Attached on every start; the presenter already exists from onAttach.
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        screenTracker.track(ScreenName.RECONNECT);
    }

    @Override
    public void onStop() {
        Logger.log("ReconnectionFragment", "onStop");
        super.onStop();
        // Every stop halts the presenter's connection manager, including when the fragment only
        // goes to the background.
        presenter.connectionManager.stop();
    }

    @Override
    public void onDetach() {
        Logger.log("ReconnectionFragment", "onDetach");
        super.onDetach();
        // Drops both references to the context so the fragment no longer holds it, and closes the
        // banner dialog so its window does not outlive the fragment.
        host = null;
        reconnectionStartListener = null;
        if (connectionBannerDialog != null) {
            hideConnectionBannerDialog();
        }
    }

    @Override
    public void showConnectionBanner() {
        Logger.log("ReconnectionFragment", "showConnectionBanner");
        connectionBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideConnectionBanner() {
        Logger.log("ReconnectionFragment", "hideConnectionBanner");
        connectionBanner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showConnectionBannerDialog() {
        Logger.log("ReconnectionFragment", "showConnectionBannerDialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.CONTACTDETAIL__status_offline)
                .setMessage(R.string.CONNECTION_BANNER__text)
                .setPositiveButton(R.string.GENERIC__ok, new DialogOkListener(this));
        // Not cancelable, so back presses and outside touches leave the dialog open.
        builder.setCancelable(false);
        connectionBannerDialog = builder.show();
    }

    @Override
    public void hideConnectionBannerDialog() {
        Logger.log("ReconnectionFragment", "hideConnectionBannerDialog, mConnectionBannerDialog " + connectionBannerDialog);
        // Expects an open dialog; onDetach checks for null before calling it.
        connectionBannerDialog.dismiss();
        connectionBannerDialog = null;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Only logs; the banner is driven through showConnectionBanner and hideConnectionBanner.
        Logger.log("ReconnectionFragment", "onConnectivityChanged, isConnected[" + isConnected + "]");
    }

    /**
     * Implemented by the attaching context. A rebuilt view, such as after a configuration change,
     * calls it again.
     */
    public interface ReconnectionStartListener {
        void onReconnectionStarted();
    }

    /**
     * Implemented by the attaching context; its one method is called by the end-call button.
     */
    public interface ReconnectionHost {
        void onLeaveDuringReconnectionRequested();
    }
}
