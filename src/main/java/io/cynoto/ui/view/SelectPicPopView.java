/*
 * An activity shown as a pop-up for choosing an avatar: take a photo, pick one, or cancel.
 * loadCameraPic, overridden from CommonActivity, sends the given image to a square crop.
 * handleResult receives the cropped file path, and uploadIcon sends it to the avatar upload API,
 * refreshing the user on success or passing the error message on.
 */
package io.cynoto.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.UploadResult;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.ui.activity.base.CommonActivity;

import java.io.File;
import java.util.HashMap;

public class SelectPicPopView extends CommonActivity implements View.OnClickListener {
	private final static String TAG = "SelectPicPopView";
	private static final int ICON_WIDTH = 200;
	private static final int SCALE_IMAGE_ACTIVITY_REQUEST_CODE = 1010;
	private LinearLayout popLayout;
	private Button btTakePhoto, btPickPhoto, btCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_select_pic);
		initView();
	}

	private void initView() {
		popLayout = (LinearLayout) findViewById(R.id.popLayout);
		btTakePhoto = (Button) this.findViewById(R.id.btTakePhoto);
		btPickPhoto = (Button) this.findViewById(R.id.btPickPhoto);
		btCancel = (Button) this.findViewById(R.id.btCancel);

		// popLayout is listened to but matches no case in onClick, so tapping it only consumes the
		// click.
		popLayout.setOnClickListener(this);
		btCancel.setOnClickListener(this);
		btPickPhoto.setOnClickListener(this);
		btTakePhoto.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent runs only for touches that no view consumed, such as taps outside
		// the buttons, which close the pop-up.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btTakePhoto:
			this.openCamera();
			break;
		case R.id.btPickPhoto:
			this.choosePicAction1();
			break;
		case R.id.btCancel:
			finish();
			break;
		}
	}

	@Override
	public void loadCameraPic(Uri uri) {
		Log.i(TAG, "拍照路径:" + uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Requests a 1:1 crop scaled to ICON_WIDTH square (200x200) and written as JPEG back to
		// the same uri, under request code SCALE_IMAGE_ACTIVITY_REQUEST_CODE.
		intent.setType("image/*").putExtra("crop", "true")
				.putExtra("aspectX", 1).putExtra("aspectY", 1)
				.putExtra("outputX", ICON_WIDTH)
				.putExtra("outputY", ICON_WIDTH).putExtra("scale", true)
				.putExtra("scaleUpIfNeeded", true)
				.putExtra("output", uri)
				.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.setDataAndType(uri, "image/*");
		startActivityForResult(intent, SCALE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void handleResult(int requestCode, int resultCode, Intent data,
			String filePath) {
		super.handleResult(requestCode, resultCode, data, filePath);
		// Uploads when the crop request returns OK, or whenever the base class supplied a non-null
		// path even without OK.
		if (requestCode == SCALE_IMAGE_ACTIVITY_REQUEST_CODE
				&& (resultCode == RESULT_OK || filePath != null)) {
			Log.i(TAG, "图片路径:" + filePath);
			uploadIcon(filePath);
		}
	}

	public void uploadIcon(String path) {
		// Null or empty paths are ignored, so nothing is uploaded and no callback runs.
		if (!TextUtils.isEmpty(path)) {
			HashMap<String, Object> params = new HashMap<String, Object>(2);
			File iconFile = new File(path);
			params.put("file", iconFile);
			ApiGlobal.executeApiForUI(ApiType.TYPE_UPLOAD_AVATAR, params,
					new UICallback<UploadResult>() {
						@Override
						public void call(CallResult<UploadResult> result) {
							// On success the user data is reloaded through DataLoaderMgr; on
							// failure the API's error message goes to sendDefineMsg.
							if (result.isSuccess()) {
								Log.i(TAG, "更新Profile");
								DataLoaderMgr.refreshUser(false);
							} else {
								sendDefineMsg(result.getErrorMsg());
							}
						}
					});
		}
	}

}
