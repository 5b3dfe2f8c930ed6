/*
 * Creates a TrackEvent named with the APP_LOADED text and the base constructor's default
 * attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class AppLoadedEvent extends TrackEvent {

	public AppLoadedEvent(String eventName) {
		super(TrackEventType.APP_LOADED.getValue());
	}

}
