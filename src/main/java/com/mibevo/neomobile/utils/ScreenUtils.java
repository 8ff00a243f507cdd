/*
 * Returns a new Point on each call, filled from the default display of the activity's window
 * manager.
 */
package com.mibevo.neomobile.utils;

import android.app.Activity;
import android.graphics.Point;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The size of the activity's window, in pixels. */
    public static Point getActivitySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
