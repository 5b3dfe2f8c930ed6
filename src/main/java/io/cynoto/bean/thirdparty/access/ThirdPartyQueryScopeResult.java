/*
 * Carries the response of a scope query: a return code and message wrap a data object with the
 * result code, token validity split into years, months, days and hours, the client name, token
 * type and a list of scopes. All are Serializable beans set field by field; the outer toString
 * appends the data's string, which in turn appends each scope's string in list order.
 */
package io.cynoto.bean.thirdparty.access;

import java.io.Serializable;
import java.util.ArrayList;

public class ThirdPartyQueryScopeResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String returnCode;

	private String returnMessage;
	
	private ThirdPartyQueryScopeData data;

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public ThirdPartyQueryScopeData getData() {
		return data;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public void setData(ThirdPartyQueryScopeData data) {
		this.data = data;
	}
	
	public String toString() {
		// data must be set before this is called, because its toString is invoked without a null
		// check; the data text follows the message with no separator.
		return new String(" mReturnCode: " + returnCode + " mReturnMessage: " + returnMessage + data.toString());
	}
	
	/**
	 * Non-static inner class: each instance belongs to an enclosing result, and Java serialization
	 * writes that enclosing object along with it.
	 */
	public class ThirdPartyQueryScopeData implements Serializable {
		
		private int resultCode;
		
		/**
		 * Validity is kept as four separate ints and this class never combines or normalizes them,
		 * so 0 years and 14 months stays exactly as given.
		 */
		private int tokenValidYears;
		
		private int tokenValidMonths;
		
		private int tokenValidDays;
		
		private int tokenValidHours;
		
		private String resultMsg;
		
		private String clientName;
		
		private String tokenType;
		
		private ArrayList<ThirdPartyScope> scopeList;

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public void setTokenValidYears(int tokenValidYears) {
			this.tokenValidYears = tokenValidYears;
		}

		public void setTokenValidMonths(int tokenValieMothes) {
			this.tokenValidMonths = tokenValieMothes;
		}

		public void setTokenValidDays(int tokenValidDays) {
			this.tokenValidDays = tokenValidDays;
		}

		public void setTokenValidHours(int tokenValidHours) {
			this.tokenValidHours = tokenValidHours;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

		public void setClientName(String clientName) {
			this.clientName = clientName;
		}

		public void setTokenType(String tokenType) {
			this.tokenType = tokenType;
		}

		public void setScopeList(ArrayList<ThirdPartyScope> scopeList) {
			this.scopeList = scopeList;
		}

		public int getResultCode() {
			return resultCode;
		}

		public int getTokenValidYears() {
			return tokenValidYears;
		}

		public int getTokenValidMonths() {
			return tokenValidMonths;
		}

		public int getTokenValidDays() {
			return tokenValidDays;
		}

		public int getTokenValidHours() {
			return tokenValidHours;
		}

		public String getResultMsg() {
			return resultMsg;
		}

		public String getClientName() {
			return clientName;
		}

		public String getTokenType() {
			return tokenType;
		}

		public ArrayList<ThirdPartyScope> getScopeList() {
			return scopeList;
		}
		
	    public String toString() {
	    	String scopeListString = new String(" scopeList: ");
	    	// A null or empty list yields just the " scopeList: " label; two scopes are appended
	    	// back to back with no separator between them.
	    	if (scopeList != null) {
	    		for (int i = 0; i < scopeList.size(); i ++) {
	    			scopeListString += scopeList.get(i).toString();
	    		}
	    	}
	    	return new String(" resultCode: " + resultCode + " tokenValidYears: " + tokenValidYears 
	    			+ " tokenValidMonths: " + tokenValidMonths + " tokenValidDays: " + tokenValidDays 
	    			+ " tokenValidHours: " + tokenValidHours + " resultMsg: " + resultMsg 
	    			+ " clientName: " + clientName + " tokenType: " + tokenType + scopeListString);
	    }
		
	}

}
