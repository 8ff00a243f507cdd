/*
 * Builds a white-text bubble view and inserts it into a container directly after the container
 * child that holds the anchor. A tap removes the bubble and calls the optional listener. Whether
 * the bubble is shown is judged only by whether it has a parent, so show and hide just add and
 * remove the same TextView, and show does nothing while the bubble is attached.
 */
package com.mibevo.neomobile.view.bubble;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;

/**
 * A short text shown in a container just after the view it explains; a tap on it closes it and
 * tells the listener.
 */
public class InfoBubble {

    public interface Listener {
        void onClosed();
    }

    private final ViewGroup container;
    private final View anchor;
    private final TextView bubble;

    private InfoBubble(Builder builder) {
        container = builder.container;
        anchor = builder.anchor;
        bubble = new TextView(builder.activity);
        bubble.setId(R.id.info_bubble);
        bubble.setText(builder.text);
        bubble.setTextColor(Color.WHITE);
        bubble.setBackgroundResource(R.drawable.info_bubble_background);
        // Hides the bubble before calling onClosed, so the listener already sees isShown as false;
        // with no listener set, a tap only hides the bubble.
        bubble.setOnClickListener(view -> {
            hide();
            if (builder.listener != null) {
                builder.listener.onClosed();
            }
        });
    }

    public static Builder builder(Activity activity, ViewGroup container, View anchor, String text) {
        return new Builder(activity, container, anchor, text);
    }

    public boolean isShown() {
        return bubble.getParent() != null;
    }

    public void show() {
        if (!isShown()) {
            View child = anchor;
            // Climbs from the anchor to its ancestor that is a direct child of the container, and
            // stops early if it meets a parent that is not a View.
            while (child.getParent() != container && child.getParent() instanceof View) {
                child = (View) child.getParent();
            }
            int index = container.indexOfChild(child);
            // If the anchor is not inside the container, indexOfChild returns -1 and the bubble
            // goes last. Otherwise, with the anchor's branch at index 2, the bubble lands at index
            // 3.
            container.addView(bubble, index < 0 ? container.getChildCount() : index + 1);
        }
    }

    public void hide() {
        container.removeView(bubble);
    }

    public static final class Builder {
        private final Activity activity;
        private final ViewGroup container;
        private final View anchor;
        private final String text;
        private Listener listener;

        private Builder(Activity activity, ViewGroup container, View anchor, String text) {
            this.activity = activity;
            this.container = container;
            this.anchor = anchor;
            this.text = text;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public InfoBubble build() {
            return new InfoBubble(this);
        }
    }
}
