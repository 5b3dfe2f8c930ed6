/*
 * Creates a TrackEvent named with the SCORE_GRANTED text, carrying the base constructor's default
 * attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class ScoreGrantedEvent extends TrackEvent {

	public ScoreGrantedEvent(String eventName) {
		super(TrackEventType.SCORE_GRANTED.getValue());
	}

}
