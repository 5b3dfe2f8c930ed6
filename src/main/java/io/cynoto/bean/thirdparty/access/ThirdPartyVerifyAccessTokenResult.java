/*
 * Carries the response of an access-token check: a return code and message wrap a data object with
 * a result code, message and user id. Both classes are Serializable beans filled through setters,
 * and the outer toString appends the data's own string.
 */
package io.cynoto.bean.thirdparty.access;

import java.io.Serializable;

public class ThirdPartyVerifyAccessTokenResult implements Serializable {

	private String returnCode;

	private String returnMessage;

	private ThirdPartyVerifyAccessTokenResultData data;

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public void setData(ThirdPartyVerifyAccessTokenResultData data) {
		this.data = data;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public ThirdPartyVerifyAccessTokenResultData getData() {
		return data;
	}

	public String toString() {
		// data must be non-null, as its toString is called without a check.
		return new String(" mReturnCode: " + returnCode + " mReturnMessage: " + returnMessage + data.toString());
	}

	/**
	 * Non-static inner class, so serializing it also writes its enclosing result object.
	 */
	public class ThirdPartyVerifyAccessTokenResultData implements Serializable {

		private int resultCode;

		private String resultMsg;

		private String userId;

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public int getResultCode() {
			return resultCode;
		}

		public String getResultMsg() {
			return resultMsg;
		}

		public String getUserId() {
			return userId;
		}

		public String toString() {
			return new String(" resultCode: " + resultCode + " resultMsg: " + resultMsg + " userId: " + userId);
		}
	}

}
