package io.cynoto.bean;

/**
 * Answer of the platform auth calls (/v1/cli/auth/*, /v1/cli/open_oauth2/auto_access_token):
 * returnCode "0" means success, returnMessage the server's text, data the user's part.
 */
public class AutoAuth {

	private String returnCode;

	private String returnMessage;

	private AutoAuthData data;

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public AutoAuthData getData() {
		return data;
	}

	/**
	 * Not static: Global builds an empty one with new AutoAuth().new AutoAuthData().
	 */
	public class AutoAuthData {

		private String userId;

		private String userToken;

		private String nickName;

		private String avatar;

		private String gender;

		private String birthday;

		private String passToken;

		private String smsToken;

		private String resultMsg;

		public String getUserId() {
			return userId;
		}

		public String getUserToken() {
			return userToken;
		}

		public String getNickName() {
			return nickName;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getGender() {
			return gender;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getPassToken() {
			return passToken;
		}

		public String getSmsToken() {
			return smsToken;
		}

		public String getResultMsg() {
			return resultMsg;
		}

		@Override
		public String toString() {
			return "AutoAuthData [userId=" + userId + ", nickName=" + nickName + ", resultMsg=" + resultMsg + "]";
		}
	}
}
