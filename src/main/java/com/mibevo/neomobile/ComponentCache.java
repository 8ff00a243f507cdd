package com.mibevo.neomobile;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Objects (presenters, view models) kept by key across a screen's re-creation, app-wide. */
public final class ComponentCache {

    private static final ComponentCache INSTANCE = new ComponentCache();
    private final Map<String, Object> components = new HashMap<>();

    public static ComponentCache getInstance(Context context) {
        return INSTANCE;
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
