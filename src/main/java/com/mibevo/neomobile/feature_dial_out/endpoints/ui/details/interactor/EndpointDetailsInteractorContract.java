/*
 * The interactor side of the endpoint details screen. EndpointDetailsInteractor implements most of
 * it by mapping each call onto its DialOutModelImpl counterpart, and init and startCall come
 * straight from there.
 */
package com.mibevo.neomobile.feature_dial_out.endpoints.ui.details.interactor;

import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;

/** The endpoint details screen's data: the endpoint, the pre-call settings, the call, favourites. */
public interface EndpointDetailsInteractorContract {

    void init();

    void onViewAttached();

    void release();

    EndpointEntity getEndpoint();

    boolean isAudioOnlyEnabled();

    boolean isCameraMuted();

    boolean isMicMuted();

    void startCall();

    void cancelCall();

    void finishConnectionAttempt();

    void onConferenceStarted();

    boolean canChangeFavorite();

    void addToFavorites();

    void removeFromFavorites();

    void onRemovedFromFavoritesList();
}
