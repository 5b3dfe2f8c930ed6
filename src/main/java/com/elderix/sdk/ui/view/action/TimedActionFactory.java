package com.elderix.sdk.ui.view.action;

import com.elderix.sdk.ui.view.card.AdPlayerView;
import com.elderix.sdk.ui.view.card.AdViewEvents;

public class TimedActionFactory {

    /**
     * A component that calls listener.onDismiss() after delay milliseconds on screen.
     */
    public static AdPlayerView createDismiss(long delay, AdViewEvents.Listener listener) {
        return new TimedAction(delay, listener);
    }
}
