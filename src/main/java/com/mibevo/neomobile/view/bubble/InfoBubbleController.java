/*
 * Tracks whether a bubble is up and tells the listener to show or hide it. A main-thread handler
 * hides the bubble SHOW_MS after each show. Registration gates showing; pause remembers whether
 * the bubble was up and hides it, and resume shows it again once. onClosed is for a bubble
 * dismissed on screen: it only clears the timer and the flag, with no onHideMessage.
 */
package com.mibevo.neomobile.view.bubble;

import android.os.Handler;
import android.os.Looper;

/**
 * Decides when an info bubble shows: for a few seconds at a time, not after unregister, hidden
 * while paused and shown again on resume.
 */
public class InfoBubbleController {

    public interface InfoBubbleListener {
        void onShowMessage();

        void onHideMessage();
    }

    static final long SHOW_MS = 4000;

    private final InfoBubbleListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = this::hideBubble;
    /**
     * Starts true, so showBubble works even before register is called.
     */
    private boolean registered = true;
    private boolean shown;
    private boolean shownWhenPaused;

    public InfoBubbleController(InfoBubbleListener listener) {
        this.listener = listener;
    }

    public void register() {
        registered = true;
    }

    /** Registers and shows the bubble at once. */
    public void start() {
        register();
        showBubble();
    }

    public void unregister() {
        hideBubble();
        registered = false;
    }

    public void showBubble() {
        // A second show while one is up does nothing, so it never posts a second auto-hide timer.
        if (registered && !shown) {
            shown = true;
            listener.onShowMessage();
            handler.postDelayed(autoHide, SHOW_MS);
        }
    }

    public void hideBubble() {
        handler.removeCallbacks(autoHide);
        if (shown) {
            shown = false;
            listener.onHideMessage();
        }
    }

    /** The bubble was closed on the screen. */
    public void onClosed() {
        handler.removeCallbacks(autoHide);
        shown = false;
    }

    public void pause() {
        shownWhenPaused = shown;
        hideBubble();
    }

    public void resume() {
        if (shownWhenPaused) {
            shownWhenPaused = false;
            showBubble();
        }
    }
}
