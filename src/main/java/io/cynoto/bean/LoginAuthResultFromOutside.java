package io.cynoto.bean;

import java.io.Serializable;

/**
 * 将认证服务器返回的结果再封装一次，对外提供接口
 * 
 * 认证服务器将该对象序列化，通过摸个传递给本地对象，由于反序列化后和原始模型不一致，故再次封装，从对象冲反序列化后使用
 * 
 */

public class LoginAuthResultFromOutside implements Serializable {
	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding,
	 * removing or renaming a field, or changing its type, makes streams written with the old shape
	 * fail to deserialize.
	 */
	private int mResultCode;
	private int mExpiresIn;
	private int mReExpiresIn;
	/**
	 * Unset ints read as 0 and unset strings as null. Setters store values as given, with no
	 * validation.
	 */
	private String mRefreshToken;
	private String mAccessToken;
	private String mResultMsg;
	private String mTokenType;
	private String mClientSign;
	/**
	 * The fields match LoginAuthResultToOutside one for one, but a serialized stream records the
	 * class name. An object written as one type cannot be read back as the other.
	 */
	private String mOpenID;

	/**     
	 * @param resultCode the resultCode to set     
	 */
	
	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}

	/**     
	 * @param expiresIn the expiresIn to set     
	 */
	
	public void setExpiresIn(int expiresIn) {
		this.mExpiresIn = expiresIn;
	}

	/**     
	 * @param reExpiresIn the reExpiresIn to set     
	 */
	
	public void setReExpiresIn(int reExpiresIn) {
		this.mReExpiresIn = reExpiresIn;
	}

	/**     
	 * @param resultMsg the resultMsg to set     
	 */
	
	public void setResultMsg(String resultMsg) {
		this.mResultMsg = resultMsg;
	}

	/**     
	 * @param accessToken the accessToken to set     
	 */
	
	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	/**     
	 * @param tokenType the tokenType to set     
	 */
	
	public void setTokenType(String tokenType) {
		this.mTokenType = tokenType;
	}

	/**     
	 * @param refreshToken the refreshToken to set     
	 */
	
	public void setRefreshToken(String refreshToken) {
		this.mRefreshToken = refreshToken;
	}

	/**     
	 * @param openID the openID to set     
	 */
	
	public void setOpenID(String openID) {
		this.mOpenID = openID;
	}

	/**     
	 * @param clientSign the clientSign to set     
	 */
	
	public void setClientSign(String clientSign) {
		this.mClientSign = clientSign;
	}

	/**     
	 * @return resultCode     
	 */
	
	public int getResultCode() {
		return mResultCode;
	}

	/**     
	 * @return expiresIn     
	 */
	
	public int getExpiresIn() {
		return mExpiresIn;
	}

	/**     
	 * @return reExpiresIn     
	 */
	
	public int getReExpiresIn() {
		return mReExpiresIn;
	}

	/**     
	 * @return resultMsg     
	 */
	
	public String getResultMsg() {
		return mResultMsg;
	}

	/**     
	 * @return accessToken     
	 */
	
	public String getAccessToken() {
		return mAccessToken;
	}

	/**     
	 * @return tokenType     
	 */
	
	public String getTokenType() {
		return mTokenType;
	}

	/**     
	 * @return refreshToken     
	 */
	
	public String getRefreshToken() {
		return mRefreshToken;
	}

	/**     
	 * @return openID     
	 */
	
	public String getOpenID() {
		return mOpenID;
	}

	/**     
	 * @return clientSign     
	 */
	
	public String getClientSign() {
		return mClientSign;
	}

	@Override
	public String toString() {
		return null;
	}
	

}
