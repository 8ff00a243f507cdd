/*
 * Reuses DialOutModelImpl's dial, network and settings logic for a fixed address. The constructor
 * loads the endpoint's address as the dial number. The overridden callbacks send every result to
 * the endpoint details presenter, because the base class holds a null one. Favourites are read
 * once in init and changed through the contact repository, with the endpoint's flag kept in step
 * locally.
 */
package com.mibevo.neomobile.feature_dial_out.endpoints.ui.details.interactor;

import com.mibevo.MibevoClient.Directory;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.feature_dial_out.endpointdetails.presenter.EndpointDetailsPresenter;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.feature_dial_out.ui.dial.mvp.dialout_model.DialOutModelImpl;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

/**
 * Calls the legacy endpoint's address as the dial-out screen's model dials a typed one, telling
 * this screen's presenter how it goes; keeps the endpoint's favourite flag.
 */
public class EndpointDetailsInteractor extends DialOutModelImpl implements EndpointDetailsInteractorContract {

    private static final String TAG = "EndpointDetailsInteractor";

    @Inject
    ContactRepository contactRepository;

    private final EndpointDetailsPresenter presenter;
    private final EndpointEntity endpoint;

    public EndpointDetailsInteractor(EndpointDetailsPresenter presenter, EndpointEntity endpoint) {
        // No dial-out presenter: the overrides below tell this screen's presenter.
        super(null);
        this.presenter = presenter;
        this.endpoint = endpoint;
        // Set before init, so startCall dials the endpoint's address with no typing step; nothing
        // here changes it later.
        setDialNumber(endpoint.address);
    }

    @Override
    public void init() {
        // Builds the dial-out and starts watching the network first. It needs the injected fields,
        // so injection must come before init.
        super.init();
        for (Directory.Entry favorite : new Directory(client).getFavorites()) {
            // The |= keeps any earlier true. With favourites [a, b] and endpoint id b the flag
            // ends true; a list without b leaves it as it was.
            endpoint.favorite |= favorite.id.equals(endpoint.id);
        }
    }

    @Override
    protected void onOnline() {
        presenter.onStateIdle();
    }

    @Override
    protected void onOffline(boolean whileCalling) {
        if (whileCalling) {
            presenter.onInternetDisabledWhileInviting();
        } else {
            presenter.onInternetDisabled();
        }
    }

    @Override
    public void onConnected(String roomId) {
        presenter.onParticipantAdded(roomId);
    }

    @Override
    public void onFailed() {
        presenter.connectionFailed();
    }

    @Override
    public EndpointEntity getEndpoint() {
        return endpoint;
    }

    @Override
    public boolean isAudioOnlyEnabled() {
        return isCameraDisabled();
    }

    @Override
    public boolean isCameraMuted() {
        // Only the stored mute flag, unlike the base isCameraMuted, which also counts the camera
        // as muted when it is disabled.
        return loadCameraMuted();
    }

    @Override
    public boolean isMicMuted() {
        return loadMicMuted();
    }

    @Override
    public void cancelCall() {
        // stopCall cancels the dial but leaves the calling flag set; finishConnectionAttempt
        // clears it.
        stopCall();
    }

    @Override
    public void finishConnectionAttempt() {
        onCallEnded();
    }

    @Override
    public void onConferenceStarted() {
        Logger.info(TAG, "onConferenceStarted, " + endpoint.id);
    }

    @Override
    public boolean canChangeFavorite() {
        // Both conditions are read fresh on each call, so the answer follows the network as it
        // changes.
        return client.isEndpointFavoritesEnabled() && networkMonitor.isConnected();
    }

    @Override
    public void addToFavorites() {
        contactRepository.addFavorite(endpoint.id);
        endpoint.favorite = true;
    }

    @Override
    public void removeFromFavorites() {
        contactRepository.removeFavorite(endpoint.id);
        endpoint.favorite = false;
    }

    /** The favourites list reloads on the repository's change; nothing more to tell it. */
    @Override
    public void onRemovedFromFavoritesList() {
        Logger.info(TAG, "onRemovedFromFavoritesList, " + endpoint.id);
    }
}
