package io.cynoto.bean;

/**
 * WeChat's answer to the access_token and refresh_token calls of WxActivity (access_token,
 * expires_in, refresh_token, openid, scope, unionid; read with the underscore-to-camel-case gson).
 */
public class WxBean {

	private String accessToken;

	private int expiresIn;

	private String refreshToken;

	private String openid;

	private String scope;

	private String unionid;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getOpenid() {
		return openid;
	}

	/**
	 * The tokens are left out, as WxActivity logs this text.
	 */
	@Override
	public String toString() {
		return "{openid=" + openid + ", scope=" + scope + ", expiresIn=" + expiresIn + ", unionid=" + unionid + "}";
	}
}
