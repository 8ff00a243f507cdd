package com.mibevo.neomobile.feature_dial_out.dtmf.mvp.presenter;

import com.mibevo.neomobile.feature_dial_out.dtmf.fragment.DtmfView;

/** The keypad: each tone typed shows in the command line; close leaves the keypad. */
public class DtmfPresenterImpl implements DtmfPresenter {

    private DtmfView view;

    @Override
    public void onToneClicked(char tone) {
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
