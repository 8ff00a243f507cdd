package com.mibevo.neomobile.util;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

/** Text helpers for the call screens. */
public final class DialOutStrings {

    private DialOutStrings() {
    }

    /** Logs each extra of a start bundle as key=value. */
    public static void logExtras(String tag, Bundle extras) {
        for (String key : extras.keySet()) {
            Logger.info(tag, "extra " + key + "=" + extras.get(key));
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /** The text with each line centred, for a toast. */
    public static Spannable toCenteredText(String text) {
        Spannable centered = new SpannableString(text);
        centered.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return centered;
    }
}
