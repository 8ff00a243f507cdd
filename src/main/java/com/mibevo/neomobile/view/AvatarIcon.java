/*
 * Draws a filled disc with centred initials, sized to the drawable's bounds at each draw. forName
 * takes the initials from a name through DialOutStrings.getInitials and sets both paint colours.
 * The paints are public so callers can restyle them.
 */
package com.mibevo.neomobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.mibevo.neomobile.util.DialOutStrings;

/** A default avatar: initials on a disc. */
public class AvatarIcon extends Drawable {

    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String initials;

    public AvatarIcon(String initials) {
        this.initials = initials;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The initials of a full name, in the given colours. */
    public static AvatarIcon forName(Context context, String name, @ColorRes int text, @ColorRes int background) {
        AvatarIcon icon = new AvatarIcon(DialOutStrings.getInitials(name).toString());
        icon.textPaint.setColor(ContextCompat.getColor(context, text));
        icon.backgroundPaint.setColor(ContextCompat.getColor(context, background));
        return icon;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Uses the shorter side so the disc fits: bounds of 100 by 60 give radius 30 and text size
        // 24.
        float size = Math.min(bounds.width(), bounds.height());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2, backgroundPaint);
        textPaint.setTextSize(size * 0.4f);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs' middle sits on the centre.
        canvas.drawText(initials, bounds.exactCenterX(),
                bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the disc is filtered; the initials keep their colour.
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
