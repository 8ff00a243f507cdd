/*
 * Has no state or methods; its @Inject constructor makes it injectable.
 */
package com.mibevo.neomobile.features.control;

import javax.inject.Inject;

/** The app's optional features; the guest screen holds it. */
public class FeatureController {

    @Inject
    public FeatureController() {
    }
}
