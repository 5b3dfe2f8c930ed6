/*
 * Runs the camera preview while the screen is in the foreground: onResume opens the camera and
 * onPause releases it, and the preview surface is attached in onResume or in surfaceCreated,
 * whichever finds both the camera and the surface ready. Preview frames are decoded one by one
 * until one holds a code; then mHandled stops further decoding and open() acts on the text and
 * ends the screen. The album button takes a second path through onActivityResult and decode(),
 * which reads the picture's pixels instead of a camera frame.
 */
package io.cynoto.ui.activity.decode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.base.ScanBaseActivity;

/**
 * 类描述: 扫一扫
 * Reads a QR code from the camera's preview frames (or from a picture the user picks with the
 * title's right button) and opens what it holds: a web address in WebviewActivity, any other
 * text as a toast.
 */
public class MipcaActivityCapture extends ScanBaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private static final int REQUEST_CODE_PICK = 1;

	private Camera mCamera;
	private SurfaceView mPreview;
	/**
	 * Set once a frame decodes, so frames still queued before the camera closes are ignored; the
	 * shown code never resets it.
	 */
	private boolean mHandled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");
		findViewById(zentaria.hi.wifi.R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView album = new TextView(this);
		album.setText("相册");
		album.setPadding(24, 0, 24, 0);
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, REQUEST_CODE_PICK);
			}
		});
		((LinearLayout) findViewById(zentaria.hi.wifi.R.id.layout_title_right)).addView(album);
		mPreview = new SurfaceView(this);
		mPreview.getHolder().addCallback(this);
		addViewToBody(mPreview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() returns null when there is no back-facing camera; the resulting
			// exception is caught below, which releases the camera and shows a toast.
			mCamera = Camera.open();
			mCamera.setPreviewCallback(this);
			// On the first resume the surface may not exist yet; surfaceCreated attaches it when
			// it appears.
			if (mPreview.getHolder().getSurface() != null && mPreview.getHolder().getSurface().isValid()) {
				mCamera.setPreviewDisplay(mPreview.getHolder());
			}
			mCamera.startPreview();
		} catch (Exception e) {
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released before the activity pauses, so it is not held while the screen is
		// in the background.
		closeCamera();
		super.onPause();
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared first so no frame is delivered to a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				// Covers the case where onResume opened the camera before the surface existed.
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			logException(e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * A preview frame (NV21: the luminance plane first); the first frame that holds a code ends the
	 * scan.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mHandled || data == null) {
			return;
		}
		// The crop spans the whole frame, and false means the image is not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			LuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			// decode throws when the frame holds no code, which lands in the empty catch below.
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			mHandled = true;
			closeCamera();
			// The camera is closed before open() because open() may finish the activity.
			open(result.getText());
		} catch (Exception e) {
			// no code in this frame: wait for the next one
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			open(decode(data.getData()));
		}
	}

	private void open(String text) {
		// Empty or null text keeps the screen open so the user can try again; every other case
		// finishes it.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			return;
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, WebviewActivity.class);
			intent.putExtra("url", text);
			startActivity(intent);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/**
	 * 解析图片中的二维码，失败时返回null
	 */
	private String decode(Uri uri) {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// One int per pixel, e.g. a 1000 by 1000 picture needs a million ints; running out of
			// memory is caught below and gives null.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// Builds the ZXing source from the bitmap's ARGB pixels, where the camera path used
			// the NV21 luminance plane.
			LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}
}
