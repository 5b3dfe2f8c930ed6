/*
 * Creates a TrackEvent named with the CPA_ACTIVATED text, carrying the base constructor's default
 * attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class CpaActivatedEvent extends TrackEvent {

	public CpaActivatedEvent(String eventName) {
		super(TrackEventType.CPA_ACTIVATED.getValue());
	}
	
}
