/*
 * Creates a TrackEvent named with the USER_REGISTERED text, carrying the base constructor's
 * default attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class UserRegisteredEvent extends TrackEvent {

	public UserRegisteredEvent(String eventName) {
		super(TrackEventType.USER_REGISTERED.getValue());
	}

}
