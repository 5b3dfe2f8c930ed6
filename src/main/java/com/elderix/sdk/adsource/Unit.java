/*
 * Parses one ad unit from JSON and keeps the source object in json alongside the four required
 * fields; a missing or mistyped field logs the error and returns null.
 */
package com.elderix.sdk.adsource;

import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Unit {
	public int providerId;
	public int unitId;
	public JSONArray weights;
	public JSONObject props;
	public JSONObject json;

	public static Unit fromJson(JSONObject json) {
		Unit unit = null;
		try {
			unit = new Unit();
			// The whole source object is kept, so fields beyond the four parsed ones stay
			// reachable.
			unit.json = json;
			unit.providerId = json.getInt("provider_id");
			unit.unitId = json.getInt("unit_id");
			unit.weights = json.getJSONArray("weights");
			unit.props = json.getJSONObject("props");
			
		} catch (Exception e) {
			Logger.error(e);
			unit = null;
		}
		return unit;
	}
}
