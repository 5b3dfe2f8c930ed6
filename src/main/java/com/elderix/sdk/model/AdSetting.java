package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's placement hierarchy: {"placements": [placement, ...]}; a placement group lists its
 * members in "children" (placement objects, nested the same way). All levels are kept in one list.
 */
public class AdSetting {
    private final List<Placement> placements = new ArrayList<Placement>();

    public static AdSetting fromJson(JSONObject json) {
        AdSetting setting = new AdSetting();
        setting.add(json.optJSONArray("placements"));
        return setting;
    }

    private void add(JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            if (p != null) {
                placements.add(Placement.fromJson(p));
                add(p.optJSONArray("children"));
            }
        }
    }

    public List<Placement> getPlacements() {
        return placements;
    }

    /**
     * By name; null when unknown.
     */
    public Placement findPlacement(String name) {
        for (Placement p : placements) {
            if (p.getName() != null && p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
