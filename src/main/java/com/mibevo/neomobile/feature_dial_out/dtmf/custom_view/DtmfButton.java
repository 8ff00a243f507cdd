/*
 * A keypad button view that inflates a layout holding an action text and a secondary character
 * text, then fills them from its XML attributes. The action text must be exactly one character,
 * and getActionText hands that character to callers. Text size and padding have separate portrait
 * and landscape values. They are applied once at construction and again on every configuration
 * change.
 */
package com.mibevo.neomobile.feature_dial_out.dtmf.custom_view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;

public class DtmfButton extends FrameLayout {
    private CharSequence actionText;
    private CharSequence charText;

    private TextView actionTextView;
    private TextView charTextView;

    /**
     * Dimensions in pixels, read once from the attributes. When the view is built without
     * attributes they stay 0.
     */
    float portraitTextSize;
    float landscapeTextSize;
    float portraitPadding;
    float landscapePadding;
    float charMargin;

    public DtmfButton(Context context) {
        super(context);
        initViews(null);
    }

    public DtmfButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public DtmfButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        inflate(getContext(), R.layout.dtmf_button, this);

        actionTextView = findViewById(R.id.dtmf_button_action_text);
        charTextView = findViewById(R.id.dtmf_button_char_text);

        // The code-only constructor passes null. In that case the texts stay null, the dimensions
        // stay 0, and no orientation sizing is applied here.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.mibevo.neomobile.R.styleable.DtmfButton);

        actionText = typedArray.getText(com.mibevo.neomobile.R.styleable.DtmfButton_dtmfActionText);
        charText = typedArray.getText(com.mibevo.neomobile.R.styleable.DtmfButton_dtmfCharText);

        // getDimension returns pixels. If the attribute is absent, the dimension resource default
        // is used instead.
        portraitTextSize = typedArray.getDimension(com.mibevo.neomobile.R.styleable.DtmfButton_dtmfPortraitTextSize,
                getResources().getDimensionPixelSize(R.dimen.huge_text_size));
        landscapeTextSize = typedArray.getDimension(com.mibevo.neomobile.R.styleable.DtmfButton_dtmfLandscapeTextSize,
                getResources().getDimensionPixelSize(R.dimen.chat_initials_text_size));

        portraitPadding = typedArray.getDimension(com.mibevo.neomobile.R.styleable.DtmfButton_dtmfPortraitPadding, 0);
        landscapePadding = typedArray.getDimension(com.mibevo.neomobile.R.styleable.DtmfButton_dtmfLandscapePadding, 0);

        charMargin = typedArray.getDimension(com.mibevo.neomobile.R.styleable.DtmfButton_dtmfCharMargin, 0);

        // The array is recycled after its last read and must not be touched after this.
        typedArray.recycle();

        // getActionText relies on exactly one character. For example, "5" is accepted, while "" or
        // "12" throws while the layout is being inflated.
        if (TextUtils.isEmpty(actionText) || actionText.length() > 1) {
            throw new IllegalStateException("DTMF action char cannot be empty and must consist of ONLY single character");
        } else {
            actionTextView.setText(actionText);
            charTextView.setText(charText);

            // The margin is rounded to whole pixels, for example 7.5 becomes 8, and the same value
            // is applied on all four sides.
            int charMarginPx = Math.round(charMargin);

            // The cast requires the char text view's parent in the dtmf_button layout to be a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) charTextView.getLayoutParams();
            layoutParams.setMargins(charMarginPx, charMarginPx, charMarginPx, charMarginPx);

            int orientation = getResources().getConfiguration().orientation;

            applyTextSizeByOrientation(orientation);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyTextSizeByOrientation(newConfig.orientation);
    }

    /**
     * Landscape values are used only for ORIENTATION_LANDSCAPE; every other value falls back to
     * portrait. Only the action text is resized, and the top padding is always 0.
     */
    private void applyTextSizeByOrientation(int orientation) {
        final boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        Log.d("DtmfButton", "applyTextSizeByOrientation, orientation[" + (isLandscape ? "LANDSCAPE" : "PORTRAIT") + "]");

        int paddingPx = Math.round(isLandscape ? landscapePadding : portraitPadding);
        float textSize = isLandscape ? landscapeTextSize : portraitTextSize;

        actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setPadding(paddingPx, 0, paddingPx, paddingPx);
    }

    /**
     * This requires the view to have been inflated from XML with dtmfActionText set, because that
     * is where the single character is validated.
     */
    public char getActionText() {
        return actionText.toString().charAt(0);
    }
}
