package com.mibevo.neomobile.view.bubble;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;

/** A hint shown in a container right after the view it is about. */
public class InfoBubble {

    /** Builds a bubble. */
    public static final class Builder {
        public final InfoBubble infoBubble;

        Builder(InfoBubble infoBubble) {
            this.infoBubble = infoBubble;
        }
    }

    private final ViewGroup container;
    private final View anchor;
    private final TextView bubble;

    private InfoBubble(Activity activity, ViewGroup container, View anchor, String text) {
        this.container = container;
        this.anchor = anchor;
        bubble = new TextView(activity);
        bubble.setId(R.id.info_bubble);
        bubble.setText(text);
        bubble.setBackgroundResource(R.drawable.info_bubble_background);
    }

    public static Builder create(Activity activity, ViewGroup container, View anchor, String text) {
        return new Builder(new InfoBubble(activity, container, anchor, text));
    }

    public void show() {
        if (bubble.getParent() == null) {
            container.addView(bubble, container.indexOfChild(anchor) + 1);
        }
    }

    public void hide() {
        container.removeView(bubble);
    }
}
