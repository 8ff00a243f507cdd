/*
 * An immutable pair of flags set once in the constructor, where true means that device starts
 * muted; LogFilterStore.getPreCallMediaState hands it out.
 */
package com.mibevo.neomobile.store.media;

/** The camera and microphone states chosen before a call. */
public class PreCallMediaState {

    private final boolean cameraMuted;
    private final boolean micMuted;

    public PreCallMediaState(boolean cameraMuted, boolean micMuted) {
        this.cameraMuted = cameraMuted;
        this.micMuted = micMuted;
    }

    public boolean isCameraMuted() {
        return cameraMuted;
    }

    public boolean isMicMuted() {
        return micMuted;
    }
}
