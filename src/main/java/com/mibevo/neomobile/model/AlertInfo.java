/*
 * Holds two immutable resource ids, one for an alert's title and one for its message.
 */
package com.mibevo.neomobile.model;

/** An alert's title and message. */
public class AlertInfo {

    public final int titleId;
    public final int messageId;

    public AlertInfo(int titleId, int messageId) {
        this.titleId = titleId;
        this.messageId = messageId;
    }
}
