package com.elderix.sdk.model;

/**
 * Billing mode of a campaign, read from the campaign's "mode" field. CPD and CPH campaigns are
 * booked by day or hour; every other campaign is CPM and is served by impression.
 */
public enum CampaignMode {
    CPM,
    CPD,
    CPH;

    /**
     * Unknown or missing names give CPM.
     */
    public static CampaignMode fromName(String name) {
        for (CampaignMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return CPM;
    }
}
