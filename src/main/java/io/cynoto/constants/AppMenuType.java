/*
 * Menu sections, each carrying the lowercase string key from getValue, e.g. USERINFO gives
 * "user_info".
 */
package io.cynoto.constants;

public enum AppMenuType {

	HOME("home"),
	
	NETWORK("network"),
	
	USERINFO("user_info"),
	
	VIDEO("video"),
	
	FACTORY("factory"),
	
	GAME("game"),
	
	SCORE("score");
	
	private String value;

    private AppMenuType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
}
