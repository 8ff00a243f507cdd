/*
 * Draws up to two concentric stroke rings, outer then inner, with the picture inset inside them.
 * Every size scales with the smaller side of the bounds, so the result stays round in any
 * rectangle. Alpha and the colour filter apply to the rings only, not to the picture.
 */
package com.mibevo.neomobile.features.direct_call;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mibevo.neomobile.view.AvatarIcon;

/** A caller's picture (or initials) inside up to two coloured rings. */
public class AvatarDrawable extends Drawable {

    /**
     * Ring stroke width as a fraction of the smaller side.
     */
    private static final float RING = 0.08f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable picture;
    private int color;
    private int secondaryColor;

    public AvatarDrawable() {
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setAvatar(AvatarIcon avatar) {
        setDrawable(avatar);
    }

    public void setDrawable(Drawable drawable) {
        picture = drawable;
        // onBoundsChange runs only when the bounds change, so a new picture is sized here by hand.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (picture != null) {
            // Two ring widths in from each side, truncated to an int. With a 100 px side the inset
            // is 16, which matches the inner ring's inner edge.
            int inset = (int) (Math.min(bounds.width(), bounds.height()) * 2 * RING);
            picture.setBounds(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        ringPaint.setStrokeWidth(size * RING);
        int[] colors = {color, secondaryColor};
        for (int i = 0; i < colors.length; i++) {
            // A colour of 0 skips that ring and leaves its band empty.
            if (colors[i] != 0) {
                ringPaint.setColor(colors[i]);
                // Each radius sits half a stroke inside its band. For a 100 px side the stroke is
                // 8: ring 0 at radius 46 covers 42–50, and ring 1 at 38 covers 34–42.
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2 - size * RING * (i + 0.5f), ringPaint);
            }
        }
        if (picture != null) {
            picture.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        ringPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
