/*
 * Static helpers that turn strings and resources into display text: HTML to styled text, names to
 * initials, info bubbles to two lines, and plain text to centred spans. They also log a bundle's
 * extras.
 */
package com.mibevo.neomobile.util;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;

import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

/** Text shaping for display. */
public final class DialOutStrings {

    private DialOutStrings() {
    }

    /** Text with HTML markup (links, emphasis) as styled, clickable text. */
    @SuppressWarnings("deprecation")
    public static CharSequence formatText(String html) {
        return Html.fromHtml(html);
    }

    /** The first letters of a name's first and last words, in capitals: "Alice Adams" gives "AA". */
    public static CharSequence getInitials(String name) {
        // Null gives no words; trimming first keeps a leading space from making an empty first
        // word, and splitting on whitespace runs skips doubled spaces.
        String[] words = name == null ? new String[0] : name.trim().split("\\s+");
        // A blank name trims to an empty string that splits into one empty word, so it returns an
        // empty string too.
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        String initials = words[0].substring(0, 1);
        // One word gives one letter ("Alice" gives "A"); "Mary Ann Lee" gives "ML", skipping
        // middle words.
        if (words.length > 1) {
            initials += words[words.length - 1].substring(0, 1);
        }
        return initials.toUpperCase();
    }

    /** An info bubble's text: its message, then its hint on a new line. */
    public static String getMessageText(Context context, InfoBubbleMessage message) {
        return context.getString(message.messageId) + "\n" + context.getString(message.hintId);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    /** Logs each extra of a start bundle as key=value. */
    public static void logExtras(String tag, Bundle extras) {
        for (String key : extras.keySet()) {
            // Each value is joined by string concatenation, so a null value prints as "null".
            Logger.info(tag, "extra " + key + "=" + extras.get(key));
        }
    }

    /** The text with each line centred, for a toast. */
    public static Spannable toCenteredText(String text) {
        Spannable centered = new SpannableString(text);
        centered.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return centered;
    }
}
