/*
 * An image button that swaps between a muted and an unmuted speaker image, loaded from
 * AssetProvider by file name.
 */
package com.elderix.sdk.ui.view.controls;

import android.content.Context;
import android.widget.ImageView;

import com.elderix.sdk.manager.AssetProvider;

/**
 * Speaker button that draws its own muted or unmuted image.
 */
public class SpeakerView extends ImageView {

    public SpeakerView(Context context) {
        super(context);
        // FIT_XY stretches each image to the view's bounds.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void showMuted() {
        setImageDrawable(AssetProvider.getInstance(getContext()).getDrawable("stream_audio_off.png"));
    }

    public void showUnmuted() {
        setImageDrawable(AssetProvider.getInstance(getContext()).getDrawable("stream_audio_on.png"));
    }
}
