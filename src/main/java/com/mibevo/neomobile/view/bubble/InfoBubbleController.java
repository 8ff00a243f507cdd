package com.mibevo.neomobile.view.bubble;

/** Shows and hides one info bubble through its listener. */
public class InfoBubbleController {

    /** Shows or hides the bubble. */
    public interface InfoBubbleListener {
        void onShow();

        void onHide();
    }

    private final InfoBubbleListener listener;

    public InfoBubbleController(InfoBubbleListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onShow();
    }

    public void hide() {
        listener.onHide();
    }
}
