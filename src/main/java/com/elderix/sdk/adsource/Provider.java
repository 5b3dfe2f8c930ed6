/*
 * Parses one provider entry from JSON; each of the six fields is required, and any missing or
 * mistyped one makes fromJson log the error and return null.
 */
package com.elderix.sdk.adsource;

import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class Provider {
	public int providerId;
	public String url;
	public long updatedTime;
	public String type;
	public String name;
	public JSONObject props;

	public static Provider fromJson(JSONObject json) {
		Provider provider = null;
		try {
			provider = new Provider();
			provider.providerId = json.getInt("provider_id");
			provider.url = json.getString("url");
			provider.updatedTime = json.getLong("updated_time");
			provider.type = json.getString("type");
			provider.name = json.getString("name");
			provider.props = json.getJSONObject("props");

			// provider_id and name are written into props too, so props alone also carries the id
			// and name.
			provider.props.put("provider_id", provider.providerId);
			provider.props.put("name", provider.name);
			
		} catch (Exception e) {
			Logger.error(e);
			provider = null;
		}
		return provider;
	}
	
	/**
	 * Private, so instances come only from fromJson.
	 */
	private Provider(){}
}
