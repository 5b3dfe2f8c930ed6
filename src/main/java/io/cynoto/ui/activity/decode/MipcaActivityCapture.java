package io.cynoto.ui.activity.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

import io.cynoto.hybrid.WebviewActivity;

/**
 * 类描述: 扫一扫
 * Reads a QR code from a picture the user picks and opens what it holds: a web address in
 * WebviewActivity, any other text as a toast.
 */
public class MipcaActivityCapture extends Activity {

	private static final int REQUEST_CODE_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_CODE_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String text = decode(data.getData());
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			} else if (text.startsWith("http://") || text.startsWith("https://")) {
				Intent intent = new Intent(this, WebviewActivity.class);
				intent.putExtra("url", text);
				startActivity(intent);
			} else {
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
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
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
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
