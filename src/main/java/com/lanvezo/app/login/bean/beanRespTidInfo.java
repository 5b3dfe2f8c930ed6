/*
 * Response holder with a result code and data that has a play URL and a list of days, each listing
 * time and play URL entries.
 */
package com.lanvezo.app.login.bean;

import java.util.List;

public class beanRespTidInfo {
	public int code;
	public bean_data data;

	public static class bean_data {
		public String playurl;
		public List<bean_tvs> tvs;

		public static class bean_tvs {
			public String day;
			public List<bean_list> list;

			public static class bean_list {
				public String time;
				public String playurl;
			}
		}
	}
}
