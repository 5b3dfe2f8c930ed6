package io.cynoto.ui.activity.appinfo;

/**
 * Follows a ViewFlow, receiving its scroll offsets as well as its view-switch events.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Called when the ViewFlow scrolls.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);

    /**
     * Set the current ViewFlow.
     */
    public void setViewFlow(ViewFlow view);

}
