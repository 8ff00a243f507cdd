/*
 * Declares the calls a contact details presenter makes on its screen. There is one text setter per
 * contact field and the whole contact for the avatar and phone rows. The rest are favourite and
 * mute toggles, an info bubble, enabling the call button and connectivity changes. Implementations
 * do all drawing, and the interface holds no state.
 */
package com.mibevo.neomobile.fragment.contactdetails.views;

import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

/** The contact details screen, as its presenter drives it. */
public interface ContactDetailView {

    void showName(String name);

    void showEmail(String email);

    void showPersonalEmail(String personalEmail);

    void showPhone(String phone);

    void showPersonalPhone(String personalPhone);

    void showWorkPhone(String workPhone);

    /** The avatar and phone rows. */
    void updateContactDetails(Contact contact);

    void onFavoriteStateChanged(boolean isFavorite);

    void setCameraMuted(boolean cameraMute);

    void setMicMuted(boolean micMute);

    void startDirectCall();

    void showInfoBubble(InfoBubbleMessage message);

    void hideInfoBubble();

    void showAudioOnlyState();

    void onInitialViewState();

    void onInternetConnectionDisappeared();

    void onInternetConnectionAppeared();

    void onCallButtonEnable();

    void onCallButtonDisable();
}
