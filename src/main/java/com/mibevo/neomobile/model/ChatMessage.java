/*
 * An immutable sender and text pair; the constructor stores both as given, without checks.
 */
package com.mibevo.neomobile.model;

/** One message of a room's chat. */
public class ChatMessage {

    public final String sender;
    public final String text;

    public ChatMessage(String sender, String text) {
        this.sender = sender;
        this.text = text;
    }
}
