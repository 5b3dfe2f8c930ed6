/*
 * Callback that receives the ImageView whose image has finished loading.
 */
package io.cynoto.ui.activity.appinfo;

import android.widget.ImageView;

public interface OnImageLoadedListener {
	public void onImageLoaded(ImageView imgView);
}
