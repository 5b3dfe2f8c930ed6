package com.elderix.sdk.ui.view.action;

import com.elderix.sdk.ui.view.card.AdPlayerView;
import com.elderix.sdk.ui.view.card.AdViewEvents;

/**
 * Dismisses the ad once it has been on screen for the delay. Time counts from the first
 * progress tick after each start; a stop pauses it and keeps the time already spent.
 */
public class TimedAction implements AdPlayerView {

    private final long delay;

    private AdViewEvents.Listener listener;

    private long elapsed = 0;

    private long startedAt = -1;

    private boolean done = false;

    public TimedAction(long delay, AdViewEvents.Listener listener) {
        this.delay = delay;
        this.listener = listener;
    }

    @Override
    public void onProgress(int position) {
        if (done) return;

        long now = System.currentTimeMillis();
        if (startedAt == -1) startedAt = now;

        if (elapsed + (now - startedAt) >= delay) {
            done = true;
            if (listener != null) listener.onDismiss();
        }
    }

    @Override
    public void onStop() {
        if (startedAt != -1) {
            elapsed += System.currentTimeMillis() - startedAt;
            startedAt = -1;
        }
    }
}
