package com.elderix.sdk.config;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.actions.ActionModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Serving state the prefetcher consults: the time an ad was last shown in each unit (placement
 * group). The serving side records it with setLastShownTime when an ad is shown.
 */
public class CacheStore {
    private final Map<String, Long> lastShownTimes = new HashMap<String, Long>();

    /**
     * Epoch ms of the last ad shown in the unit, or 0 when none was shown.
     */
    public synchronized long getLastShownTime(String unitId) {
        Long time = this.lastShownTimes.get(unitId);
        return time != null ? time : 0L;
    }

    public synchronized void setLastShownTime(String unitId, long time) {
        this.lastShownTimes.put(unitId, time);
    }

    /**
     * Decides what an ad view does after a user action (for example dismiss after a delay).
     */
    public interface ActionResolver {
        PendingAction resolve(ActionModel action);
    }

    /**
     * An action to run later: its type and the delay in ms (-1 for none).
     */
    public static class PendingAction {
        public AdModel.ActionType type;
        public long delay = -1L;

        public PendingAction(AdModel.ActionType type, long delay) {
            this.type = type;
            this.delay = delay;
        }
    }
}
