package com.mibevo.neomobile.core.settings;

import android.content.SharedPreferences;

/** The call preferences, kept in the settings store's preferences. */
public class ContactSettings {

    private static final String KEY_MIC_MUTED = "mic_muted_by_default";
    private static final String KEY_CAMERA_MUTED = "camera_muted_by_default";
    private static final String KEY_ALWAYS_ACTIVE = "voice_content_always_active";

    private final SharedPreferences preferences;

    public ContactSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isMicrophoneMutedByDefault() {
        return preferences.getBoolean(KEY_MIC_MUTED, false);
    }

    public boolean isCameraMutedByDefault() {
        return preferences.getBoolean(KEY_CAMERA_MUTED, false);
    }

    public boolean isAlwaysActive() {
        return preferences.getBoolean(KEY_ALWAYS_ACTIVE, false);
    }
}
