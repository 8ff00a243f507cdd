/*
 * Passes a click to onSafeClick only if at least MIN_INTERVAL_MS of elapsed real time has gone by
 * since the last click that passed. Ignored clicks do not move lastClick, so a burst of taps
 * cannot push the next accepted click further out.
 */
package com.mibevo.neomobile.view;

import android.os.SystemClock;
import android.view.View;

/** A click listener that takes one click of a quick double tap. */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;
    private long lastClick = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick >= MIN_INTERVAL_MS) {
            lastClick = now;
            onSafeClick(view);
        }
    }

    public abstract void onSafeClick(View view);
}
