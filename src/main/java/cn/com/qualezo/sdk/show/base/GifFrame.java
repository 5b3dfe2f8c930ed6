package cn.com.qualezo.sdk.show.base;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame: the part of the logical screen it changes, where that part sits, and how
 * long it stays, in milliseconds.
 */
public class GifFrame {
	private final Bitmap image;
	private final int offsetX;
	private final int offsetY;
	private final int delay;

	GifFrame(Bitmap image, int offsetX, int offsetY, int delay) {
		this.image = image;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.delay = delay;
	}

	public Bitmap getImage() {
		return image;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getDelay() {
		return delay;
	}
}
