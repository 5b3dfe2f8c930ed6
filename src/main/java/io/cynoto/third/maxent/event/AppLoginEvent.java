/*
 * Creates a TrackEvent named with the APP_LOGIN text and the base constructor's default
 * attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class AppLoginEvent extends TrackEvent {

	public AppLoginEvent(String eventName) {
		super(TrackEventType.APP_LOGIN.getValue());
	}

}
