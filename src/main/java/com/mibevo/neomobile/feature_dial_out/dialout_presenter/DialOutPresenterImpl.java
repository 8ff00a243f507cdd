/*
 * Presents the dial-out screen. Number edits are checked against a pattern of accepted targets,
 * and the call button places or cancels a call through the model. Model callbacks update the
 * attached view and move connectionState between placing a call and idle. Mute switch values, the
 * camera-disabled info bubble and a room that connected while no view was attached are kept here
 * between attach() and detach().
 */
package com.mibevo.neomobile.feature_dial_out.dialout_presenter;

import android.text.TextUtils;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.feature_dial_out.ui.dial.mvp.dialout_model.DialOutModel;
import com.mibevo.neomobile.feature_dial_out.ui.dial.mvp.dialout_model.DialOutModelImpl;
import com.mibevo.neomobile.feature_dial_out.dialout_view.DialOutView;
import com.mibevo.neomobile.di.AppComponent;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.CallEvent.CallOrigin;
import com.mibevo.neomobile.view.bubble.InfoBubbleController;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import javax.inject.Inject;

/**
 * Presenter for the dial-out screen. It can outlive its view, so each model callback does nothing
 * when no view is attached, but for a connected call, whose conference opens on the next attach.
 * connectionState is 0 when idle and 1 while a call is being placed.
 */
public final class DialOutPresenterImpl implements DialOutPresenter {

    private static final String TAG = "DialOutPresenter";

    /**
     * Null between detach() and attach(); connectionInProgress, participantAdded, connectionFailed
     * and the internet and idle callbacks check it before touching the view.
     */
    DialOutView view;

    /**
     * Filled by appComponent.inject(this) in the constructor, and used to record the call origin
     * each time a call is started from idle.
     */
    @Inject
    AnalyticsTracker callEntryTracker;

    private DialOutModel model;
    private final InfoBubbleController bubbleController;
    /**
     * Set to 1 only in performStartCall; reset to 0 on stop, failure, added participant and lost
     * internet.
     */
    private int connectionState;
    /**
     * The presenter's copy of the switch state; it survives detach, is pushed back to the view on
     * attach and is reloaded from the model after a conference.
     */
    private boolean cameraMuted;
    private boolean micMuted;
    /**
     * Only the latest room is kept if several connect while detached; attach() consumes it and
     * sets it back to null.
     */
    private String pendingRoomId;

    public DialOutPresenterImpl(AppComponent appComponent) {
        DialOutModelImpl model = new DialOutModelImpl(this);
        appComponent.inject(model);
        appComponent.inject(this);
        this.model = model;
        this.model.init();
        this.cameraMuted = this.model.loadCameraMuted();
        this.micMuted = this.model.loadMicMuted();
        this.bubbleController = new InfoBubbleController(new BubbleListenerImpl());
    }

    @Override
    public void attach(Object v) {
        Logger.debug(TAG, "attach");
        // The switches are restored from the values kept here, so toggles made before a detach
        // survive. The model is told once the view is fully set up, then a call that connected
        // meanwhile opens.
        this.view = (DialOutView) v;
        this.view.setCameraChecked(cameraMuted);
        this.view.setMicChecked(micMuted);
        // The bubble controller is started on every attach while the camera is disabled, and
        // detach() unregisters it.
        if (this.model.isCameraDisabled()) {
            bubbleController.start();
            this.view.showCameraDisabled();
        }
        // Replaying pendingRoomId after this runs participantAdded with a view present, so the
        // conference opens and the model hears of the call.
        this.model.onViewAttached();
        if (pendingRoomId != null) {
            participantAdded(pendingRoomId);
            pendingRoomId = null;
        }
    }

    /**
     * Returns early while detached, so typing in the background changes neither the view nor the
     * model number.
     */
    @Override
    public void onNumberChanged(CharSequence dialNumberStr) {
        Logger.debug(TAG, ">> onNumberStringChanged, dialNumber["+dialNumberStr+"], mConnectionState["+connectionState+"]");
        if (view == null) {
            Logger.debug(TAG, "<< onNumberStringChanged view is null. probably in background. Do nothing");
            return;
        }
        // Trimming means whitespace-only input such as "   " becomes empty and takes the empty
        // branch below; " 123 " is stored as "123".
        dialNumberStr = dialNumberStr != null ? dialNumberStr.toString().trim() : "";
        view.enableNumberEdit();
        view.updateClearButtonState();
        model.setDialNumber(dialNumberStr.toString());
        // Empty input returns before the call button and enter key are enabled, so a call cannot
        // start from an empty field.
        if(TextUtils.isEmpty(dialNumberStr)){
            Logger.debug(TAG, "<< onNumberStringChanged, dialNumber is empty");
            view.hideFormatErrorHint();
            view.disableCallButton();
            view.disableEnterKey();
            view.showValidNumberColor();
            return;
        } else if (dialNumberStr.toString().matches(
                // accepted dial targets: IP addresses, phone numbers, addresses with '@' and a few other address forms
                "(^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$)|(^(?:[A-Fa-f0-9]{1,4}:){7}[A-Fa-f0-9]{1,4}$)|(^\\+?[1-9]\\d{1,14}$)|((.*)@(.+))|(^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}##[0-9]*)|(^(323|747)([0-9]+\\.){3}[0-9]+$)|(^\\\\.*)")) {
            Logger.debug(TAG, "<< onNumberStringChanged, dialNumber is correct for dial call");
            view.hideFormatErrorHint();
            view.showValidNumberColor();
        } else {
            // Example: "0123" fails every alternative; the phone one needs a first digit of 1 to
            // 9, so the hint and invalid color appear.
            Logger.debug(TAG, "<< onNumberStringChanged, dialNumber is incorrect for dial call");
            view.showFormatErrorHint();
            view.showInvalidNumberColor();
        }
        // Both matched and unmatched input reach this point, so the call button stays enabled for
        // unmatched text and the format hint is only a warning.
        view.enableEnterKey();
        view.enableCallButton();
        view.hideConnectionInProgress();
        view.enableClearButton();
    }

    /**
     * State 0 starts a call and state 1 cancels it; no other value is ever set, so no other case
     * is needed.
     */
    @Override
    public void onCallButtonClicked() {
        Logger.debug(TAG, "onCallButtonClicked, mConnectionState["+connectionState+"]");
        switch (connectionState) {
            case 0:
                callEntryTracker.trackCallOrigin(CallOrigin.DIALOUT);
                performStartCall();
                break;
            case 1:
                performStopCall();
                break;
        }
    }

    /**
     * Enter goes the same way as the button, so it also cancels a call that is being placed.
     */
    @Override
    public void onEnterKeyPressed() {
        Logger.debug(TAG, "onEnterKeyPressed");
        onCallButtonClicked();
    }

    /**
     * Only the stored flag changes, because the switch itself already shows the new value.
     */
    @Override
    public void onMuteCameraChanged(boolean mute) {
        Logger.debug(TAG, "onMuteCameraChanged: "+mute);
        cameraMuted = mute;
    }

    @Override
    public void onMuteMicChanged(boolean mute) {
        Logger.debug(TAG, "onMuteMicChanged: "+mute);
        micMuted = mute;
    }

    /**
     * The stored values replace any toggles made before the conference, and the next attach shows
     * them on the switches.
     */
    @Override
    public void onAfterConference() {
        Logger.debug(TAG, "onAfterConference");
        cameraMuted = this.model.loadCameraMuted();
        micMuted = this.model.loadMicMuted();
    }

    /**
     * The bubble is offered only while the model reports the camera as disabled.
     */
    @Override
    public void onDisabledCameraClicked() {
        Logger.debug(TAG, "onDisabledCameraClicked");
        if (this.model.isCameraDisabled()) {
            bubbleController.showBubble();
        }
    }

    @Override
    public void hideInfoBubble() {
        Logger.debug(TAG, "hideInfoBubble");
        bubbleController.hideBubble();
    }

    /**
     * Reads the presenter's current view field, so messages go to whichever view is attached at
     * that moment.
     */
    private final class BubbleListenerImpl implements InfoBubbleController.InfoBubbleListener {

        @Override
        public void onShowMessage() {
            view.showInfoBubble(new InfoBubbleMessage(R.string.MESSAGE__voice_content_only_enabled,
                    R.string.MESSAGE__go_to_prefs_to_change_it));
        }

        @Override
        public void onHideMessage() {
            view.hideInfoBubble();
        }
    }

    /**
     * Also called directly by performStartCall, so the pending UI appears before model.startCall()
     * runs.
     */
    @Override
    public void connectionInProgress() {
        Logger.debug(TAG, ">> connectionInProgress, mView["+view+"]");
        if (view == null) {
            Logger.debug(TAG, "<< connectionInProgress view is null. probably in background. Do nothing");
            return;
        }
        view.hideConnectionError();
        view.showConnectionInProgress();
        view.setCallButtonPending();
        view.disableNumberEdit();
        view.disableClearButton();
        view.hideHostToolbar();
    }

    @Override
    public void participantAdded(String roomId) {
        // With no view, only the room id is stored; connectionState and the model calls wait until
        // attach replays it.
        Logger.debug(TAG, ">> participantAdded, mView["+view+"]");
        if (view == null) {
            Logger.debug(TAG, "<< participantAdded view is null. probably in background. Opens on attach");
            pendingRoomId = roomId;
            return;
        }
        // The state is reset before the conference starts, so a later click places a new call
        // instead of cancelling.
        connectionState = 0;
        view.disableCallButton();
        view.clearNumberEdit();
        view.enableNumberEdit();
        view.hideConnectionInProgress();
        view.enableClearButton();
        view.showHostToolbar();
        view.startConference(roomId);
        // The model gets onCallEnded() before onCallConnected(); both run only with a view
        // attached.
        model.onCallEnded();
        model.onCallConnected();
    }

    /**
     * Also reached from the fragment when a conference returns result code 4; it re-enables input,
     * shows the error and tells the model the call ended.
     */
    @Override
    public void connectionFailed() {
        Logger.debug(TAG, ">> connectionFailed, mView["+view+"]");
        if (view == null) {
            Logger.debug(TAG, "<< connectionFailed view is null. probably in background. Do nothing");
            return;
        }
        view.enableNumberEdit();
        view.enableCallButton();
        view.hideConnectionInProgress();
        view.showConnectionError();
        view.enableClearButton();
        view.showHostToolbar();
        connectionState = 0;
        model.onCallEnded();
    }

    @Override
    public void detach() {
        Logger.debug(TAG, "detach");
        // After this the view is null, so model callbacks are no-ops until the next attach, where a
        // call that connected meanwhile opens.
        bubbleController.unregister();
        this.view = null;
    }

    /**
     * When the fragment's text watcher is registered, clearing the field also passes "" through
     * onNumberChanged, which disables the call button and enter key.
     */
    @Override
    public void clearNumber() {
        this.view.clearNumberEdit();
        this.view.updateClearButtonState();
        this.model.clearDialNumber();
    }

    /**
     * Unlike connectionFailed, the call button stays disabled and the model is not told that a
     * call ended.
     */
    @Override
    public void onInternetDisabled() {
        Logger.debug(TAG, ">> onInternetDisabled, mView ["+view+"]");
        if (view == null) {
            Logger.debug(TAG, "<< onInternetDisabled view is null. probably in background. Do nothing");
            return;
        }
        view.disableNumberEdit();
        view.disableCallButton();
        view.disableClearButton();
        view.showHostToolbar();
        connectionState = 0;
    }

    /**
     * Needs its own view check, because it uses the view after onInternetDisabled returns; it
     * swaps the progress display for the connection error.
     */
    @Override
    public void onInternetDisabledWhileCalling() {
        Logger.debug(TAG, ">> onInternetDisabledWhileCalling, mView ["+view+"]");
        if (view == null) {
            Logger.debug(TAG, "<< onInternetDisabledWhileCalling view is null. probably in background. Do nothing");
            return;
        }
        onInternetDisabled();
        view.hideConnectionInProgress();
        view.showConnectionError();
    }

    /**
     * Only the camera flag is resynced from the model here; micMuted keeps its current value.
     */
    @Override
    public void onStateIdle() {
        Logger.debug(TAG, ">> onStateIdle, mView ["+view+"]");
        if (view == null) {
            Logger.debug(TAG, "<< onStateIdle view is null. probably in background. Do nothing");
            return;
        }
        onMuteCameraChanged(this.model.isCameraMuted());
        view.hideConnectionError();
    }

    /**
     * Releases the model; the fragment calls this when it drops the cached presenter.
     */
    @Override
    public void viewRemoved() {
        Logger.debug(TAG, "viewRemoved, mView ["+view+"]");
        this.model.release();
    }

    /**
     * connectionState becomes 1 only after model.startCall() returns.
     */
    private void performStartCall() {
        Logger.debug(TAG, ">> performStartCall");

        connectionInProgress();

        model.startCall();
        connectionState = 1;

        Logger.debug(TAG, "<< performStartCall");
    }

    /**
     * Restores the idle controls, stops the call and tells the model it ended, then marks the
     * state idle so the next click starts a call.
     */
    private void performStopCall() {
        Logger.debug(TAG, "onCallButtonClicked, mConnectionState["+connectionState+"]");
        view.enableNumberEdit();
        view.enableCallButton();
        view.hideConnectionInProgress();
        view.enableClearButton();
        view.showHostToolbar();
        model.stopCall();
        model.onCallEnded();
        connectionState = 0;
    }
}
