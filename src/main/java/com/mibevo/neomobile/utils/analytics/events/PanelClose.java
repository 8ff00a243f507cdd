/*
 * Holds only Origin, the panel close sources CallEventTracker logs.
 */
package com.mibevo.neomobile.utils.analytics.events;

public final class PanelClose {

    private PanelClose() {
    }

    public enum Origin {
        CONFERENCE
    }
}
