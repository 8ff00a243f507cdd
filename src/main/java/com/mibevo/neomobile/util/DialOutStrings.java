package com.mibevo.neomobile.util;

import android.content.Context;
import android.text.Html;

import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

/** Text built from string resources for the screens. */
public final class DialOutStrings {

    private DialOutStrings() {
    }

    /** Styled text from a string holding simple HTML markup. */
    @SuppressWarnings("deprecation")
    public static CharSequence toDisplayText(String html) {
        return Html.fromHtml(html);
    }

    /** An info bubble's text: its message, then its hint on a new line. */
    public static String getMessageText(Context context, InfoBubbleMessage message) {
        return context.getString(message.messageId) + "\n" + context.getString(message.hintId);
    }
}
