package com.mibevo.neomobile.view.bubble;

/** The text an info bubble shows. */
public class InfoBubbleMessage {

    public final int messageId;

    public InfoBubbleMessage(int messageId) {
        this.messageId = messageId;
    }
}
