package io.cynoto.bean;

/**
 * The WeChat user bound to the account (openid, unionid, head image).
 */
public class WxUser {

	private String openId;

	private String unionid;

	private String nickname;

	private int sex;

	private String headimgurl;

	public String getOpenId() {
		return openId;
	}

	public String getUnionid() {
		return unionid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
