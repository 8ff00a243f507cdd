/*
 * Holds at most one view, and every method checks it. Taps after detachView still work without
 * touching a screen that is gone.
 */
package com.mibevo.neomobile.feature_dial_out.dtmf.mvp.presenter;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.feature_dial_out.dtmf.fragment.DtmfView;

/** The keypad: each tone typed goes to the call and shows in the command line; close leaves the keypad. */
public class DtmfPresenterImpl implements DtmfPresenter {

    /**
     * Fetched from the component when the presenter is built, so the app component must exist
     * first.
     */
    private final Endpoint endpoint = MibevoApplication.getComponent().endpoint();
    private DtmfView view;

    @Override
    public void onToneClicked(char tone) {
        // The tone is sent even with no view attached; only the echo needs the view.
        endpoint.sendDtmf(tone);
        if (view != null) {
            view.addSymbol(tone);
        }
    }

    @Override
    public void onCloseButtonClicked() {
        if (view != null) {
            view.closeDtmfScreen();
        }
    }

    @Override
    public void attachView(DtmfView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
