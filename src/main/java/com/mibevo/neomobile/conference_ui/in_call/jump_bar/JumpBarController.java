/*
 * Owns the jump bar's fixed list of items and a model built with this controller, and tells one
 * listener when the items change. notifyItemsChanged is package-private, so only code in the
 * jump_bar package can fire it.
 */
package com.mibevo.neomobile.conference_ui.in_call.jump_bar;

import java.util.Arrays;
import java.util.List;

/** The jump bar of a call: its items in order and their states, kept with the call. */
public class JumpBarController {

    /** Hears each change of the items' states. */
    public interface Listener {
        void onItemsChanged();
    }

    /** The items the bar shows, in order. */
    public static class Configuration {
        /**
         * Arrays.asList gives a fixed-size list: entries can be replaced with set but not added or
         * removed. Microphone, camera and end call start ON, chat and DTMF DISABLED, the rest OFF.
         */
        public final List<JumpBarItem> items = Arrays.asList(
                new JumpBarItem(JumpBarItem.Type.MICROPHONE, JumpBarItemState.ON),
                new JumpBarItem(JumpBarItem.Type.CAMERA, JumpBarItemState.ON),
                new JumpBarItem(JumpBarItem.Type.CYCLE_CAMERA, JumpBarItemState.OFF),
                new JumpBarItem(JumpBarItem.Type.VOICE_CONTENT_ONLY, JumpBarItemState.OFF),
                new JumpBarItem(JumpBarItem.Type.CONTACTS, JumpBarItemState.OFF),
                new JumpBarItem(JumpBarItem.Type.CHAT, JumpBarItemState.DISABLED),
                new JumpBarItem(JumpBarItem.Type.DTMF, JumpBarItemState.DISABLED),
                new JumpBarItem(JumpBarItem.Type.SHARE, JumpBarItemState.OFF),
                new JumpBarItem(JumpBarItem.Type.END_CALL, JumpBarItemState.ON));
    }

    private final Configuration configuration = new Configuration();
    private final JumpBarModel jumpBarModel = new JumpBarModel(this);
    /**
     * Only one listener is kept: a later setListener replaces the earlier one, and null silences
     * notifications.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public JumpBarModel getJumpBarModel() {
        return jumpBarModel;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    void notifyItemsChanged() {
        // With no listener set, a change goes unannounced and is not replayed later.
        if (listener != null) {
            listener.onItemsChanged();
        }
    }
}
