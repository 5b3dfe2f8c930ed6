package io.cynoto.api;

/**
 * Failure kinds a CallResult can carry. The text is the message shown for it; SERVER_ERROR's text
 * is replaced by the server's own message (CallResult.setServerError).
 */
public enum ErrorCode {

	CONNECTION_ERROR("连接服务器失败"),
	SERVER_ERROR("服务器错误");

	private String value;

	private ErrorCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
