/*
 * Links an animator to a countdown drawable: on each frame the animated Integer value, in
 * milliseconds, becomes remainingMs, and the drawable redraws.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.animation.ValueAnimator;

final class CountdownUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final CountdownDrawable drawable;

    CountdownUpdateListener(CountdownDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        drawable.remainingMs = (Integer) animator.getAnimatedValue();
        drawable.invalidateSelf();
    }
}
