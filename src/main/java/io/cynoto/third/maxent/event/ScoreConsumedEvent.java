/*
 * Creates a TrackEvent named with the SCORE_CONSUMED text, carrying the base constructor's default
 * attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class ScoreConsumedEvent extends TrackEvent {

	public ScoreConsumedEvent(String eventName) {
		super(TrackEventType.SCORE_CONSUMED.getValue());
	}

}
