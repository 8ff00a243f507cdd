/*
 * Reads and writes the call and meeting preferences as boolean keys in the preferences object it
 * is given, every key defaulting to false. Each setter goes through put, which applies the edit in
 * memory at once, so a getter called right after sees the new value. isPersonalRoomEnabled is the
 * one derived setting: it combines the stored choice with which room kinds the portal offers.
 */
package com.mibevo.neomobile.core.settings;

import android.content.SharedPreferences;

import com.mibevo.neomobile.data.contacts.ContactRepository;

/**
 * The call and meeting preferences, kept in the settings store's preferences. Each setting has one
 * key, which its setter writes and its getter reads; the call screens read the same values.
 */
public class ContactSettings {

    private static final String KEY_MIC_MUTED = "mic_muted_by_default";
    private static final String KEY_CAMERA_MUTED = "camera_muted_by_default";
    private static final String KEY_AUTO_ANSWER = "auto_answer";
    private static final String KEY_ALWAYS_ACTIVE = "voice_content_always_active";
    private static final String KEY_BATTERY_SAVING = "platform_battery_saving";
    private static final String KEY_LIMIT_CELLULAR = "limit_cellular_data";
    private static final String KEY_PERSONAL_ROOM = "personal_room";
    private static final String KEY_SCHEDULED_PIN = "scheduled_pin";

    /**
     * When built by the session store this is that store's own preferences object; no values are
     * copied here.
     */
    private final SharedPreferences preferences;

    public ContactSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isMicrophoneMutedByDefault() {
        // Unset keys read as false, so with nothing saved the microphone and camera start unmuted
        // and auto answer is off.
        return preferences.getBoolean(KEY_MIC_MUTED, false);
    }

    public void setMicMuted(boolean muted) {
        put(KEY_MIC_MUTED, muted);
    }

    public boolean isCameraMutedByDefault() {
        return preferences.getBoolean(KEY_CAMERA_MUTED, false);
    }

    public void setCameraMuted(boolean muted) {
        put(KEY_CAMERA_MUTED, muted);
    }

    public boolean isAutoAnswerEnabledByDefault() {
        return preferences.getBoolean(KEY_AUTO_ANSWER, false);
    }

    public void setAutoAnswer(boolean enabled) {
        put(KEY_AUTO_ANSWER, enabled);
    }

    public boolean isAlwaysActive() {
        return preferences.getBoolean(KEY_ALWAYS_ACTIVE, false);
    }

    public void setVoiceContentAlwaysActive(boolean alwaysActive) {
        put(KEY_ALWAYS_ACTIVE, alwaysActive);
    }

    public boolean shouldUsePlatformBatterySaving() {
        return preferences.getBoolean(KEY_BATTERY_SAVING, false);
    }

    public void setPlatformBatterySaving(boolean use) {
        put(KEY_BATTERY_SAVING, use);
    }

    public boolean shouldLimitCellularData() {
        return preferences.getBoolean(KEY_LIMIT_CELLULAR, false);
    }

    public void setLimitForCellularData(boolean limit) {
        put(KEY_LIMIT_CELLULAR, limit);
    }

    /**
     * Meetings use the personal room when the portal offers only personal rooms, never when it
     * offers only scheduled rooms, and as chosen when it offers both.
     */
    public boolean isPersonalRoomEnabled(ContactRepository.ScheduledRoomState state) {
        // When both kinds are offered and setPersonalRoom was never called, the default false
        // picks scheduled rooms; when neither kind is offered the result is false.
        return state.personalRoomEnabled
                && (!state.scheduledRoomEnabled || preferences.getBoolean(KEY_PERSONAL_ROOM, false));
    }

    public void setPersonalRoom(boolean personalRoom) {
        // The choice is stored even while the portal offers only one kind of room, and takes
        // effect once it offers both.
        put(KEY_PERSONAL_ROOM, personalRoom);
    }

    public boolean isScheduledPinEnabled() {
        return preferences.getBoolean(KEY_SCHEDULED_PIN, false);
    }

    public void setScheduledPin(boolean enabled) {
        put(KEY_SCHEDULED_PIN, enabled);
    }

    private void put(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting whether the write succeeded.
        preferences.edit().putBoolean(key, value).apply();
    }
}
