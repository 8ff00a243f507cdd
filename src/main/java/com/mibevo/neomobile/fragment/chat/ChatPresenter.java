/*
 * Owns one subscription to the network monitor, set by attachView and cleared by detachView. Each
 * connection value after the first is passed to the attached ConnectivityListener.
 */
package com.mibevo.neomobile.fragment.chat;

import com.mibevo.neomobile.MibevoApplication;

import io.reactivex.disposables.Disposable;

/**
 * Tells the chat of each change of the network while the chat shows (the state it opened in is the
 * call's: connected). Changes come on the main thread.
 */
final class ChatPresenter {

    private Disposable subscription;

    void attachView(ConnectivityListener view) {
        // Re-attaching replaces the old subscription instead of adding a second one.
        detachView();
        subscription = MibevoApplication.getComponent().networkMonitor().connectionChanges()
                .skip(1)
                .subscribe(view::onConnectivityChanged);
    }

    void detachView() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
