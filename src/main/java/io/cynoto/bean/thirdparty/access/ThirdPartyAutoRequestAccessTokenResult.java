/*
 * Carries the response of an automatic access-token request: an envelope with a return code and
 * message wraps a data object holding the result code, expiry values, access and refresh tokens,
 * token type, open id and client sign. Both levels are Serializable beans filled through setters,
 * and their toString methods chain so the outer string ends with the data's fields.
 */
package io.cynoto.bean.thirdparty.access;

import java.io.Serializable;

public class ThirdPartyAutoRequestAccessTokenResult implements Serializable {

	/**
	 * Fixed version id, so serialized forms stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	private String returnCode;
	
	private String returnMessage;
	
	private ThirdPartyAutoRequestAccessTokenResultData data;

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setData(ThirdPartyAutoRequestAccessTokenResultData data) {
		this.data = data;
	}

	public ThirdPartyAutoRequestAccessTokenResultData getData() {
		return data;
	}
	
	public String toString() {
		// data must be set before this runs, since its toString is called without a null check.
		return new String(" returnCode: " + returnCode + " returnMessage: " + returnMessage + " data: " + data.toString());
	}
	
	/**
	 * Non-static inner class, so each instance is tied to an enclosing result object, and Java
	 * serialization of it also writes that enclosing object.
	 */
	public class ThirdPartyAutoRequestAccessTokenResultData implements Serializable {
	
		private int resultCode;
		
		private int expiresIn;
		
		private int reExpiresIn;
		
		private String resultMsg;
		
		private String accessToken;
		
		private String tokenType;
		
		private String refreshToken;
		
		private String openId;
		
		private String clientSign;

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public void setExpiresIn(int expiresIn) {
			this.expiresIn = expiresIn;
		}

		public void setReExpiresIn(int reExpiresIn) {
			this.reExpiresIn = reExpiresIn;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public void setTokenType(String tokenType) {
			this.tokenType = tokenType;
		}

		public void setRefreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
		}

		public void setOpenId(String openId) {
			this.openId = openId;
		}

		public void setClientSign(String clientSign) {
			this.clientSign = clientSign;
		}
		
		public int getResultCode() {
			return resultCode;
		}

		public int getExpiresIn() {
			return expiresIn;
		}

		public int getReExpiresIn() {
			return reExpiresIn;
		}

		public String getResultMsg() {
			return resultMsg;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public String getTokenType() {
			return tokenType;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		public String getOpenId() {
			return openId;
		}

		public String getClientSign() {
			return clientSign;
		}	
		
		public String toString() {
			// Prints every field as stored, the token strings included.
			return new String(" resultCode: " + resultCode + " expiresIn: " + expiresIn 
					+ " reExpiresIn: " + reExpiresIn + " resultMsg: " + resultMsg 
					+ " accessToken: " + accessToken + " tokenType: " + tokenType 
					+ " refreshToken: " + refreshToken + " openId: " + openId + " clientSign: " + clientSign);
		}
	}

}
