/*
 * A callback for a screen whose activity closes before the screen itself is removed.
 */
package com.mibevo.neomobile.view;

/** A screen told when its activity closes before the screen was removed. */
public interface DialOutActivityView {
    void onActivityClosedPrematurely();
}
