/*
 * Describes what a tapped item should do, with its type, URI, params and item id, read from a JSON
 * action object or given as strings. go() hands the action to its ItemClickMonitor, which decides
 * how to carry it out.
 */
package io.cynoto.ui.view;

import android.text.TextUtils;

import io.cynoto.utils.JSONUtils;

import org.json.JSONObject;

public class ClickAction {

    private final String mType;
    private final String mUri;
    private final Object mParams;
    private final String itemId;
    private final ItemClickMonitor clickMonitor;

    public ClickAction(String itemid, JSONObject action, ItemClickMonitor clickmonitor) {
        itemId = itemid;
        mType = JSONUtils.getString(action, "type");
        mUri = JSONUtils.getString(action, "uri");
        mParams = JSONUtils.get(action, "params");
        clickMonitor = clickmonitor;
    }

    public ClickAction(String itemid, String type, String uri, String params, ItemClickMonitor clickmonitor) {
        itemId = itemid;
        mType = type;
        mUri = uri;
        mParams = params;
        clickMonitor = clickmonitor;
    }

    /**
     * True when the type is null or empty, whatever the URI or params hold.
     */
    public boolean isNullAction() {
        return TextUtils.isEmpty(mType);
    }

    /**
     * The monitor given at construction must be non-null, since it receives this action directly.
     */
    public void go() {
        clickMonitor.onClick(this);
    }

    public String getType() {
        return mType;
    }

    public String getUri() {
        return mUri;
    }

    public Object getParams() {
        return mParams;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        return "ClickAction [mType=" + mType + ", mUri=" + mUri + ", mParams=" + mParams + ", itemId=" + itemId
                + ", clickMonitor=" + clickMonitor + "]";
    }

}
