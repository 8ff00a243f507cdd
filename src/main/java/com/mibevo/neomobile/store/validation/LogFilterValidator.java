/*
 * Manages one placeholder view in a RelativeLayout: create replaces any earlier view, hide removes
 * it, setPosition resizes it and setControlsShown shifts it up. setActivity must come before
 * create, since the view is built from that activity; detach drops the activity. The
 * controls-shown flag outlives the view, so a preview created later starts at the right offset.
 */
package com.mibevo.neomobile.store.validation;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ribbon.smartoffice.collaboration.R;

/**
 * The local camera's preview on the call screen. No video is rendered here: the preview is a plain
 * placeholder view that keeps its place, a quarter of the screen in the bottom corner, raised
 * while the call controls show.
 */
public class LogFilterValidator {

    private Activity activity;
    private View preview;
    private boolean controlsShown;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Adds the preview to the video layout, sized for a screen of width by height. */
    public void create(RelativeLayout layout, int width, int height) {
        // Removing any previous preview first means repeated calls never leave two in the layout.
        hide(layout);
        preview = new View(activity);
        preview.setBackgroundResource(R.color.colorLocalPreview);
        // Each side is a quarter of the screen's: a 1080 by 1920 screen gives a 270 by 480
        // preview.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 4, height / 4);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        layout.addView(preview, params);
        setControlsShown(controlsShown);
    }

    public void hide(RelativeLayout layout) {
        if (preview != null) {
            layout.removeView(preview);
            preview = null;
        }
    }

    public void detach() {
        activity = null;
    }

    /** Sizes the preview for the screen's new size. */
    public void setPosition(int height, int width) {
        if (preview != null) {
            preview.getLayoutParams().width = width / 4;
            preview.getLayoutParams().height = height / 4;
            preview.requestLayout();
        }
    }

    public void setControlsShown(boolean shown) {
        controlsShown = shown;
        if (preview != null) {
            preview.setTranslationY(shown ? -preview.getResources().getDimension(R.dimen.jump_bar_height) : 0);
        }
    }
}
