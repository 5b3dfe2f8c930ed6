/*
 * Routes event bundles to registered listeners by event type. addListener wraps each listener in a
 * ListenerEntry that records, as enum ordinals, the types the listener reports when it registers.
 * dispatch reads the bundle's "type" int and calls onEvent on every entry whose set contains it,
 * in registration order. Failures inside one listener are swallowed so later listeners still
 * receive the event.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventDispatcher {
    private List<ListenerEntry> entries = null;

    public EventDispatcher() {
        this.entries = new ArrayList();
    }

    public void addListener(EventListener listener) {
        if (listener != null) {
            try {
                Iterator entryIterator = this.entries.iterator();
                while (entryIterator.hasNext()) {
                    ListenerEntry entry = (ListenerEntry) entryIterator.next();

                    // Compares by identity, so registering the same instance twice does nothing,
                    // while an equal but distinct instance is added again.
                    if (entry.listener == listener) {
                        return;
                    }
                }

                this.entries.add(new ListenerEntry(listener));
            } catch (Exception ignored) {
                ;
            }
        }
    }

    public void dispatch(Bundle bundle) {
        if (bundle != null) {
            try {
                // getInt yields 0 when the key is missing, and 0 is the ordinal of UNKNOWN, so
                // such bundles reach only listeners subscribed to UNKNOWN.
                int type = bundle.getInt("type");
                Iterator iterator = this.entries.iterator();

                while (iterator.hasNext()) {
                    ListenerEntry listenerEntry = (ListenerEntry) iterator.next();

                    // Both Error and Exception from a listener are caught per call, so one failing
                    // listener does not stop delivery to the entries after it.
                    if (listenerEntry.subscribedTypes.get(type) && listenerEntry.listener != null) {
                        try {
                            listenerEntry.listener.onEvent(bundle);
                        } catch (Error ignored) {
                            ;
                        } catch (Exception ignored) {
                            ;
                        }
                    }
                }

            } catch (Exception ignored) {
                ;
            }
        }
    }

    /**
     * dispatch matches the bundle's int against these ordinals, so a constant's position is its
     * numeric value; for example SDK_INIT is 1. Inserting or reordering constants changes which
     * int selects which type.
     */
    public static enum EventType {
        UNKNOWN,
        SDK_INIT,
        SDK_FINI,
        SESSION_START,
        SESSION_END,
        DATA_SERVING_CFG_CHANGED,
        DATA_PROPERTY_CHANGED,
        DATA_PH_CFG_CHANGED,
        DATA_ADLIST_CHANGED,
        DATA_ASSET_READY,
        DATA_GEO_CHANGED,
        SDK_NON_READY_STATUS,
        TASK_BACKGROUND_FETCH,
        TASK_ADPREVIEW,
        TASK_DOWNLOAD_PREVIEW_OK,
        TASK_SNAPSHOT,
        BLOCK_AD,
        ACTIVE_PLACEMENT,
        DOWNLOAD_STRATEGY_CHANGED,
        AD_EVENT,
        AD_REQUEST,
        FLYING_AD_REQUEST,
        AD_REMOVE,
        VIDEO_VIEW,
        NETWORK_CHANGED,
        EVENT_TRACKING,
        AUDIENCE_TARGETING_UPDATE,
        LIMIT_AD_TRACKING_CHANGED,
        AD_VIEW_ATTACHED_TO_WINDOW_STATE,
        PRELOAD_PROCESS,
        SDK_SHUT_DOWN,
        SDK_ERROR,
        CONFIG_UPDATE_FINISH,
        SDK_DOWNLOAD_TRAFFIC,
        ACTIVITY_RESUME,
        ACTIVITY_PAUSE,
        AD_MODE_CHANGED
    }

    class ListenerEntry {
        public EventListener listener;
        public SparseBooleanArray subscribedTypes;

        public ListenerEntry(EventListener listener) {
            this.listener = listener;
            this.subscribedTypes = new SparseBooleanArray();
            // getEventTypes is read only once, here, so later changes to the listener's list do
            // not affect delivery; a null list subscribes it to nothing.
            List types = listener.getEventTypes();
            if (types != null) {
                Iterator typeIterator = types.iterator();

                while (typeIterator.hasNext()) {
                    EventType type = (EventType) typeIterator.next();
                    this.subscribedTypes.put(type.ordinal(), true);
                }
            }

        }
    }

    public interface EventListener {
        List<EventType> getEventTypes();

        void onEvent(Bundle bundle);
    }
}
