/*
 * Answers whether the device supports an ad feature. Each check runs once per instance and its
 * answer is kept in a Boolean field, where null means not yet computed. isSupported sends each
 * known feature to its check and answers false for any other value.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil.FEATURES;

import java.text.SimpleDateFormat;

public final class FeatureSupportChecker {
	private final Context context;

	private Boolean smsCache = null;
	private Boolean telCache = null;
	private Boolean firstSpareFlag = null;
	private Boolean secondSpareFlag = null;
	private Boolean thirdSpareFlag = null;
	private Boolean fourthSpareFlag = null;
	private Boolean fifthSpareFlag = null;
	private Boolean sixthSpareFlag = null;
	private Boolean seventhSpareFlag = null;
	private SimpleDateFormat dateFormat = null;
	private Boolean calendarCache = null;
	private Boolean storePictureCache = null;
	private Boolean inlineVideoCache = null;

	public FeatureSupportChecker(Context context) {
		this.context = context;
	}

	/**
	 * Ready means the SIM state is SIM_STATE_READY; any other state, such as absent or locked, is
	 * cached as false.
	 */
	public boolean isSimReady() {
		if (smsCache == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = tm.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				smsCache = true;
			} else {
				smsCache = false;
			}
		}
		return smsCache;
	}

	public boolean isSupported(FEATURES feature) {
		System.out.println("Dana  Wolfe  isSupported ");
		switch (feature) {
		case sms:
			return isSimReady();
		case tel:
			return isTelSimReady();
		case calendar:
			return isCalendarGranted();
		case storePicture:
			return isStorePictureSupported();
		case inlineVideo:
			return isInlineVideoSupported();

		default:
			return false;
		}

	}

	public boolean isTelSimReady() {
		if (telCache == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = tm.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				telCache = true;
			} else {
				telCache = false;
			}
		}
		return telCache;
	}

	/**
	 * Both the read and the write calendar permission must be granted.
	 */
	public boolean isCalendarGranted() {

		if (calendarCache == null)
			try {
			int granted = context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR");
			int res = context.checkCallingOrSelfPermission("android.permission.READ_CALENDAR");

			calendarCache = granted == PackageManager.PERMISSION_GRANTED && res == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			// A failure returns false without caching, so the next call tries again.
			return false;
		}
		return calendarCache;
	}

	public boolean isStorePictureSupported() {
		if (storePictureCache == null) {
			storePictureCache = true;
		}
		return storePictureCache;
	}

	public boolean isInlineVideoSupported() {
		if (inlineVideoCache == null) {
			// Inline video needs API 11 or later and an Activity context; any other context, such
			// as an Application, answers false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !(context instanceof Activity)) {
				inlineVideoCache = false;
			} else {
				inlineVideoCache = true;
			}
		}
		return inlineVideoCache;
	}

}
