/*
 * Immutable pair of a Configuration orientation value and a window rectangle. ActivityCropObserver
 * compares the fields itself, since equals is not overridden.
 */
package com.mibevo.neomobile.features.share.model;

import android.graphics.Rect;

/** Where the app's window sits on the screen, and the screen's orientation. */
public class CropInfo {

    public final int orientation;
    public final Rect bounds;

    public CropInfo(int orientation, Rect bounds) {
        this.orientation = orientation;
        // The Rect is kept by reference, not copied.
        this.bounds = bounds;
    }

    @Override
    public String toString() {
        // The text shows orientation as its raw int and bounds through Rect's own toString.
        return "CropInfo{orientation=" + orientation + ", bounds=" + bounds + "}";
    }
}
