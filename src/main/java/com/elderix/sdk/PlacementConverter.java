/*
 * Supplies a StreamHelper with the placements, serving range, serving frequency and request info
 * for one tag, all read from SdkFacade during construction. Only getRequestInfo depends on the
 * validity check; the other getters return the stored values as they are.
 */
package com.elderix.sdk;

import android.content.Context;

import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.StreamHelper;

import java.util.Arrays;

public class PlacementConverter implements StreamHelper.IStreamPlacementConverter {

    private Context     context                 = null;
    private String      tag                     = null;
    private String[]    placements              = null;
    private boolean     valid                   = false;
    /**
     * These are defaults. The constructor replaces the range when SdkFacade returns one, and it
     * always replaces the frequency.
     */
    private int         servingFrequency        = 7;
    private int         minimumServingPosition  = 99999;
    private int         maximumServingPosition  = 1000000;

    public PlacementConverter(Context context, String tag) {

        this.context    = context;
        this.tag        = tag;
        this.placements = SdkFacade.getPlacements(context, tag);

        int [] positions = SdkFacade.getStreamPositionRange(context, tag);

        // Expects at least two entries, with the minimum first and the maximum second.
        if (positions != null) {
            this.minimumServingPosition = positions[0];
            this.maximumServingPosition = positions[1];
        }

        this.servingFrequency = SdkFacade.getServingFrequency(context, tag);

        // The converter is invalid when the context, tag or placements are missing or no range
        // came back, even though the frequency was still read.
        this.valid = !(this.context == null || this.tag == null || this.placements == null || positions == null);
    }

    @Override
    public RequestInfo getRequestInfo(int position) {
        // Returns null for an invalid converter, so no request is built from the default range.
        return valid ? SdkFacade.buildRequestInfo(context, tag, position) : null;
    }

    @Override
    public String createHelperKey() {
        // Joins the tag and the current milliseconds: tag feed at 1234 ms gives feed_1234. Two
        // calls within the same millisecond give the same key.
        return this.tag + "_" + System.currentTimeMillis();
    }

    @Override
    public int getServingFrequency() {
        return this.servingFrequency;
    }

    @Override
    public int getStreamMinimumServingPosition() {
        return this.minimumServingPosition;
    }

    @Override
    public int getStreamMaximumServingPosition() {
        return this.maximumServingPosition;
    }

    @Override
    public String[] getAllPlacements() {
        return this.placements;
    }

    @Override
    public String toString() {

        // Produces, for example, tag[feed]min[3]max[50]freq[7]placements[a, b]; the placements
        // part is left out when the array is null.
        StringBuilder sb = new StringBuilder();

        sb.append("tag[").append(this.tag).append("]");
        sb.append("min[").append(this.minimumServingPosition).append("]");
        sb.append("max[").append(this.maximumServingPosition).append("]");
        sb.append("freq[").append(this.servingFrequency).append("]");

        if (this.placements != null) {
            sb.append("placements").append(Arrays.toString(this.placements));
        }

        return sb.toString();
    }
}
