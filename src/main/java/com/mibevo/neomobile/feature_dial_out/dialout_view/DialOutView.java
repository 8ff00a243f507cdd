/*
 * Commands the presenter issues to the dial-out screen; the view shows state and reports input
 * back through its listeners. Most come in show/hide or enable/disable pairs. The presenter has to
 * send the matching second call, since nothing here undoes the first.
 */
package com.mibevo.neomobile.feature_dial_out.dialout_view;

import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

/** The dial-out screen as its presenter drives it. */
public interface DialOutView {

    void enableCallButton();

    void disableCallButton();

    void setCallButtonPending();

    void showInvalidNumberColor();

    void showValidNumberColor();

    void showFormatErrorHint();

    void hideFormatErrorHint();

    void showConnectionError();

    void hideConnectionError();

    void showConnectionInProgress();

    void hideConnectionInProgress();

    void enableNumberEdit();

    void disableNumberEdit();

    /**
     * Takes the id of the room the call reached.
     */
    void startConference(String roomId);

    void clearNumberEdit();

    void enableClearButton();

    void disableClearButton();

    void updateClearButtonState();

    void hideHostToolbar();

    void showHostToolbar();

    void enableEnterKey();

    void disableEnterKey();

    void setCameraChecked(boolean checked);

    void setMicChecked(boolean checked);

    void showInfoBubble(InfoBubbleMessage message);

    void hideInfoBubble();

    void showCameraDisabled();
}
