/*
 * Displays the image at the "url" extra full screen in a GifView, and closes when the image is
 * tapped. After the bitmap loads, the view is resized so the image's longer side spans the screen.
 * A wide image takes the screen height, and a tall or square image takes the screen width. The
 * other side is scaled so the aspect ratio is kept.
 */
package io.cynoto.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.view.GifView;
import io.cynoto.utils.DisplayUtils;
import io.cynoto.utils.ImageUtils;

public class FirstVersionFullPicViewActivity extends BaseActivity {
	
	private static final int FULL_SCREEN = 1000;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = getIntent().getStringExtra("url");
		setContentView(R.layout.picview_first_version);
		
		final GifView gview = (GifView)findViewById(R.id.pic);
		ImageUtils.displayImage(result, gview, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Nothing is resized when no bitmap arrives, and the view keeps its layout size.
				if (loadedImage != null ) {
					int height = loadedImage.getHeight();
					int width = loadedImage.getWidth();
					ViewGroup.LayoutParams params = gview.getLayoutParams();
					// A view without layout params is left as it is.
					if (params != null) {
						// For a wide image, for example 800x400 on a 1920-pixel-high screen, the
						// width becomes 800 / 400 * 1920 = 3840 and the height becomes 1920. A
						// 400x800 image on a 1080-pixel-wide screen instead gets width 1080 and
						// height 2160.
						if (width > height) {
							params.width = (int)(width * 1.0f / height * DisplayUtils.getDeviceDisplay(FirstVersionFullPicViewActivity.this).getHeight());
							params.height = DisplayUtils.getDeviceDisplay(FirstVersionFullPicViewActivity.this).getHeight();
						} else {
							params.height = (int)(height * 1.0f / width * DisplayUtils.getDeviceDisplay(FirstVersionFullPicViewActivity.this).getWidth());
							params.width = DisplayUtils.getDeviceDisplay(FirstVersionFullPicViewActivity.this).getWidth();
						}
						// The params are set again and the view is invalidated so the new size is
						// laid out and drawn.
						gview.setLayoutParams(params);
						gview.invalidate();
					}
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		gview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FirstVersionFullPicViewActivity.this.finish();
			}
		});
	}
}
