/*
 * DTMF keypad presenter: tone and close taps come in, and the view is attached and detached around
 * the screen's life.
 */
package com.mibevo.neomobile.feature_dial_out.dtmf.mvp.presenter;

import com.mibevo.neomobile.core.Presenter;
import com.mibevo.neomobile.feature_dial_out.dtmf.fragment.DtmfView;

public interface DtmfPresenter extends Presenter {

    void onToneClicked(char tone);

    void onCloseButtonClicked();

    void attachView(DtmfView view);

    void detachView();
}
