/*
 * The session callbacks carry no data; only connectivity passes a flag, which is true while a
 * network is connected.
 */
package com.mibevo.neomobile.features.media;

/** Hears the media session's state and the device's connectivity. */
public interface MediaControllerListener {
    void onSessionConnected();

    void onSessionDisconnected();

    void onSessionReconnecting();

    void onSessionReconnected();

    void onConnectivityChanged(boolean connectivity);
}
