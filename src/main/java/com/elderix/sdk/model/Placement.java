package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement (or placement group) of the SDK settings:
 * {"id", "name", "content_id", "slot_code", "group", "groups": [...], "type": "STREAM" | ...,
 * "no_wait", "ad_key", "children": [placement objects, for a group], "config": {...}}.
 */
public class Placement {
    private String id;
    private String name;
    private String contentId;
    private String slotCode;
    private String group;
    private List<String> groups = new ArrayList<String>();
    private ContentType contentType;
    private boolean noWait;
    private String adKey;
    private List<String> placements = new ArrayList<String>();
    private JSONObject config;

    public static Placement fromJson(JSONObject json) {
        Placement p = new Placement();
        p.id = json.optString("id", null);
        p.name = json.optString("name", p.id);
        p.contentId = json.optString("content_id", null);
        p.slotCode = json.optString("slot_code", null);
        p.group = json.optString("group", null);
        p.groups = strings(json.optJSONArray("groups"));
        p.contentType = ContentType.fromName(json.optString("type", null));
        p.noWait = json.optBoolean("no_wait", false);
        p.adKey = json.optString("ad_key", null);
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                if (child != null) {
                    p.placements.add(child.optString("name", child.optString("id", null)));
                }
            }
        }
        p.config = json.optJSONObject("config");
        return p;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSlotCode() {
        return slotCode;
    }

    /**
     * The placement group this placement is fetched with.
     */
    public String getGroup() {
        return group;
    }

    public List<String> getGroups() {
        return groups;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Serve from cache at once rather than wait for a fresh load.
     */
    public boolean isNoWait() {
        return noWait;
    }

    public String getAdKey() {
        return adKey;
    }

    /**
     * For a placement group: whether it holds the named placement.
     */
    public boolean contains(String placementName) {
        return placements.contains(placementName);
    }

    /**
     * Null when the placement has no "config".
     */
    public JSONObject getConfig() {
        return config;
    }
}
