/*
 * Checks permissions in two different ways: location by the runtime grant of the calling or
 * current process, any other permission by whether the app's manifest requests it.
 */
package cn.com.qualezo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

	public static boolean hasLocationPermission(Context context) {
		// True when either the coarse or the fine location permission is granted.
		return context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Looks only at the permissions the manifest requests, not at runtime grants, so a declared
	 * but denied permission still returns true.
	 */
	public static boolean hasPermission(Context context, String permission) {
		boolean hasPermission = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			List<String> permissions = Arrays
					.asList(info.requestedPermissions);
			hasPermission = permissions.contains(permission);
			// Each failed check is logged as an error, on every call.
			if (!hasPermission) {
				MLogUtil.addErrorLog("sdk check " + permission
						+ " result is not defined");
			}
		} catch (PackageManager.NameNotFoundException e) {
			MLogUtil.addErrorLog(e.getMessage());
		}

		return hasPermission;
	}
}
