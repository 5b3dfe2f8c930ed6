/*
 * Response holder carrying only the numeric result code of a request.
 */
package com.lanvezo.app.login.bean;

public class beanRespCommon {
	public int code;
}
