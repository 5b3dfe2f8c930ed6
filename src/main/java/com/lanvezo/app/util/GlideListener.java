/*
 * Passes Glide request outcomes to an optional ImageCallback. A failed load calls onFailed and a
 * finished load calls onReady; while no callback is set, nothing happens.
 */
package com.lanvezo.app.util;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class GlideListener implements RequestListener {
	private ImageCallback callback = null;

	GlideListener() {

	}

	public final void setCallback(ImageCallback callback) {
		this.callback = callback;
	}

	@Override
	public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
		if (callback != null) {
			callback.onFailed();
		}

		// Returning false leaves Glide to do its usual handling, such as showing the error
		// drawable or setting the loaded image on the target.
		return false;
	}

	@Override
	public final boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
		if (callback != null) {
			callback.onReady();
		}

		return false;
	}
}
