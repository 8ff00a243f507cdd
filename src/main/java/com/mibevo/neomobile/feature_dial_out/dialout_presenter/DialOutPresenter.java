/*
 * Implementations receive view events from DialOutFragment's listeners and call progress from
 * DialOutModelImpl. The model calls onStateIdle, onNumberChanged, participantAdded,
 * connectionFailed and the two onInternetDisabled methods.
 */
package com.mibevo.neomobile.feature_dial_out.dialout_presenter;

/** The dial-out screen's presenter: the view's input in, the model's call progress out. */
public interface DialOutPresenter {

    /**
     * Takes the view as Object, so the implementation decides which type it needs.
     */
    void attach(Object view);

    void detach();

    void viewRemoved();

    void onNumberChanged(CharSequence dialNumber);

    void clearNumber();

    void onCallButtonClicked();

    void onEnterKeyPressed();

    void onMuteCameraChanged(boolean mute);

    void onMuteMicChanged(boolean mute);

    void onAfterConference();

    void onDisabledCameraClicked();

    void hideInfoBubble();

    void connectionInProgress();

    void participantAdded(String roomId);

    void connectionFailed();

    void onInternetDisabled();

    void onInternetDisabledWhileCalling();

    void onStateIdle();
}
