/*
 * Cannot be instantiated. create takes the network monitor from the application component, so the
 * component must exist before create is called.
 */
package com.mibevo.neomobile.features.media;

import com.mibevo.neomobile.MibevoApplication;

/** Makes the media controller of a screen before a call: it reports the device's connectivity. */
public final class MediaControllerFactory {

    private MediaControllerFactory() {
    }

    public static MediaController create() {
        return new MediaController(MibevoApplication.getComponent().networkMonitor());
    }
}
