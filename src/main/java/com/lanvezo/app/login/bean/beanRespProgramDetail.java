/*
 * Response holder with a result code and data holding an untyped ad_mplus value.
 */
package com.lanvezo.app.login.bean;

public class beanRespProgramDetail {
	public int code;
	public bean_data data;

	public static class bean_data {
		public Object ad_mplus;
	}
}
