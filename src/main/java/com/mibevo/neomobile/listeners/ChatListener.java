/*
 * Chat views call this host to send a typed message or to close themselves.
 */
package com.mibevo.neomobile.listeners;

/** The host of the in-call chat. */
public interface ChatListener {

    void sendMessage(String message);

    void closeChat();
}
