/*
 * Wi-Fi state codes: OPEN is 1 and CLOSED is 2.
 */
package io.cynoto.constants;

public enum WiFiStatus {

	OPEN(1), CLOSED(2);

	private int value;

	private WiFiStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
