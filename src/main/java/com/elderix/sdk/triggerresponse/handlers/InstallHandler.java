package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;

import com.elderix.sdk.util.Utils;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerContext;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallHandler extends TriggerResponse {

    public InstallHandler()
    {
        super();
    }

    public InstallHandler(Parcel in)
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

    @Override
    public boolean parse(JSONObject params) throws JSONException
    {
        boolean bRet = super.parse(params);
        if(!bRet)
        {
            return false;
        }

        if(params.has("value"))
        {
            // getString throws JSONException if "value" is present but cannot be read as a string.
            value = params.getString("value");

            if(!Utils.isEmpty(value))
            {
                httpLink = (value.indexOf("http://") != -1 || value.indexOf("https://") != -1);
            }
        }

        return true;
    }

    @Override
    public void execute(TriggerContext handler)
    {
        if(httpLink)
        {
            openUrl(
                shouldRedirect(),
                handler.getContext(),
                handler.getConfig(),
                value,
                handler.getCallback());
        }
        else
        {
            openUrl(
                shouldRedirect(),
                handler.getContext(),
                handler.getConfig(),
                String.format("market://details?id=%s", value),
                handler.getCallback());
        }

        // finish runs after either branch, once openUrl has returned.
        handler.finish();
    }

    /**
     * Defaults to false, so a missing or empty value, or any value without an http or https
     * scheme, takes the store branch.
     */
    private boolean httpLink = false;

    public static final Creator<InstallHandler> CREATOR = new Creator<InstallHandler>(){
        @Override
        public InstallHandler createFromParcel(Parcel in)
        {
            return new InstallHandler(in);
        }

        @Override
        public InstallHandler[] newArray(int size)
        {
            return new InstallHandler[size];
        }
    };
}
