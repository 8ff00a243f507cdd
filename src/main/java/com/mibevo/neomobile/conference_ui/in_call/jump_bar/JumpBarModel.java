/*
 * Edits the item states and counts held in the controller's configuration, then asks the
 * controller to announce the change, so the view redraws from the same items this class wrote to.
 */
package com.mibevo.neomobile.conference_ui.in_call.jump_bar;

/** Changes the states of the jump bar's items; the controller's listener hears each change. */
public class JumpBarModel {

    private final JumpBarController controller;

    JumpBarModel(JumpBarController controller) {
        this.controller = controller;
    }

    /**
     * Every item of the type is changed, not just the first, and the controller is notified even
     * when no item matched.
     */
    public void setState(JumpBarItem.Type type, JumpBarItemState state) {
        for (JumpBarItem item : controller.getConfiguration().items) {
            if (item.type == type) {
                item.state = state;
            }
        }
        controller.notifyItemsChanged();
    }

    public void setCount(JumpBarItem.Type type, int count) {
        for (JumpBarItem item : controller.getConfiguration().items) {
            if (item.type == type) {
                item.count = count;
            }
        }
        controller.notifyItemsChanged();
    }

    /**
     * Returns the first matching item's state; a type the configuration lacks reads as DISABLED,
     * the same as a hidden item.
     */
    public JumpBarItemState getState(JumpBarItem.Type type) {
        for (JumpBarItem item : controller.getConfiguration().items) {
            if (item.type == type) {
                return item.state;
            }
        }
        return JumpBarItemState.DISABLED;
    }

    /**
     * Enabling offers the item without turning it on: these DTMF and chat setters only ever give
     * OFF or DISABLED.
     */
    public void enableDtmf() {
        setState(JumpBarItem.Type.DTMF, JumpBarItemState.OFF);
    }

    public void disableDtmf() {
        setState(JumpBarItem.Type.DTMF, JumpBarItemState.DISABLED);
    }

    public void enableChat() {
        setState(JumpBarItem.Type.CHAT, JumpBarItemState.OFF);
    }

    public void disableChat() {
        setState(JumpBarItem.Type.CHAT, JumpBarItemState.DISABLED);
    }

    public void onShareStarted() {
        setState(JumpBarItem.Type.SHARE, JumpBarItemState.ON);
    }

    /**
     * Stopping a share leaves the item offered as OFF, unlike a disable, which would hide its
     * button.
     */
    public void onShareStopped() {
        setState(JumpBarItem.Type.SHARE, JumpBarItemState.OFF);
    }
}
