/*
 * Creates a TrackEvent named with the VIEW_ACTION text and the base constructor's default
 * attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class ViewActionEvent extends TrackEvent {

    public ViewActionEvent() {
        super(TrackEventType.VIEW_ACTION.getValue());
    }

}
