/*
 * Reports a list of third-party tracking URLs, with optional "posts" data, through
 * TrackingReporter when executed. parse reads the URL list from "value", the posts array, and a
 * list of long offsets under "offset". getValues and getValueString expose the URLs, and the
 * Parcel constructor, writeToParcel and CREATOR move instances as Parcelables.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;

import com.elderix.sdk.util.Utils;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TrackingReporter;
import com.elderix.sdk.triggerresponse.TriggerContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyTrackingHanlder extends TriggerResponse {

    @Override
    public boolean parse(JSONObject data) throws JSONException
    {
        // If the superclass rejects the JSON, none of the keys below are read.
        boolean bRet = super.parse(data);
        if(!bRet)
        {
            return false;
        }

        if(data.has("value"))
        {
            values = Utils.getStringArray(data, "value");
        }

        if(data.has("posts"))
        {
            posts = data.getJSONArray("posts");
        }

        // Runs even when "offset" is absent; in that case offsets becomes an empty array, not
        // null. The key is read from json.
        offsets = parseLongArray(json, "offset");

        return true;
    }

    @Override
    public String getValueString()
    {
        // Gives "[a, b]" for two URLs, and "null" when values was never set.
        return Arrays.toString(values);
    }

    @Override
    public String[] getValues()
    {
        return values;
    }

    @Override
    public void execute(TriggerContext handler)
    {
        // The URLs and posts go to TrackingReporter unchanged. Nothing here checks the context for
        // null.
        TrackingReporter.report(handler, values, posts);
    }

    private Map<Long, List<String>> trackingEvents = null;

    public ThirdPartyTrackingHanlder()
    {
        super();
    }

    public ThirdPartyTrackingHanlder(Parcel in)
    {
        readFields(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        writeFields(out);
    }

    /**
     * Returns an empty array when the key is missing or does not hold an array, and never null.
     * getLong throws JSONException for an element it cannot read as a long, which aborts parse.
     * The array is filled from the last index down, but each slot gets its own element, so order
     * is kept: [5, 10] gives {5, 10}.
     */
    private long[] parseLongArray(JSONObject json, String key) throws JSONException {
        long[] longs;
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            longs = new long[array.length()];

            for(int index = array.length() - 1; index >= 0; --index) {
                longs[index] = array.getLong(index);
            }
        } else {
            longs = new long[0];
        }

        return longs;
    }

    public static final Creator<ThirdPartyTrackingHanlder> CREATOR = new Creator<ThirdPartyTrackingHanlder>(){
        @Override
        public ThirdPartyTrackingHanlder createFromParcel(Parcel in)
        {
            return new ThirdPartyTrackingHanlder(in);
        }

        @Override
        public ThirdPartyTrackingHanlder[] newArray(int size)
        {
            return new ThirdPartyTrackingHanlder[size];
        }
    };
}
