/*
 * Holds one eagerly created instance whose isOffline asks the application component's network
 * monitor on every call, so the answer is never cached.
 */
package com.mibevo.neomobile.storage.provider;

import com.mibevo.neomobile.MibevoApplication;

/** App-wide state that screens read without injection. */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public boolean isOffline() {
        return !MibevoApplication.getComponent().networkMonitor().isConnected();
    }
}
