/*
 * Calls fall into life cycle (init, onViewAttached, release), pre-call settings, the number, and
 * the call itself (startCall, stopCall, then onCallEnded or onCallConnected).
 */
package com.mibevo.neomobile.feature_dial_out.ui.dial.mvp.dialout_model;

/** The dial-out screen's data: the address, the pre-call media settings and the call placed. */
public interface DialOutModel {

    void init();

    void onViewAttached();

    void release();

    boolean loadCameraMuted();

    boolean loadMicMuted();

    /** Voice and content only is set in the preferences: no camera. */
    boolean isCameraDisabled();

    boolean isCameraMuted();

    void setDialNumber(String dialNumber);

    void clearDialNumber();

    void startCall();

    void stopCall();

    void onCallEnded();

    void onCallConnected();
}
