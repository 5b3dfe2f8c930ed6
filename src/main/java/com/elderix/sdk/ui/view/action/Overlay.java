package com.elderix.sdk.ui.view.action;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Translucent black layer laid over a card while it is pressed or paused.
 */
public class Overlay extends View {

    public Overlay(Context context) {
        super(context);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
        setVisibility(View.GONE);
    }
}
