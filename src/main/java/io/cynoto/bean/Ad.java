package io.cynoto.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A static ad (/ad_static/update "ad"), picked by its type.
 */
public class Ad {

	public enum Type {
		@SerializedName("splash")
		SPLASH,
		@SerializedName("banner")
		BANNER
	}

	private Type type;

	public Type getType() {
		return type;
	}
}
