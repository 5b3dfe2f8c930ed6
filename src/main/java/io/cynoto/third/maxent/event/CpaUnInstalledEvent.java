/*
 * Creates a TrackEvent named with the CPA_UNINSTALLED text, carrying the base constructor's
 * default attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class CpaUnInstalledEvent extends TrackEvent {

	public CpaUnInstalledEvent(String eventName) {
		super(TrackEventType.CPA_UNINSTALLED.getValue());
	}

}
