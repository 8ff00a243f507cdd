/*
 * Pairs an item type with a mutable state and count; only code in the jump_bar package can change
 * or create them.
 */
package com.mibevo.neomobile.conference_ui.in_call.jump_bar;

/** One button of the jump bar, with its state. */
public class JumpBarItem {

    public enum Type {
        MICROPHONE, CAMERA, CYCLE_CAMERA, VOICE_CONTENT_ONLY, CONTACTS, CHAT, DTMF, SHARE, END_CALL
    }

    public final Type type;
    JumpBarItemState state;
    /** How many new things the item tells of (chat messages); 0: none shown. */
    int count;

    /**
     * Package-private, so items are made only within jump_bar, as in the controller's list.
     */
    JumpBarItem(Type type, JumpBarItemState state) {
        this.type = type;
        this.state = state;
    }
}
