package com.mibevo.neomobile.feature_dial_out.endpoints.ui.details.interactor;

import com.mibevo.MibevoClient.DialOut;
import com.mibevo.MibevoClient.Directory;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.feature_dial_out.endpointdetails.presenter.EndpointDetailsPresenter;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

/**
 * Calls the legacy endpoint through the client's dial-out and tells the presenter how it goes;
 * reads the pre-call settings; keeps the endpoint's favourite flag; follows the network.
 */
public class EndpointDetailsInteractor implements EndpointDetailsInteractorContract {

    private static final String TAG = "EndpointDetailsInteractor";

    @Inject
    LogFilterStore store;
    @Inject
    Endpoint client;
    @Inject
    NetworkMonitor networkMonitor;
    @Inject
    ContactRepository contactRepository;

    private final EndpointDetailsPresenter presenter;
    private final EndpointEntity endpoint;
    private DialOut dialOut;
    private Disposable networkChanges;
    private boolean calling;

    public EndpointDetailsInteractor(EndpointDetailsPresenter presenter, EndpointEntity endpoint) {
        this.presenter = presenter;
        this.endpoint = endpoint;
    }

    @Override
    public void init() {
        dialOut = new DialOut(client);
        for (Directory.Entry favorite : new Directory(client).getFavorites()) {
            endpoint.favorite |= favorite.id.equals(endpoint.id);
        }
        networkChanges = networkMonitor.connectionChanges().skip(1).subscribe(this::onNetworkChanged);
    }

    private void onNetworkChanged(boolean connected) {
        Logger.info(TAG, "onNetworkChanged, connected " + connected + ", calling " + calling);
        if (connected) {
            presenter.onStateIdle();
        } else if (calling) {
            dialOut.cancel();
            calling = false;
            presenter.onInternetDisabledWhileInviting();
        } else {
            presenter.onInternetDisabled();
        }
    }

    @Override
    public void onViewAttached() {
        if (!networkMonitor.isConnected()) {
            presenter.onInternetDisabled();
        }
    }

    @Override
    public void release() {
        networkChanges.dispose();
        dialOut.cancel();
    }

    @Override
    public EndpointEntity getEndpoint() {
        return endpoint;
    }

    @Override
    public boolean isAudioOnlyEnabled() {
        return store.getContactSettings().isAlwaysActive();
    }

    @Override
    public boolean isCameraMuted() {
        return store.getPreCallMediaState().isCameraMuted();
    }

    @Override
    public boolean isMicMuted() {
        return store.getPreCallMediaState().isMicMuted();
    }

    @Override
    public void startCall() {
        Logger.info(TAG, "startCall, " + endpoint.address);
        calling = true;
        dialOut.dial(endpoint.address, new DialOut.Listener() {
            @Override
            public void onConnected(String roomId) {
                presenter.onParticipantAdded(roomId);
            }

            @Override
            public void onFailed() {
                presenter.connectionFailed();
            }
        });
    }

    @Override
    public void cancelCall() {
        dialOut.cancel();
    }

    @Override
    public void finishConnectionAttempt() {
        calling = false;
    }

    @Override
    public void onConferenceStarted() {
        Logger.info(TAG, "onConferenceStarted, " + endpoint.id);
    }

    @Override
    public boolean canChangeFavorite() {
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
