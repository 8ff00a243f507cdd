/*
 * Filters menu item clicks by elapsed real time so that at most one click per RESTORE_MS window
 * reaches onRestorableSingleClick.
 */
package com.mibevo.neomobile.view;

import android.os.SystemClock;
import android.view.MenuItem;

/** Takes one click, then ignores clicks for a moment, so a double tap acts once. */
public abstract class RestorableSingleClickListener implements MenuItem.OnMenuItemClickListener {

    static final long RESTORE_MS = 1000;

    /**
     * Starts at minus RESTORE_MS so the first click always passes. A swallowed click still returns
     * true, so the menu treats it as handled: a click 999 ms after the last one is dropped, and
     * one at 1000 ms passes.
     */
    private long lastClick = -RESTORE_MS;

    public abstract boolean onRestorableSingleClick();

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < RESTORE_MS) {
            return true;
        }
        lastClick = now;
        return onRestorableSingleClick();
    }
}
