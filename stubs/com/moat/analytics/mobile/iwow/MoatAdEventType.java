// Stand-in for the Moat viewability-measurement SDK (com.moat.analytics.mobile.iwow), which no
// public registry serves. It measures nothing; it only holds what MoatAdTracker uses.
package com.moat.analytics.mobile.iwow;

public enum MoatAdEventType {
    AD_EVT_START,
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_PAUSED,
    AD_EVT_PLAYING,
    AD_EVT_VOLUME_CHANGE;
}
