/*
 * Pairs two string resource ids, a dialog title and a message, stored as a join or logout error
 * and shown by the call screen.
 */
package com.mibevo.neomobile.conference_service;

/** An error of the call service, as the string ids of its dialog. */
public class ServiceError {

    private final int titleId;
    private final int messageId;

    public ServiceError(int titleId, int messageId) {
        this.titleId = titleId;
        this.messageId = messageId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getMessageId() {
        return messageId;
    }
}
