/*
 * Report actions with lowercase string values, plus a reverse lookup from a string to its
 * constant.
 */
package io.cynoto.constants.persistence;

import android.text.TextUtils;

public enum ReportAction {

	DOWNLOAD("download"),
	INSTALL("install"),
	ACTIVE("active"),
	UNINSTALL("uninstall");
	
	private String value;
	
	private ReportAction(String value){
		this.value = value;
	}
	
	public String getValue(){
		return this.value;
	}
	
	/**
	 * Matching ignores case, so "Install" gives INSTALL. Null, empty or unknown strings give null.
	 */
	public static ReportAction getByValue(String value){
		if(!TextUtils.isEmpty(value)){
			for(ReportAction reportAction : ReportAction.values()){
				if(reportAction.getValue().equalsIgnoreCase(value)){
					return reportAction;
				}
			}
		}
		return null;
	}
	
}
