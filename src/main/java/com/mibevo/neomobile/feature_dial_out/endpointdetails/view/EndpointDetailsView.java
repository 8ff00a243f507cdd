/*
 * Commands from the presenter to the endpoint details screen. They cover the call button and
 * favourite menu state, the progress and error views, the endpoint text and mute switches. They
 * also cover the info bubble and notices for the host toolbar.
 */
package com.mibevo.neomobile.feature_dial_out.endpointdetails.view;

import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

/** The endpoint details screen as its presenter drives it. */
public interface EndpointDetailsView {

    void enableCallButton();

    void disableCallButton();

    void enableFavoriteMenuItem();

    void disableFavoriteMenuItem();

    void setCallButtonPending();

    void showConnectionErrorView();

    void hideConnectionErrorView();

    void showConnectionInProgressView();

    void hideConnectionInProgressView();

    /**
     * Gets both the room reached and the endpoint's legacy id, which EndpointEntity keeps equal to
     * its id.
     */
    void startConference(String roomId, String legacyEndpointId);

    void setNameText(String text);

    void setExtensionText(String text);

    void setFavorite(boolean favorite);

    void setCameraMuted(boolean cameraMuted);

    void setMicMuted(boolean micMuted);

    void showInfoBubble(InfoBubbleMessage message);

    void hideInfoBubble();

    void showAudioOnlyPopup();

    void notifyHostConnecting();

    void notifyHostIdle();
}
