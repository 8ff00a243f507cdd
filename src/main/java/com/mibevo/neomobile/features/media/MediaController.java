/*
 * Two modes share one class. Built with a conference and a jump bar, it mutes and unmutes media
 * and mirrors each change to the jump bar as OFF or ON. Built with a network monitor, it only
 * passes connectivity on to a listener. Each constructor leaves the other mode's fields null, so
 * the media methods need the first constructor and setListener needs the second. release ends the
 * connectivity subscription.
 */
package com.mibevo.neomobile.features.media;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItemState;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarModel;
import com.mibevo.neomobile.features.network.NetworkMonitor;

import io.reactivex.disposables.Disposable;

/** Mutes and unmutes the call's camera and microphone; the jump bar shows their state. */
public class MediaController {

    private final Conference conference;
    private final JumpBarModel jumpBarModel;
    private NetworkMonitor networkMonitor;
    private Disposable connectivity;

    public MediaController(Conference conference, JumpBarModel jumpBarModel) {
        this.conference = conference;
        this.jumpBarModel = jumpBarModel;
    }

    /** Before a call: no call's media, only the device's connectivity for the listener. */
    MediaController(NetworkMonitor networkMonitor) {
        this(null, null);
        this.networkMonitor = networkMonitor;
    }

    /** The listener hears the connectivity now and as it changes, until release. */
    public void setListener(MediaControllerListener listener) {
        // The monitor replays its current value on subscribe, so the listener hears the state at
        // once and then each change.
        connectivity = networkMonitor.connectionChanges().subscribe(listener::onConnectivityChanged);
    }

    public void release() {
        // Null when setListener was never called; in that case there is nothing to dispose.
        if (connectivity != null) {
            connectivity.dispose();
        }
    }

    public void muteCamera() {
        setCameraMuted(true);
    }

    public void unmuteCamera() {
        setCameraMuted(false);
    }

    public void muteMicrophone() {
        setMicrophoneMuted(true);
    }

    public void unmuteMicrophone() {
        setMicrophoneMuted(false);
    }

    /** Applies the kept camera state to the device again. */
    public void applyCameraState() {
        // Reads the conference's stored flag and writes it back, which also refreshes the jump bar
        // item.
        setCameraMuted(conference.isCameraMuted());
    }

    public void applyMicrophoneState() {
        setMicrophoneMuted(conference.isMicrophoneMuted());
    }

    private void setCameraMuted(boolean muted) {
        conference.setCameraMuted(muted);
        // The conference is set first and the jump bar second, so the bar shows the state just
        // applied; muted maps to OFF.
        jumpBarModel.setState(JumpBarItem.Type.CAMERA, muted ? JumpBarItemState.OFF : JumpBarItemState.ON);
    }

    private void setMicrophoneMuted(boolean muted) {
        conference.setMicrophoneMuted(muted);
        jumpBarModel.setState(JumpBarItem.Type.MICROPHONE, muted ? JumpBarItemState.OFF : JumpBarItemState.ON);
    }
}
