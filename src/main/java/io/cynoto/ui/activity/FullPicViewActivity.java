/*
 * Shows a full-size image from the "url" extra. While it downloads, a small preview from the
 * optional "small_image" extra is shown with a loading indicator. If the download succeeds, the
 * preview and indicator are hidden and the full image is shown. If it fails, only the indicator is
 * hidden. A touch listener on the full image adds pinch zoom and, once the image is enlarged,
 * one-finger drag by editing its image matrix. The listener's fields hold the gesture state
 * between events. A tap closes the screen only when the image is not zoomed in, because the
 * listener then returns false on touch down and on release and leaves the click to the view.
 */
package io.cynoto.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.view.GifView;
import io.cynoto.utils.ImageUtils;

public class FullPicViewActivity extends BaseActivity {

	private static final int FULL_SCREEN = 1000;
	/**
	 * The URL of the full-size image, read from the "url" extra.
	 */
	private String result;
	private String smallImage;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			result = intent.getStringExtra("url");
			// The preview is optional. Without the key, smallImage stays null.
			if(bundle.containsKey("small_image")){
				smallImage = (String) bundle.get("small_image");
			}
		}
		setContentView(R.layout.picview);

		final GifView gview = (GifView) findViewById(R.id.pic);
		// The full image stays hidden until its load completes, so the preview remains visible
		// underneath.
		gview.setVisibility(View.GONE);
		
		
		final GifView smallGView = (GifView) findViewById(R.id.small_pic);
		ImageUtils.displayImage(smallImage, smallGView);
		final View loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		ImageUtils.displayImage(result, gview, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// After a failure the small preview stays visible.
				gview.setVisibility(View.GONE);
				loadingView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Once the full image has loaded it replaces the preview.
				smallGView.setVisibility(View.GONE);
				loadingView.setVisibility(View.INVISIBLE);
				gview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		gview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FullPicViewActivity.this.finish();
			}
		});

		// The listener keeps gesture state across events. mode is the current gesture and rate is
		// the total scale factor applied so far. imageState records whether the image is currently
		// larger than its fitted size.
		gview.setOnTouchListener(new View.OnTouchListener() {

			private static final int MODE_NONE = 1;
			private static final int MODE_ZOOM = 2;
			private static final int MODE_DRAG = 3;
			// The total scale is clamped to 6 when the finger lifts, not while pinching.
			private static final float ZOOM_LIMIT = 6.0f;

			// mode starts at 0, which matches no mode, so ACTION_MOVE returns false until a pinch
			// or a drag sets a mode.
			private int mode = 0;

			private PointF centerPoint;

			private float originDistance;

			private PointF startPoint;

			private int imageState = 0;
			private int IMAGE_STATE_ZOOM_OUT = 1;

			// rate is the product of all incremental pinch factors, and 1 means the fitted size.
			private float rate = 1.0f;

			// The drag offsets are ints, so the float += truncates each step. Both reset to 0 when
			// a release finds rate below 1.
			private int deltaX = 0;
			private int deltaY = 0;

			@Override
			public boolean onTouch(View item, MotionEvent event) {
				// The view's current matrix is edited in place and set back, so each step builds
				// on the last transform.
				Matrix matrix = gview.getImageMatrix();
				float currentDistance;
				float currentRate;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Consuming the down event only when zoomed means a zoomed image can be
					// dragged, but it can no longer be closed by a tap.
					if (event.getPointerCount() == 1) {
						if (imageState == IMAGE_STATE_ZOOM_OUT) {
							// 放大过的图片支持拖动事件
							mode = MODE_DRAG;
							startPoint = new PointF(event.getX(), event.getY());
							return true;
						} else {
							// 没有放大过的图片则采用默认的图片处理方法
							return false;
						}
					}
					break;
				// A second finger sets the pinch baseline: the midpoint is the zoom centre, and
				// the finger distance is the reference length.
				case MotionEvent.ACTION_POINTER_1_DOWN:
				case MotionEvent.ACTION_POINTER_2_DOWN:
					float x0 = event.getX(0);
					float y0 = event.getY(0);
					float x1 = event.getX(1);
					float y1 = event.getY(1);
					centerPoint = new PointF((x0 + x1) / 2, (y0 + y1) / 2);
					originDistance = (float) Math.sqrt(Math.pow(Math.abs(x1
							- x0), 2)
							+ Math.pow(Math.abs(y1 - y0), 2));
					mode = MODE_ZOOM;
					return true;
				case MotionEvent.ACTION_MOVE:
					switch (mode) {
					case MODE_NONE:
						break;
					case MODE_ZOOM:
						try {
							currentDistance = getDistance(event.getX(0),
									event.getY(0), event.getX(1), event.getY(1));
							// Each move scales by the relative change in finger distance since the
							// last move. Going from 100 to 120 gives a factor of 1.2, and going
							// from 100 to 80 gives 0.8.
							currentRate = Math.abs(currentDistance
									- originDistance) / (originDistance * 1.0f);
							if (currentDistance > originDistance) {
								// 放大
								currentRate = 1 + currentRate;
							} else {
								// 缩小
								currentRate = 1 - currentRate;
							}
							// The baseline is updated after each step, so the factors stay
							// incremental and rate multiplies them together.
							originDistance = currentDistance;
							rate = rate * currentRate;
							gview.invalidate();
							matrix.postScale(currentRate, currentRate,
									centerPoint.x, centerPoint.y);
							gview.setScaleType(ImageView.ScaleType.MATRIX);
							gview.setImageMatrix(matrix);
							// A total scale above 1 marks the image as enlarged, which enables
							// dragging on the next single-finger down.
							if (rate > 1.0f) {
								imageState = IMAGE_STATE_ZOOM_OUT;
							} else {
								imageState = 0;
							}

						} catch (Exception e) {
							// If an exception occurs here, for example reading pointer index 1
							// when fewer than two pointers are down, it is only printed, and the
							// move is still consumed.
							e.printStackTrace();
						}

						return true;
					case MODE_DRAG:

						currentDistance = getDistance(event.getX(),
								event.getY(), startPoint.x, startPoint.y);

						// Moves of 10 pixels or less are ignored as jitter. startPoint is reset
						// after each applied step, so every translation is relative to the last
						// one.
						if (currentDistance > 10.0f) {
							gview.invalidate();
							float deltaMoveX = 0;
							float deltaMoveY = 0;
							
							deltaMoveX = event.getX() - startPoint.x;
							deltaMoveY = event.getY() - startPoint.y;
							matrix.postTranslate(deltaMoveX, deltaMoveY);
							deltaX += deltaMoveX;
							deltaY += deltaMoveY;
							startPoint = new PointF(event.getX(),
									event.getY());
							gview.setImageMatrix(matrix);
						}
						return true;
					}
					return false;
				case MotionEvent.ACTION_POINTER_1_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
					// Lifting either pinch finger ends the gesture. Later moves do nothing until a
					// new down event sets a mode again.
					mode = MODE_NONE;
					originDistance = 0;
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A release after shrinking below the fitted size resets the offsets and the
					// rate and falls back to FIT_CENTER, so the image snaps back to its fitted
					// size.
					if (rate < 1.0f) {
						gview.invalidate();
						matrix.setTranslate(0, 0);
						matrix.setScale(1f, 1f);
						deltaX = 0;
						deltaY = 0;
						gview.setScaleType(ImageView.ScaleType.FIT_CENTER);
						rate = 1.0f;
						return true;
					}
					if (rate > ZOOM_LIMIT) {
						gview.invalidate();
						// A total of 8 gives a factor of 6 / 8 = 0.75, which is applied about the
						// last pinch centre to bring the total back to 6.
						currentRate = ZOOM_LIMIT / rate;
						rate = ZOOM_LIMIT;
						matrix.postScale(currentRate, currentRate,
								centerPoint.x, centerPoint.y);
						gview.setImageMatrix(matrix);
					}
					// A zoomed image keeps its state and consumes the release. Otherwise the state
					// is cleared and false is returned, so the view can treat the gesture as a
					// click.
					if (imageState == IMAGE_STATE_ZOOM_OUT)
						return true;
					mode = MODE_NONE;
					centerPoint = null;
					originDistance = 0;
					startPoint = null;
					return false;
				}
				return false;
			}

			@SuppressWarnings("unused")
			private String getMotionEvent(int action) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					return "ACTION_DOWN";
				case MotionEvent.ACTION_CANCEL:
					return "MotionEvent.ACTION_CANCEL";
				case MotionEvent.ACTION_UP:
					return "MotionEvent.ACTION_UP";
				case MotionEvent.ACTION_MOVE:
					return "ACTION_MOVE";
				case MotionEvent.ACTION_POINTER_1_DOWN:
					return "ACTION_POINTER_DOWN";
				case MotionEvent.ACTION_POINTER_1_UP:
					return "ACTION_POINTER_UP";
				case MotionEvent.ACTION_POINTER_2_DOWN:
					return "ACTION_POINTER_2_DOWN";
				case MotionEvent.ACTION_POINTER_2_UP:
					return "ACTION_POINTER_2_UP";
				default:
					return String.valueOf(action);
				}
			}

			// The straight-line distance between two points, used for both the pinch length and
			// the drag threshold.
			private float getDistance(float x0, float y0, float x1, float y1) {
				return (float) Math.sqrt(Math.pow(Math.abs(x1 - x0), 2)
						+ Math.pow(Math.abs(y1 - y0), 2));
			}
		});
	}
}
