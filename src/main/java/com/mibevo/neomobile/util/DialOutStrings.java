package com.mibevo.neomobile.util;

import android.content.Context;
import android.text.Html;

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
        String[] words = name == null ? new String[0] : name.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return "";
        }
        String initials = words[0].substring(0, 1);
        if (words.length > 1) {
            initials += words[words.length - 1].substring(0, 1);
        }
        return initials.toUpperCase();
    }

    /** An info bubble's text: its message, then its hint on a new line. */
    public static String getMessageText(Context context, InfoBubbleMessage message) {
        return context.getString(message.messageId) + "\n" + context.getString(message.hintId);
    }
}
