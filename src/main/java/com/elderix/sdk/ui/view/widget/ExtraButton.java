package com.elderix.sdk.ui.view.widget;

import android.content.Context;
import android.widget.ImageButton;

/**
 * Optional extra action button on a video card, hidden on small cards.
 */
public class ExtraButton extends ImageButton {

    public ExtraButton(Context context) {
        super(context);
    }
}
