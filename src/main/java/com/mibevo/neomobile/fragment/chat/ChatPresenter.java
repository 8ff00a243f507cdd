package com.mibevo.neomobile.fragment.chat;

import com.mibevo.neomobile.MibevoApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** Keeps the chat's input in step with the network while the chat shows. */
final class ChatPresenter {

    private Disposable subscription;

    void attachView(ConnectivityListener view) {
        detachView();
        subscription = MibevoApplication.getComponent().networkMonitor().connectionChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onConnectivityChanged);
    }

    void detachView() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
