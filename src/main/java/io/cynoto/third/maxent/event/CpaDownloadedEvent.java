/*
 * Creates a TrackEvent named with the CPA_DOWNLOADED text, carrying the base constructor's default
 * attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class CpaDownloadedEvent extends TrackEvent {

	public CpaDownloadedEvent(String eventName) {
		super(TrackEventType.CPA_DOWNLOADED.getValue());
	}

}
