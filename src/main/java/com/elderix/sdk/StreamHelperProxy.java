/*
 * Defers creating a StreamHelper for one placement until first use, then forwards auto-repeat and
 * every getAdView overload to it. getStreamHelper builds the helper once with the held context and
 * placement, attaches the ad listener and caches it, so all later calls share that instance.
 */
package com.elderix.sdk;

import android.content.Context;
import android.view.View;

import com.torrobex.sdk.StreamHelper;

public class StreamHelperProxy {

	private Context context = null;
	
	private String placement = null;
	
	private StreamHelper streamHelper = null;
	
	private StreamHelper.ADListener adListener = null;
	
	private StreamHelper.StreamHelperListener streamListener = null;
	
	public StreamHelperProxy(final Context context, final String placement, final StreamHelper.ADListener adListener) {
		this.context = context;
		this.placement = placement;
		this.adListener = adListener;
	}
	
	public StreamHelper getStreamHelper() {
		if (streamHelper == null) {
			streamHelper = new StreamHelper(context, placement);
			streamHelper.setListener(adListener);
			
			// A stream listener is attached as well if the field is non-null when the helper is
			// built.
			if (streamListener != null) {
				streamHelper.setListener(streamListener);
			}
		}
		
		return streamHelper;
	}
	
	public void setVideoAutoRepeat(boolean v) {
        getStreamHelper().setIsVideoAutoRepeat(v);
    }

    public View getAdView(final int position) {
        return getStreamHelper().getAD(position);
    }

    /**
     * The overloads differ only in which getAD variant they reach; timeout and attachOnTop pass
     * through unchanged.
     */
    public View getAdView(final int contentLength, final int position) {

        return getStreamHelper().getAD(contentLength, position);
    }

    public View getAdView(final int position, final boolean attachOnTop) {

        return getStreamHelper().getAD(position, attachOnTop);
    }

    public View getAdView(final int position, final boolean attachOnTop, final long timeout) {

        return getStreamHelper().getAD(position, attachOnTop, timeout);
    }

    public View getAdView(final int position, final long timeout) {

        return getStreamHelper().getAD(position, timeout);
    }

    public View getAdView(final int contentLength, final int position, final long timeout) {

        return getStreamHelper().getAD(contentLength, position, timeout);
    }
}
