/*
 * Draws a white ring and the whole seconds left at its centre, inside a square of twice the text
 * size at the top left of its bounds. The remainingMs value is set from outside, then the drawable
 * is invalidated so it redraws.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** The auto-answer countdown: the seconds left inside an arc that shrinks to nothing. */
final class CountdownDrawable extends Drawable {

    ValueAnimator animator;
    final int durationMs;
    int remainingMs;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CountdownDrawable(int durationMs, float textSize, float strokeSize) {
        this.durationMs = durationMs;
        // Starts equal to durationMs, so a fresh drawable shows a full ring and the full seconds.
        remainingMs = durationMs;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeSize);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    public int getIntrinsicWidth() {
        // The square the ring is drawn in, for example 48 px for 24 px text; the intrinsic height
        // is not overridden.
        return (int) (textPaint.getTextSize() * 2);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = getIntrinsicWidth();
        RectF arc = new RectF(bounds.left, bounds.top, bounds.left + size, bounds.top + size);
        // The share of a full circle that is left, drawn clockwise from the top (-90°): 2500 of
        // 5000 ms sweeps 180°. A zero duration draws no arc and does not divide by zero.
        float sweep = durationMs == 0 ? 0 : 360f * remainingMs / durationMs;
        canvas.drawArc(arc, -90, sweep, false, arcPaint);
        // Rounds up to whole seconds: 2001 ms shows 3, 1 ms shows 1, and 0 shows 0. The y offset
        // centres the glyphs vertically because ascent is negative.
        canvas.drawText(String.valueOf((remainingMs + 999) / 1000), arc.centerX(),
                arc.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        arcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        arcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
