package io.cynoto.utils;

/**
 * The HTTP status codes Api acts on: 200 parses the body, 401 logs in again and retries.
 */
public enum HttpStatus {

	OK(200), UNAUTHORIZED(401);

	private final int value;

	private HttpStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

}
