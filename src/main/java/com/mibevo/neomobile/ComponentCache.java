/*
 * Keeps objects under string keys in one map shared by every caller with the same application
 * context. getInstance builds a new, empty cache whenever it is handed a different application
 * context, and the old cache's entries go with it. A put replaces any earlier object under its
 * key, and get returns null for a key never put or already removed.
 */
package com.mibevo.neomobile;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Objects (presenters, view models) kept by key across a screen's re-creation, one cache per application. */
public final class ComponentCache {

    private static ComponentCache instance;
    private final Context application;
    private final Map<String, Object> components = new HashMap<>();

    private ComponentCache(Context application) {
        this.application = application;
    }

    public static synchronized ComponentCache getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new ComponentCache(application);
        }
        return instance;
    }

    public Object get(String key) {
        return components.get(key);
    }

    public void put(String key, Object component) {
        components.put(key, component);
    }

    public void remove(String key) {
        components.remove(key);
    }
}
