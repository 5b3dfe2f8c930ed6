package com.elderix.sdk.ui.view;

/**
 * How much of an ad view is on screen, as measured by the view monitor.
 */
public class ViewabilityInfo {

    /**
     * Visible share of the view, 0 to 100.
     */
    public int percentage = 0;

    public ViewabilityInfo(int percentage) {
        this.percentage = percentage;
    }
}
