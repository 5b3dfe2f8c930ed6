package cn.com.qualezo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.MailTo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.com.qualezo.sdk.base.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers of the SDK: streams, strings, paths, bitmaps and the mailto/sms/tel intents.
 */
public class StreamUtil {

	/**
	 * The first second from now whose m_resend_yyyyMMddHHmmss.txt is not taken, so a request cached
	 * for resending replaces no earlier one.
	 */
	public static Date freeResendTime(Context context, SimpleDateFormat formatter) {
		Date time = new Date();
		while (context.getFileStreamPath("m_resend_" + formatter.format(time) + ".txt").exists()) {
			time = new Date(time.getTime() + 1000);
		}
		return time;
	}

	/** Reads the stream to its end; the caller closes it. */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}

	/** Reads the stream to its end as UTF-8 text; the caller closes it. */
	public static String readString(InputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeInput(InputStream in) {
		closeQuietly(in);
	}

	public static void closeOutput(OutputStream out) {
		closeQuietly(out);
	}

	public static String buildString(Object[] parts) {
		return StringUtil.concat(parts);
	}

	/** A null object or a missing key gives "". */
	public static String getStringOrEmpty(JSONObject json, String key) {
		String value = "";
		try {
			if (json != null) {
				value = json.getString(key);
			}
		} catch (JSONException e) {
			value = "";
		}
		return value;
	}

	public static String getJsonString(JSONObject json, String key) {
		return getStringOrEmpty(json, key);
	}

	/** The app's private files directory, which holds mplus_debug.cfg and the material cache. */
	public static String getAppDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/** The external storage root when it is mounted, else the app's files directory. */
	public static String getBasePath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return getAppDir(context);
	}

	/**
	 * Screen size in pixels as "widthxheight", e.g. "1080x1920". With portrait set, the shorter
	 * side is always given first, whatever the current rotation.
	 */
	public static String getResolution(Context context, boolean portrait) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (portrait && width > height) {
			width = dm.heightPixels;
			height = dm.widthPixels;
		}
		return width + "x" + height;
	}

	/** DeviceInfo gives a network type only for a connected network. */
	public static boolean isNetworkAvailable(Context context) {
		return !StringUtil.isEmptyString(DeviceInfo.getNetworkType(context));
	}

	public static Bitmap bytesToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap decodeBitmap(byte[] data) {
		return bytesToBitmap(data);
	}

	public static Bitmap streamToBitmap(InputStream in) {
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	public static boolean hasResource(Resources resources, int resourceId) {
		try {
			return resourceId != 0 && resources.getResourceName(resourceId) != null;
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	public static void applyBitmap(ImageView view, Bitmap bitmap) {
		view.setImageBitmap(bitmap);
	}

	/** Opens the mail composer for a mailto: URL. */
	public static void sendMail(Context context, String url) {
		MailTo mailTo = MailTo.parse(url);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
		intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
		intent.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : mailTo.getCc().split(","));
		intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
		context.startActivity(intent);
	}

	/** Opens the SMS composer for "sms:address?body=text". */
	public static void sendSms(Context context, String sms) {
		int query = sms.indexOf("?");
		String address = query > 0 ? sms.substring(4, query) : sms.substring(4);
		String body = sms.indexOf("=") > 0 ? sms.substring(sms.indexOf("=") + 1) : "";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("address", address);
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	public static void dial(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(uri);
		context.startActivity(intent);
	}
}
