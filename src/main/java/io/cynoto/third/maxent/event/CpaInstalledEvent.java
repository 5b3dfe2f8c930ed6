/*
 * Creates a TrackEvent named with the CPA_INSTALLED text, carrying the base constructor's default
 * attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class CpaInstalledEvent extends TrackEvent {

	public CpaInstalledEvent(String eventName) {
		super(TrackEventType.CPA_INSTALLED.getValue());
	}

}
