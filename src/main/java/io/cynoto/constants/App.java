package io.cynoto.constants;

/**
 * Query keys that Api.appendSessionStr adds to every request url: the device IMEI, the session id
 * (the same "seid" that Mobile pages and the H5 bridge carry) and the MAC address.
 * Not to be confused with bean.App.
 */
public enum App {

	IMEI("imei"), SESSION_ID("seid"), MAC("mac");

	private String value;

	private App(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
