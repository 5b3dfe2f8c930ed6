/*
 * Response holder with a single data field left as Object.
 */
package com.lanvezo.app.login.bean;

public class beanRespPauseAdDetail {
	public Object data;
}
