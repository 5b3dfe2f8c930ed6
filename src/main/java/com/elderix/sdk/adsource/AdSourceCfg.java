/*
 * Builds an ad-source configuration from one JSON object. Providers are indexed by provider id and
 * units are grouped into per-provider lists, while the inventories array and the app object are
 * kept as given. A missing required key or a malformed array element makes fromJson log the
 * problem and the input text, then return null rather than a partial config.
 */
package com.elderix.sdk.adsource;

import android.util.SparseArray;

import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSourceCfg {
	public SparseArray<Provider> providers;
	public SparseArray<List<Unit>> units;
	public JSONArray inventories;
	public JSONObject app;
	public long updatedTime;

	public static AdSourceCfg fromJson(JSONObject json) {
		AdSourceCfg adSourceCfg = null;
		try {
			adSourceCfg = new AdSourceCfg();
			// The providers, units, inventories and app keys are all required; if one is absent,
			// getJSONArray or getJSONObject throws and the catch turns the result into null.
			JSONArray pnArray = json.getJSONArray("providers");
			JSONArray unArray = json.getJSONArray("units");
			adSourceCfg.inventories = json.getJSONArray("inventories");
			adSourceCfg.app = json.getJSONObject("app");

			adSourceCfg.providers = new SparseArray<Provider>();
			for (int i = 0; i < pnArray.length(); ++i) {
				JSONObject pnJson = pnArray.getJSONObject(i);
				Provider pn = Provider.fromJson(pnJson);
				if (pn != null) {
					// A provider that fails its own parsing is dropped on its own; a repeated
					// provider id overwrites the earlier entry in the SparseArray.
					adSourceCfg.providers.put(pn.providerId, pn);
				}
			}
			adSourceCfg.units = new SparseArray<List<Unit>>();
			for (int i = 0; i < unArray.length(); ++i) {
				JSONObject unJson = unArray.getJSONObject(i);
				Unit unit = Unit.fromJson(unJson);
				if (unit != null) {
					// A list is created on a provider id's first unit, so units keep their array
					// order, e.g. units for ids 7, 3, 7 give {7: [u1, u3], 3: [u2]}; a unit is
					// kept even when no provider has its id.
					if (adSourceCfg.units.get(unit.providerId) == null) {
						adSourceCfg.units.put(unit.providerId,
								new ArrayList<Unit>());
					}
					adSourceCfg.units.get(unit.providerId).add(unit);
				}
			}
			// updated_time is optional and falls back to 0.
			adSourceCfg.updatedTime = json.optLong("updated_time", 0);
		} catch (Exception e) {
			Logger.error(e);
			try {
				if(json != null){
					Logger.debug(json.toString());
				} else {
					Logger.debug("AdSourceCfg is null !");
				}
			} catch (Exception e2) {
				Logger.error(e2);
			}
			adSourceCfg = null;
		}
		return adSourceCfg;
	}
}
