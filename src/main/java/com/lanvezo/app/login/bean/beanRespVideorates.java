/*
 * Response holder with a code, error text and livestream entries, each giving URL, name, bitrate
 * text and an is_vip flag.
 */
package com.lanvezo.app.login.bean;

import java.util.List;

public class beanRespVideorates {
	public int code;
	public String error;
	public bean_data data;

	public static class bean_data {
		public List<bean_livestream> livestream;

		public static class bean_livestream {
			public String url;
			public String name;
			public String bitrate;
			public int is_vip;
		}
	}
}
