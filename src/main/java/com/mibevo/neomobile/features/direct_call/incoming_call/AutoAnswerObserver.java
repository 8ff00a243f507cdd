/*
 * Starts the auto-answer countdown on the incoming call screen each time the view model's
 * autoAnswerStarted emits. It works out how much of the three-second auto-answer window is left,
 * using the view model's start time. It builds a CountdownDrawable for that span and sets it as
 * the start button's left drawable. It then runs a linear ValueAnimator from the span down to
 * zero, which feeds a CountdownUpdateListener.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.animation.LinearInterpolator;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class AutoAnswerObserver implements android.arch.lifecycle.Observer<Void> {
    @Override
    public final void onChanged(Void value) {
                Logger.debug("IncomingCallFragment", "onAutoAnswerUpdated");

        Logger.debug("IncomingCallFragment", "setupAutoAnswerButton");

        Logger.debug("IncomingCallViewModel", "getTimeOfAutoAnswer");
        // The 3000 ms matches the delay the view model uses for its auto-answer runnable. Example:
        // a countdown started 1200 ms ago leaves 1800 ms; one started 3500 ms ago gives -500,
        // which the next line clamps to 0.
        int timeOfAutoAnswer = (int)(3000L - (System.currentTimeMillis() - fragment.viewModel.autoAnswerStartTime));
        int duration = timeOfAutoAnswer < 0 ? 0 : timeOfAutoAnswer;

        float textSize = fragment.getContext().getResources().getDimension(R.dimen.auto_answer_countdown_text_size);
        float strokeSize = fragment.getContext().getResources().getDimension(R.dimen.auto_answer_countdown_stroke_size);
        fragment.countdownDrawable = new CountdownDrawable(duration, textSize, strokeSize);

        final CountdownDrawable drawable = fragment.countdownDrawable;
        // The bounds are twice the drawable's intrinsic width and zero high; setCompoundDrawables
        // uses them exactly as given.
        drawable.setBounds(new Rect(0, 0, 2 * drawable.getIntrinsicWidth(), 0));
        fragment.startConferenceButton.setCompoundDrawables(fragment.countdownDrawable, null, null, null);
        fragment.startConferenceButton.setContentDescription(fragment.getString(R.string.PREFERENCES__turn_off_auto_answer));

        // An animator is created and started only when the drawable has none yet, so one drawable
        // never runs two countdowns.
        if (drawable.animator == null) {
            drawable.animator = ValueAnimator.ofInt(drawable.durationMs, 0);
            drawable.animator.setDuration(drawable.durationMs);
            drawable.animator.setInterpolator(new LinearInterpolator());
            drawable.animator.addUpdateListener(new CountdownUpdateListener(drawable));
            drawable.animator.start();
        }
    }

    AutoAnswerObserver(IncomingCallFragment fragment) {
        super();
        this.fragment = fragment;
    }

    private final IncomingCallFragment fragment;
}
