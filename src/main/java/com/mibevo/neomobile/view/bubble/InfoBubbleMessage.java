/*
 * Holds two resource ids for a bubble's text; the one-argument constructor sets hintId to 0.
 */
package com.mibevo.neomobile.view.bubble;

/** An info bubble's text: a message string and a hint string. */
public class InfoBubbleMessage {

    public final int messageId;
    public final int hintId;

    public InfoBubbleMessage(int messageId, int hintId) {
        this.messageId = messageId;
        this.hintId = hintId;
    }

    /** A message with no hint. */
    public InfoBubbleMessage(int messageId) {
        this(messageId, 0);
    }
}
