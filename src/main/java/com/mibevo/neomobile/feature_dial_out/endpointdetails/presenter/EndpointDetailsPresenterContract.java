/*
 * Two groups of calls: view events (call button, menu, favourite, mute switches, resume and pause)
 * and call-progress callbacks named like the ones EndpointDetailsInteractor sends.
 */
package com.mibevo.neomobile.feature_dial_out.endpointdetails.presenter;

/** The endpoint details screen's presenter: the view's input in, the interactor's call progress out. */
public interface EndpointDetailsPresenterContract {

    void attach(Object view);

    void detach();

    void viewRemoved();

    void onCallButtonClicked();

    void connectionInProgress();

    /**
     * confId is the room the call reached.
     */
    void onParticipantAdded(String confId);

    void connectionFailed();

    void onInternetDisabled();

    void onInternetDisabledWhileInviting();

    void onStateIdle();

    void onMenuCreated();

    void onFavoriteButtonPressed();

    void setCameraMuted(boolean cameraMuted);

    void setMicMuted(boolean micMuted);

    void onViewResumed();

    void onViewPaused();
}
