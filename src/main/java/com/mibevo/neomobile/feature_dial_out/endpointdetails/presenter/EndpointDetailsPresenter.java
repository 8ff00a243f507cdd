/*
 * Drives an endpoint details screen as a small state machine between a view and an interactor. The
 * view calls attach and detach around its visible life and forwards clicks and switch changes. The
 * interactor reports call progress back through connectionInProgress, onParticipantAdded,
 * connectionFailed, onStateIdle and the internet callbacks. Mute flags and the audio-only flag are
 * held here and pushed into each newly attached view. connectionState decides whether the call
 * button starts a call or cancels one.
 */
package com.mibevo.neomobile.feature_dial_out.endpointdetails.presenter;

import android.support.annotation.NonNull;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.di.AppComponent;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.feature_dial_out.endpoints.ui.details.interactor.EndpointDetailsInteractor;
import com.mibevo.neomobile.feature_dial_out.endpoints.ui.details.interactor.EndpointDetailsInteractorContract;
import com.mibevo.neomobile.feature_dial_out.endpointdetails.view.EndpointDetailsView;
import com.mibevo.neomobile.fragment.DetailsFragment.EntranceReason;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.CallEvent.CallOrigin;
import com.mibevo.neomobile.view.bubble.InfoBubbleController;
import com.mibevo.neomobile.view.bubble.InfoBubbleController.InfoBubbleListener;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import javax.inject.Inject;

/**
 * Presenter for one endpoint's details screen. The fragment caches it, so it outlives a single
 * view: state is kept here between attach and detach, and interactor callbacks that arrive with no
 * view return early, but for a connected call, whose conference opens on the next attach.
 */
public final class EndpointDetailsPresenter implements EndpointDetailsPresenterContract {

    private static final String TAG = "EndpointDetailsPresenter";

    @NonNull
    private final InfoBubbleController infoBubbleController;
    private EndpointDetailsInteractorContract interactor;
    private EntranceReason entranceReason;
    private EndpointDetailsView view;
    /**
     * Read once from the interactor in the constructor and never changed afterwards; it decides
     * whether the voice-only bubble controller is started, resumed and unregistered.
     */
    private boolean audioOnlyPopupShown;
    /**
     * Mute flags start from the interactor's values, follow the view's switches through
     * setCameraMuted and setMicMuted, and are written back into each new view on attach.
     */
    private boolean cameraMuted;
    private boolean micMuted;
    /**
     * Holds either IDLE or CALL_IN_PROGRESS; the constants are declared at the end of the class,
     * which is allowed because they are compile-time constants.
     */
    private int connectionState = IDLE;
    /**
     * Conference id from an onParticipantAdded that arrived with no view attached; null when
     * nothing is waiting.
     */
    private String pendingConfId;

    @Inject
    AnalyticsTracker analyticsTracker;

    public EndpointDetailsPresenter(@NonNull AppComponent component, @NonNull EntranceReason entranceReason, @NonNull EndpointEntity endpointEntity) {
        Logger.log(TAG, "EndpointDetailsPresenter, entranceReason = " + entranceReason + " endpointEntity =" + endpointEntity);
        this.entranceReason = entranceReason;

        // The interactor is built with this presenter as its callback target before either object
        // is injected, and init runs only after both injections, so its injected members are set
        // when it starts.
        EndpointDetailsInteractor endpointDetailsInteractor = new EndpointDetailsInteractor(this, endpointEntity);
        component.inject(endpointDetailsInteractor);
        component.inject(this);
        interactor = endpointDetailsInteractor;

        interactor.init();
        infoBubbleController = new InfoBubbleController(new VoiceOnlyBubbleListener());

        // Read after init, so the interactor is initialised before its settings are queried.
        audioOnlyPopupShown = interactor.isAudioOnlyEnabled();
        cameraMuted = interactor.isCameraMuted();
        micMuted = interactor.isMicMuted();
    }

    @Override
    public void attach(Object view) {
        Logger.log(TAG, "attach");
        // Cached name, extension and mute flags are pushed first, so a recreated view shows the
        // same state the previous one had.
        this.view = (EndpointDetailsView) view;
        this.view.setNameText(interactor.getEndpoint().name);
        this.view.setExtensionText(interactor.getEndpoint().extension);
        this.view.setCameraMuted(cameraMuted);
        this.view.setMicMuted(micMuted);

        interactor.onViewAttached();

        if (audioOnlyPopupShown) {
            infoBubbleController.start();
            this.view.showAudioOnlyPopup();
        }

        // Handled last, with view already set, so onParticipantAdded takes its normal path and
        // starts the conference; the id is then cleared so a later attach does not start it a
        // second time.
        if (pendingConfId != null) {
            onParticipantAdded(pendingConfId);
            pendingConfId = null;
        }
    }

    @Override
    public void onCallButtonClicked() {
        Logger.log(TAG, "onCallButtonClicked, mConnectionState[" + connectionState + "]");

        // IDLE records the call origin and starts a call, and CALL_IN_PROGRESS cancels the pending
        // one; any other value does nothing.
        switch (connectionState) {
            case IDLE:
                analyticsTracker.trackCallOrigin(CallOrigin.LEGACY_ENDPOINT);
                performStartCall();
                break;
            case CALL_IN_PROGRESS:
                performCancelCall();
        }
    }

    @Override
    public void connectionInProgress() {
        Logger.log(TAG, "connectionInProgress, mView[" + view + "]");

        if (view == null) {
            return;
        }

        // Also reached from performStartCall, so the same UI change covers a call the user started
        // and one the interactor reports.
        view.hideConnectionErrorView();
        view.showConnectionInProgressView();
        view.setCallButtonPending();
        view.notifyHostConnecting();
    }

    @Override
    public void onParticipantAdded(String confId) {
        Logger.log(TAG, "onParticipantAdded, mView[" + view + "]");

        // With no view attached, the room is kept and the conference opens on the next attach.
        if (view == null) {
            pendingConfId = confId;
            return;
        }

        // State returns to IDLE before the conference opens, so coming back to this screen lets
        // the button start a new call.
        connectionState = IDLE;
        view.hideConnectionInProgressView();
        view.notifyHostIdle();
        view.startConference(confId, interactor.getEndpoint().legacyEndpointId);
        interactor.finishConnectionAttempt();
        interactor.onConferenceStarted();
    }

    @Override
    public void connectionFailed() {
        Logger.log(TAG, "connectionFailed, mView[" + view + "]");

        if (view == null) {
            return;
        }

        // Undoes the pending UI: the error view is shown, the button goes back to Call, the host
        // is told it is idle, and the reset state lets the next click start a call again.
        view.hideConnectionInProgressView();
        view.showConnectionErrorView();
        view.enableCallButton();
        view.notifyHostIdle();
        interactor.finishConnectionAttempt();
        connectionState = IDLE;
    }

    @Override
    public void onInternetDisabled() {
        Logger.log(TAG, "onInternetDisabled, mView [" + view + "]");

        if (view == null) {
            return;
        }

        view.notifyHostIdle();
        view.disableCallButton();
        view.disableFavoriteMenuItem();
    }

    @Override
    public void onInternetDisabledWhileInviting() {
        Logger.log(TAG, "onInternetDisabledWhileInviting, mView [" + view + "]");

        if (view == null) {
            return;
        }

        // Applies the plain internet-lost changes first, then swaps the progress view for the
        // error view.
        onInternetDisabled();
        view.showConnectionErrorView();
        view.hideConnectionInProgressView();
    }

    @Override
    public void viewRemoved() {
        Logger.log(TAG, "viewRemoved, mView [" + view + "]");
        // Releases the interactor, unlike detach, which only drops the view reference.
        interactor.release();
    }

    @Override
    public void onStateIdle() {
        Logger.log(TAG, "onStateIdle, mView [" + view + "]");


        if (view == null) {
            return;
        }

        view.enableCallButton();
        view.hideConnectionInProgressView();
        view.enableFavoriteMenuItem();
        connectionState = IDLE;
    }

    @Override
    public void detach() {
        Logger.log(TAG, "detach");

        // Mirrors attach: the controller is only unregistered when attach started it.
        if (audioOnlyPopupShown) {
            infoBubbleController.unregister();
        }

        // With the view gone, every callback above returns early, or parks the conference id,
        // until the next attach.
        view = null;
    }

    @Override
    public void onMenuCreated() {
        Logger.log(TAG, "onMenuCreated");

        view.setFavorite(interactor.getEndpoint().favorite);

        if (!interactor.canChangeFavorite()) {
            view.disableFavoriteMenuItem();
        }
    }

    @Override
    public void onFavoriteButtonPressed() {
        Logger.log(TAG, "onFavoriteButtonPressed");

        // The view is updated before the interactor call, so the star flips at once; removing a
        // favourite also informs the interactor when the screen was opened from the list.
        if (interactor.getEndpoint().favorite) {
            view.setFavorite(false);
            interactor.removeFromFavorites();

            if (entranceReason == EntranceReason.ENTRANCE_REASON_LIST) {
                interactor.onRemovedFromFavoritesList();
            }
        } else {
            view.setFavorite(true);
            interactor.addToFavorites();
        }
    }

    @Override
    public void setCameraMuted(boolean cameraMuted) {
        // Only cached here; the value reaches a view on the next attach.
        this.cameraMuted = cameraMuted;
    }

    @Override
    public void setMicMuted(boolean micMuted) {
        this.micMuted = micMuted;
    }

    @Override
    public void onViewResumed() {
        if (audioOnlyPopupShown) {
            infoBubbleController.resume();
        }
    }

    @Override
    public void onViewPaused() {
        // Paused whatever the audio-only flag is, unlike onViewResumed.
        infoBubbleController.pause();
    }

    /**
     * An inner class, so its callbacks reach whatever view is attached to the presenter at that
     * moment.
     */
    private final class VoiceOnlyBubbleListener implements InfoBubbleListener {

        @Override
        public void onShowMessage() {
            view.showInfoBubble(new InfoBubbleMessage(R.string.MESSAGE__voice_content_only_enabled, R.string.MESSAGE__go_to_prefs_to_change_it));
        }

        @Override
        public void onHideMessage() {
            view.hideInfoBubble();
        }
    }

    private void performStartCall() {
        Logger.log(TAG, "performStartCall");

        // The pending UI is shown before the interactor is asked to call, and the state is set to
        // CALL_IN_PROGRESS last.
        connectionInProgress();
        interactor.startCall();
        connectionState = CALL_IN_PROGRESS;
    }

    private void performCancelCall() {
        Logger.log(TAG, "performCancelCall, mConnectionState[" + connectionState + "]");

        // Reverses connectionInProgress: the button goes back to Call, the progress view is
        // hidden, the host is told it is idle, and IDLE lets the next click start a new call.
        view.enableCallButton();
        view.hideConnectionInProgressView();
        interactor.cancelCall();
        interactor.finishConnectionAttempt();
        view.notifyHostIdle();
        connectionState = IDLE;
    }

    private static final int IDLE = 0;
    private static final int CALL_IN_PROGRESS = 1;
}
