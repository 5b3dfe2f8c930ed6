package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad list as served for an ADLIST provider: {"campaigns": [campaign, ...]}. Campaigns that
 * cannot be read are left out.
 */
public class AdList {
    private final List<AdModel> models = new ArrayList<AdModel>();

    public static AdList fromJson(JSONObject json) {
        AdList list = new AdList();
        JSONArray campaigns = json.optJSONArray("campaigns");
        if (campaigns != null) {
            for (int i = 0; i < campaigns.length(); i++) {
                AdModel model = AdModel.fromJson(campaigns.optJSONObject(i));
                if (model != null) {
                    list.models.add(model);
                }
            }
        }
        return list;
    }

    public List<AdModel> getModels() {
        return models;
    }
}
