/*
 * Opens the URL given as the "value" string of the trigger JSON, then finishes the trigger
 * context. Parsing defers to the superclass first and stops if it rejects the data.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectHandler extends TriggerResponse {

    public RedirectHandler()
    {
        super();
    }

    /**
     * Pairs with writeToParcel, so readFields must read the fields in the order writeFields wrote
     * them.
     */
    public RedirectHandler(Parcel in)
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
    public boolean parse(JSONObject data) throws JSONException
    {
        boolean bRet = super.parse(data);
        if(!bRet)
        {
            return false;
        }

        if(data.has("value"))
        {
            // optString returns a string form of whatever is stored, so a non-string value does
            // not throw here. A missing key leaves value untouched.
            value = data.optString("value");
        }

        return true;
    }

    @Override
    public void execute(TriggerContext handler)
    {
        // shouldRedirect comes from the superclass and is passed straight to openUrl, together
        // with the context's config and callback.
        openUrl(shouldRedirect(), handler.getContext(), handler.getConfig(), value, handler.getCallback());

        // finish is called as soon as openUrl returns, without checking whether the open
        // succeeded.
        handler.finish();
    }

    public static final Creator<RedirectHandler> CREATOR = new Creator<RedirectHandler>(){
        @Override
        public RedirectHandler createFromParcel(Parcel in)
        {
            return new RedirectHandler(in);
        }

        @Override
        public RedirectHandler[] newArray(int size)
        {
            return new RedirectHandler[size];
        }
    };
}
