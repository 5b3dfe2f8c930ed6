/*
 * Turns a JSON trigger response into an optional URL open plus tracking reports. parse reads the
 * nested "value" object for the URL, the tracking URLs and an open flag, and reads the top-level
 * "posts" array. execute then opens the URL when the flag allows and hands the tracking URLs and
 * posts to TrackingReporter. Instances are passed around as Parcelables through CREATOR, the
 * Parcel constructor and writeToParcel.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;

import com.elderix.sdk.util.Utils;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TrackingReporter;
import com.elderix.sdk.triggerresponse.TriggerContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHandler extends TriggerResponse {

    public CustomHandler()
    {
        super();
    }

    /**
     * Rebuilds an instance from a Parcel and pairs with writeToParcel, so readFields must read
     * back what writeFields wrote, in the same order.
     */
    public CustomHandler(Parcel in)
    {
        super();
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

    @Override
    public boolean parse(JSONObject data) throws JSONException
    {
        // The superclass decides first; if it rejects the JSON, nothing below runs and every field
        // keeps its default.
        boolean bRet = super.parse(data);
        if(!bRet)
        {
            return false;
        }

        // getJSONObject throws JSONException when "value" is present but not an object, and that
        // reaches the caller. Inner keys are optional: {"value":{"data":"u"}} sets dataUrl to "u",
        // leaves trackingUrls null and keeps shouldOpen true.
        if(data.has("value"))
        {
            valueObject = data.getJSONObject("value");

            if(valueObject.has("data"))
            {
                dataUrl = valueObject.getString("data");
            }

            if(valueObject.has("tracking"))
            {
                trackingUrls = Utils.getStringArray(valueObject, "tracking");
            }

            if(valueObject.has("should_open"))
            {
                shouldOpen = valueObject.getBoolean("should_open");
            }
        }

        if(data.has("posts"))
        {
            posts = data.getJSONArray("posts");
        }

        return true;
    }

    @Override
    public void execute(TriggerContext handler)
    {
        // A null context makes execute a no-op, so neither the open nor the tracking report
        // happens.
        if(handler == null)
        {
            return;
        }

        if(shouldOpen)
        {
            openUrl(
                shouldRedirect(),
                handler.getContext(),
                handler.getConfig(),
                dataUrl,
                handler.getCallback());
        }

        // Tracking is reported whether or not the URL was opened, including when should_open was
        // false.
        TrackingReporter.report(handler, trackingUrls, posts);
    }

    @Override
    public String getData()
    {
        // Never returns null: an absent "data" key yields an empty string.
        return dataUrl != null ? dataUrl : "";
    }

    private JSONObject valueObject = null;
    private String dataUrl = null;
    private String[] trackingUrls = null;
    /**
     * Defaults to true, so a response without "should_open" opens dataUrl.
     */
    private boolean shouldOpen = true;

    public static final Creator<CustomHandler> CREATOR = new Creator<CustomHandler>(){
        @Override
        public CustomHandler createFromParcel(Parcel in)
        {
            return new CustomHandler(in);
        }

        @Override
        public CustomHandler[] newArray(int size)
        {
            return new CustomHandler[size];
        }
    };
}
