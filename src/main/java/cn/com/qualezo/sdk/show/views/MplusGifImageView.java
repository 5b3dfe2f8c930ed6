/*
 * Plays an animated GIF inside an ImageView. setGifSource stops any earlier playback, reads the
 * whole stream into MplusGifEngine.decode, sizes an ARGB_4444 frameBitmap to the decoded GIF and
 * starts a java.util.Timer running GifRefreshTask. Messages posted to handler, whose callback is
 * this view, arrive in handleMessage. There each tick takes the engine's current frame, advances
 * the engine, draws the frame scaled and centred onto frameBitmap and displays it, slowing the
 * timer when a frame asks for a lower rate. stopGif cancels the timer and releases the engine.
 * Detaching also recycles the bitmap.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.qualezo.sdk.show.base.GifFrame;
import cn.com.qualezo.sdk.show.base.MplusGifEngine;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class MplusGifImageView extends ImageView implements Handler.Callback {
	private MplusGifEngine engine;
	private Bitmap frameBitmap;

	/**
	 * Used as a rate rather than a period: startTimer schedules every 1000 / value ms, so the
	 * initial 12 gives 83 ms. It is only ever lowered during playback, and stopGif resets it to
	 * 12.
	 */
	private float frameDelayMs = 12;

	/**
	 * When true, handleMessage leaves the timer period unchanged.
	 */
	private boolean fixedFrameRate = false;

	Handler handler;
	private Timer timer;

	public MplusGifImageView(Context context) {
		super(context);
		initHandler();
	}

	public MplusGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}

	public MplusGifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHandler();
	}

	/**
	 * Fits the GIF's logical size into frameBitmap with the aspect ratio kept and centred, then
	 * scales the frame's offset and size by the same factor. Example: bitmap 200x100 and GIF
	 * 100x100 give ratioBase 2 > ratioGif 1, so the area is 100x100 with a 50 px left margin. A
	 * frame at offset x 10 and width 50 then lands at left 60 with width 50.
	 */
	private void drawFrame(GifFrame frame) {
		if (frameBitmap != null && engine != null && frameBitmap.getWidth() > 0 && frameBitmap.getHeight() > 0
				&& engine.getWidth() > 0 && engine.getHeight() > 0) {
			Canvas canvas = new Canvas();
			// Canvas needs a mutable bitmap, so an immutable one is replaced by a mutable copy and
			// the original is recycled.
			if (!frameBitmap.isMutable()) {
				Bitmap src = frameBitmap;
				frameBitmap = frameBitmap.copy(Bitmap.Config.ARGB_4444, true);
				src.recycle();
			}
			canvas.setBitmap(frameBitmap);

			float ratioBase = frameBitmap.getWidth() * 1.0f / frameBitmap.getHeight();
			float ratioGif = engine.getWidth() * 1.0f / engine.getHeight();

			int baseTempWidth = frameBitmap.getWidth();
			int baseTempHeight = frameBitmap.getHeight();
			if (ratioBase > ratioGif) {
				baseTempHeight = frameBitmap.getHeight();
				baseTempWidth = Math.round(baseTempHeight * ratioGif);
			} else {
				baseTempWidth = frameBitmap.getWidth();
				baseTempHeight = Math.round(baseTempWidth / ratioGif);
			}

			int gLeft = (frameBitmap.getWidth() - baseTempWidth) / 2 + frame.getOffsetX() * baseTempWidth / engine.getWidth();
			int gTop = (frameBitmap.getHeight() - baseTempHeight) / 2 + frame.getOffsetY() * baseTempHeight / engine.getHeight();
			Rect srcRect = new Rect(0, 0, frame.getImage().getWidth(), frame.getImage().getHeight());
			Rect dstRect = new Rect(gLeft, gTop, gLeft + frame.getImage().getWidth() * baseTempWidth / engine.getWidth(), gTop
					+ frame.getImage().getHeight() * baseTempHeight / engine.getHeight());

			canvas.drawBitmap(frame.getImage(), srcRect, dstRect, null);

			canvas.save();
		}
	}

	private void initHandler() {
		handler = new Handler(this);
	}

	private void decodeStream(InputStream stream) {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			int bit = 0;
			// Reads byte by byte into memory, because decode needs the complete GIF as one array.
			while ((bit = stream.read()) != -1) {
				bos.write(bit);
			}
			engine = MplusGifEngine.decode(bos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even on error, so the caller's stream is always consumed and
			// closed.
			StreamUtil.closeOutput(bos);
			StreamUtil.closeInput(stream);
		}
	}

	private void startTimer() {
		// Falls back to a 100 ms period if the rate is 0. The first run is immediate (initial
		// delay 0).
		int delay = 100;
		if (frameDelayMs != 0) {
			delay = (int) (1000.0 / frameDelayMs);
		}

		timer = new Timer();
		timer.schedule(new GifRefreshTask(this), 0, delay);
	}

	private void updateFrameDelay() {
		if (engine != null && engine.getCurrentFrame() != null) {
			// A frame delay of at most 100 is raised to 100, which caps the rate at 10. Example:
			// delay 40 becomes 100, the rate is 10 < 12, so the period becomes 100 ms. Delay 200
			// gives a rate of 5 and a period of 200 ms.
			int maxFps = engine.getCurrentFrame().getDelay();
			if (maxFps <= 100) {
				maxFps = 100;
			}

			float delay = 1000f / maxFps;
			if (delay < frameDelayMs) {
				frameDelayMs = delay;
			}
		}
	}

	/**
	 * Starts from the view's hit rect, but once a GIF is decoded its own size wins. If either side
	 * is 0 the old bitmap is kept. Otherwise the old bitmap is recycled before the new one is
	 * made.
	 */
	private void allocateFrameBitmap() {
		try {
			Rect rect = new Rect();
			this.getHitRect(rect);

			int width = rect.width();
			int height = rect.height();
			if (engine != null) {
				width = engine.getWidth();
				height = engine.getHeight();
			}
			if (width > 0 && height > 0) {
				if (frameBitmap != null) {
					frameBitmap.recycle();
				}
				frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				StreamUtil.applyBitmap(this, frameBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止GIF播放，并释放占用的缓存
	 */
	public void stopGif() {
		if (timer != null) {
			handler.removeMessages(1);
			timer.cancel();
			frameDelayMs = 12;
		}

		if (engine != null) {
			engine.release();
			engine = null;
		}
	}

	/**
	 * 设置gif图片资源
	 * 
	 * @param stream
	 *            图片文件流
	 */
	public void setGifSource(InputStream stream) {
		try {
			if (stream != null) {
				// The order matters. stopGif clears the engine, so the first allocation uses the
				// view's size. The decode and delay update must come before the second allocation
				// and the timer, so both use the GIF's size and the first frame's rate.
				stopGif();
				allocateFrameBitmap();
				decodeStream(stream);
				updateFrameDelay();
				allocateFrameBitmap();
				startTimer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (engine != null) {
			try {
				GifFrame tempFrame = null;
				tempFrame = engine.getCurrentFrame();
				// The engine advances before the checks below, so a skipped or recycled frame
				// still moves playback on.
				engine.nextFrame();
				if (tempFrame != null && tempFrame.getImage() != null && !tempFrame.getImage().isRecycled()) {
					if (frameBitmap == null) {
						allocateFrameBitmap();
					}
					if (frameBitmap != null) {
						drawFrame(tempFrame);
						this.setImageBitmap(frameBitmap);
					}
					if (!fixedFrameRate) {
						int maxFps = tempFrame.getDelay();
						if (maxFps <= 100) {
							maxFps = 100;
						}
						float delay = 1000f / maxFps;
						// The timer is restarted only when the rate drops. Playback can therefore
						// slow down but never speed up again until stopGif resets the rate.
						if (delay < frameDelayMs) {
							frameDelayMs = delay;
							timer.cancel();
							startTimer();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopGif();
		// stopGif does not touch the bitmap, so it is recycled here. The ImageView is then cleared
		// so it never draws a recycled bitmap.
		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
		}
		this.setImageBitmap(null);
	}
}
