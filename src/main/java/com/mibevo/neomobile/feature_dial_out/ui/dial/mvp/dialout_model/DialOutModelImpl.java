/*
 * init creates the DialOut for the injected client and subscribes to network changes. startCall
 * hands the current number to the DialOut with this model as its listener, which then gets
 * onConnected or onFailed. The calling flag lets a network loss cancel a dial in progress. The
 * onOnline and onOffline hooks are protected, so a subclass can send the same events to another
 * presenter. Injection, then init, must come before any other call, and release ends both.
 */
package com.mibevo.neomobile.feature_dial_out.ui.dial.mvp.dialout_model;

import com.mibevo.MibevoClient.DialOut;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.feature_dial_out.dialout_presenter.DialOutPresenter;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

/**
 * Dials the typed address through the client's dial-out and tells the presenter how it goes;
 * reads the pre-call settings from the preferences; follows the network. The endpoint details'
 * interactor does the same for an endpoint's address, telling its own presenter.
 */
public class DialOutModelImpl implements DialOutModel, DialOut.Listener {

    private static final String TAG = "DialOutModel";

    @Inject
    LogFilterStore store;
    @Inject
    protected Endpoint client;
    @Inject
    protected NetworkMonitor networkMonitor;

    private final DialOutPresenter presenter;
    private DialOut dialOut;
    private Disposable networkChanges;
    /**
     * Starts empty rather than null, so onOnline can pass it on before anything is typed.
     */
    private String dialNumber = "";
    /**
     * True from startCall until onCallEnded or a network loss; onConnected and onFailed leave it
     * set.
     */
    private boolean calling;

    public DialOutModelImpl(DialOutPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void init() {
        dialOut = new DialOut(client);
        // skip(1) drops the stream's first value, so only later changes reach onNetworkChanged.
        // onViewAttached checks the state at attach instead.
        networkChanges = networkMonitor.connectionChanges().skip(1).subscribe(this::onNetworkChanged);
    }

    private void onNetworkChanged(boolean connected) {
        Logger.info(TAG, "onNetworkChanged, connected " + connected + ", calling " + calling);
        if (connected) {
            onOnline();
        } else if (calling) {
            // The dial is cancelled and the flag cleared before the presenter hears of it, so a
            // later network change isn't treated as a loss during a call.
            dialOut.cancel();
            calling = false;
            onOffline(true);
        } else {
            onOffline(false);
        }
    }

    /** The network is back: the address is checked again. */
    protected void onOnline() {
        presenter.onStateIdle();
        presenter.onNumberChanged(dialNumber);
    }

    /** The network is gone; whileCalling: the dial in progress was dropped. */
    protected void onOffline(boolean whileCalling) {
        if (whileCalling) {
            presenter.onInternetDisabledWhileCalling();
        } else {
            presenter.onInternetDisabled();
        }
    }

    @Override
    public void onViewAttached() {
        // Reports only the offline case, and never as a drop during a call.
        if (!networkMonitor.isConnected()) {
            onOffline(false);
        }
    }

    @Override
    public void release() {
        networkChanges.dispose();
        dialOut.cancel();
    }

    @Override
    public boolean loadCameraMuted() {
        return store.getPreCallMediaState().isCameraMuted();
    }

    @Override
    public boolean loadMicMuted() {
        return store.getPreCallMediaState().isMicMuted();
    }

    @Override
    public boolean isCameraDisabled() {
        return store.getContactSettings().isAlwaysActive();
    }

    @Override
    public boolean isCameraMuted() {
        // Camera disabled with a stored unmuted camera gives true; enabled and unmuted gives
        // false.
        return isCameraDisabled() || loadCameraMuted();
    }

    @Override
    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    @Override
    public void clearDialNumber() {
        dialNumber = "";
    }

    @Override
    public void startCall() {
        Logger.info(TAG, "startCall, " + dialNumber);
        calling = true;
        dialOut.dial(dialNumber, this);
    }

    @Override
    public void onConnected(String roomId) {
        presenter.participantAdded(roomId);
    }

    @Override
    public void onFailed() {
        presenter.connectionFailed();
    }

    @Override
    public void stopCall() {
        // Leaves calling set; the caller ends the attempt with onCallEnded.
        dialOut.cancel();
    }

    @Override
    public void onCallEnded() {
        calling = false;
    }

    @Override
    public void onCallConnected() {
        Logger.info(TAG, "onCallConnected, " + dialNumber);
    }
}
