/*
 * Contract for the contact details presenter, the screen's other presenter contract. It declares
 * lifecycle calls mirroring the fragment, state save and restore under a key prefix, and one
 * method per user action or view event. attachView takes a plain Object, so the view's type is not
 * checked by the compiler.
 */
package com.mibevo.neomobile.fragment.contactdetails;

import android.os.Bundle;
import android.view.MenuItem;

/** What the contact details screen asks of its presenter. */
public interface ContactDetailPresenter {

    void init();

    void attachView(Object view);

    void detach();

    void resume();

    void pause();

    /**
     * The baseKey prefixes the stored keys, so that more than one presenter can share a Bundle.
     */
    void onSaveInstanceState(String baseKey, Bundle outState);

    void onRestoreInstanceState(String baseKey, Bundle savedInstanceState);

    void callButtonPressed();

    void fillContactDetailsViews();

    void favoriteButtonPressed();

    void onFavoriteMenuItemLoaded(MenuItem item);

    void viewRemoved();

    /** The pre-call camera switch: checked = camera off. */
    void setCameraMuted(boolean cameraMuted);

    /** The pre-call microphone switch: checked = microphone off. */
    void setMicMuted(boolean micMuted);

    void audioOnlyPlaceholderClicked();

    void infoBubbleClosed();
}
