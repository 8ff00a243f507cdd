/*
 * Keeps the portal, session token, guest name, login type and log filter as strings in one private
 * preferences file. It builds the meeting settings and the pre-call media state from that same
 * file. Every read goes straight to the preferences, and the platform returns one shared object
 * per file name in a process, so a value saved through any instance is seen by all the others.
 * Writes use apply, which changes memory at once and saves to disk in the background.
 */
package com.mibevo.neomobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.core.settings.ContactSettings;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.store.media.PreCallMediaState;

/** The saved settings and session, in the app's shared preferences. */
public class AndroidLoginSessionStore implements LogFilterStore {

    private static final String PREFERENCES = "mibevo_session";
    private static final String KEY_PORTAL = "portal";
    private static final String KEY_TOKEN = "session_token";
    private static final String KEY_GUEST_DISPLAY_NAME = "guest_display_name";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_LOG_FILTER = "log_filter";
    private static final String DEFAULT_LOG_FILTER = "info";

    public final SharedPreferences preferences;

    public AndroidLoginSessionStore() {
        // The no-argument form uses the running application as its context.
        this(MibevoApplication.getInstance());
    }

    public AndroidLoginSessionStore(Context context) {
        // Going through the application context keeps the preferences from holding on to an
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Loads the store's preferences ahead of the reads a screen is about to make. */
    public static void init(Context context) {
        context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public String getPortal() {
        return preferences.getString(KEY_PORTAL, null);
    }

    @Override
    public String getDomain() {
        // Domain and portal URL both return the stored portal; no separate value is kept for
        // either.
        return getPortal();
    }

    @Override
    public String getSessionToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    @Override
    public void saveSession(String portal, String sessionToken) {
        preferences.edit().putString(KEY_PORTAL, portal).putString(KEY_TOKEN, sessionToken).apply();
    }

    @Override
    public void clearSession() {
        // Only the token is removed, so the portal stays saved and isPortalSaved remains true
        // after clearSession.
        preferences.edit().remove(KEY_TOKEN).apply();
    }

    @Override
    public boolean isPortalSaved() {
        // False before the first saveSession, or after a null portal was saved, since putting null
        // removes the key.
        return getPortal() != null;
    }

    @Override
    public String getPortalUrl() {
        return getPortal();
    }

    @Override
    public String getGuestDisplayName() {
        return preferences.getString(KEY_GUEST_DISPLAY_NAME, null);
    }

    @Override
    public void setGuestDisplayName(String name) {
        preferences.edit().putString(KEY_GUEST_DISPLAY_NAME, name).apply();
    }

    @Override
    public void setLoginType(String loginType) {
        preferences.edit().putString(KEY_LOGIN_TYPE, loginType).apply();
    }

    @Override
    public PreCallMediaState getPreCallMediaState() {
        ContactSettings settings = getContactSettings();
        // Camera first, then microphone, each read from the meeting settings' muted-by-default
        // values.
        return new PreCallMediaState(settings.isCameraMutedByDefault(), settings.isMicrophoneMutedByDefault());
    }

    @Override
    public String getFilter() {
        // An unset filter reads as "info".
        return preferences.getString(KEY_LOG_FILTER, DEFAULT_LOG_FILTER);
    }

    @Override
    public void setFilter(String filter) {
        preferences.edit().putString(KEY_LOG_FILTER, filter).apply();
    }

    @Override
    public ContactSettings getContactSettings() {
        // A new wrapper on each call, but over the same preferences, so settings written through
        // one wrapper are read by every other.
        return new ContactSettings(preferences);
    }
}
