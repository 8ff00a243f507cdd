/*
 * Declares the persisted settings the app reads and writes: the session as a portal and token
 * pair, the guest name, the login type, the starting camera and microphone state, the log filter
 * and the call preferences.
 */
package com.mibevo.neomobile.storage;

import com.mibevo.neomobile.store.media.PreCallMediaState;
import com.mibevo.neomobile.core.settings.ContactSettings;

/** The app's saved settings and session. */
public interface LogFilterStore {

    /** The portal of the saved session, or null. */
    String getPortal();

    /** The domain shown for the portal. */
    String getDomain();

    String getSessionToken();

    void saveSession(String portal, String sessionToken);

    void clearSession();

    boolean isPortalSaved();

    String getPortalUrl();

    /** The name a guest last joined with. */
    String getGuestDisplayName();

    void setGuestDisplayName(String name);

    /** How the user signed in last: as a guest, or with a name and password. */
    void setLoginType(String loginType);

    /** The camera and microphone states a call starts with, as the preferences set them. */
    PreCallMediaState getPreCallMediaState();

    /** The saved log filter, or the default one. */
    String getFilter();

    /**
     * A filter can be checked before it is stored, with the validator that
     * LogFilterValidatorProvider returns.
     */
    void setFilter(String filter);

    /** The call and meeting preferences. */
    ContactSettings getContactSettings();
}
