/*
 * Holds one error-code constant; the private constructor blocks instantiation.
 */
package io.cynoto.bean;

/**
 * 错误定义
 */
public class Error {

	/**
	 * 服务端socket主动断开
	 */
	public static final int SOCKET_TIME_OUT = 100;

	private Error(){}
}
