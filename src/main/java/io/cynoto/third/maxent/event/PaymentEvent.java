/*
 * Creates a TrackEvent named with the PAYMENT text and the base constructor's default attributes.
 */
package io.cynoto.third.maxent.event;

import io.cynoto.third.maxent.TrackEvent;
import io.cynoto.third.maxent.TrackEventType;

public class PaymentEvent extends TrackEvent {

	public PaymentEvent(String eventName) {
		super(TrackEventType.PAYMENT.getValue());
	}

}
