package com.elderix.sdk.ui.view.card;

/**
 * A view built for one view state that can be scaled when the card changes size.
 */
public interface Resizable {

    public enum ViewState {
        NORMAL,
        FULL_SCREEN;
    }

    ViewState getState();

    void resize(double xR, double yR);
}
