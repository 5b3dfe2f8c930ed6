/*
 * Names the click action kinds by their text value. getByVal matches ignoring case, so "WebView"
 * gives WEBVIEW, and it returns null for unknown, empty or null text.
 */
package io.cynoto.third.viewbuilder.click;

import android.text.TextUtils;

public enum ActionType {

	BROWSER("browser"),
	ACTIVITY("activity"),
	WEBVIEW("webview"),
	FRAGMENT("fragment"),
	APP("app"),
	DOWNLOAD("download");
	
	private final String value;
	
	private ActionType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public static ActionType getByVal(String val) {

		for(ActionType type : ActionType.values()){
            if(!TextUtils.isEmpty(type.getValue()) && type.getValue().equalsIgnoreCase(val)){
                return type;
            }
        }
		
		return null ;
	}
	
	
}
