package io.cynoto.bean;

/**
 * The user's network privilege (/user/privilege1/network): the portal account in params and
 * whether the hotspot is a free area.
 */
public class NetWorkPrevilege {

	private boolean is_freee_area;

	private Params params;

	public boolean getIs_freee_area() {
		return is_freee_area;
	}

	public Params getParams() {
		return params;
	}

	/**
	 * Portal credentials sent to the gateway.
	 */
	public static class Params {

		private String user;

		private String password;

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}
	}
}
