/*
 * Wraps a PackageManager kept in a static field, shared by every instance and by the static
 * helpers, to look up installed packages, read device facts and find the app's own name and
 * package. The constructor and setPackageManager overwrite that shared manager, and
 * getPackagemanager fills it from the application context while it is still null. checkInstallList
 * and checkInstall0List rebuild the instance's packageInfoUnitList, the first with every installed
 * package and the second with non-system ones only.
 */
package io.cynoto.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import io.cynoto.CynoToApp;
import io.cynoto.bean.CynotoPackageInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PackageControler {
    private ArrayList<CynotoPackageInfo> packageInfoUnitList=new ArrayList<CynotoPackageInfo>();
	/**
	 * Static, so building a second instance replaces the manager used by all instances.
	 */
	private static PackageManager packageManager;
	private Method getpkgUsageStats;
	private Class<?> pkgUsageStats;

	public PackageControler(PackageManager packagermanager) {
		PackageControler.packageManager = packagermanager;
	}

	/**
	 * Reads the first /proc/meminfo line, e.g. "MemTotal: 3891204 kB", and takes its second
	 * whitespace-separated token times 1024, giving 3,984,592,896 bytes.
	 */
	public long checkRamInfo() throws IOException {
		long TotalRam = 0l;
		String path = "/proc/meminfo";
		String firstLine;

		FileReader fileReader = new FileReader(path);
		BufferedReader bufferedReader = new BufferedReader(
				fileReader, 10240);
		try {
			firstLine = bufferedReader.readLine();
			String sysTotalRam = firstLine.split("\\s+")[1];
			TotalRam = Long.parseLong(sysTotalRam) * 1024L;
		} finally {
			bufferedReader.close();
		}

		return TotalRam;

	}

	/**
	 * Reads one line from the battery current file and discards it, so its only visible effect is
	 * an IOException when the file is missing or unreadable.
	 */
	public void checkBataryInfo() throws IOException {
		String path = "/sys/class/power_supply/battery/batt_current";

		FileReader fileReader = new FileReader(path);
		BufferedReader bufferedReader = new BufferedReader(
				fileReader, 10240);
		try {
			bufferedReader.readLine();
		} finally {
			bufferedReader.close();
		}

	}

	public HashMap<String,String> checkHardWareInfo() {
		HashMap<String,String> result=new HashMap<String,String>();

		// getDeclaredFields includes non-public fields, hence setAccessible; for static fields,
		// field.get ignores its argument.
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				result.put(field.getName(),field.get("").toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		return result;

	}


	/**
	 * Scans the full installed list for an exact name match; returns null for a null name, no
	 * match or any exception.
	 */
	public PackageInfo getPackageInfo(String packageName) {
		PackageInfo result = null;

		if (packageName == null) {
			result = null;
		} else {

			try {
				List<PackageInfo> apps = packageManager.getInstalledPackages(0);
				if (apps.size() > 0) {
					for (PackageInfo app : apps) {
						if (app.packageName.equals(packageName)) {
							result = app;
							break;
						}
					}
				}
			} catch (Exception e) {
				L.e("PackageControler getPackageInfo e = " + e.toString());
			}
		}
		return result;
	}

	public void checkInstallList() {
		// Cleared first, so repeated calls replace the list instead of appending to it.
		packageInfoUnitList.clear();
		List<PackageInfo> apps = packageManager.getInstalledPackages(0);
		if (apps.size() > 0) {
			for (PackageInfo app : apps) {
				CynotoPackageInfo packageUnit=new CynotoPackageInfo();
				packageUnit.setPackageInfo(app);
				packageInfoUnitList.add(packageUnit);
			}
		}

	}
	public void checkInstall0List() {
		packageInfoUnitList.clear();
		List<PackageInfo> apps = packageManager.getInstalledPackages(0);
		if (apps.size() > 0) {
			for (PackageInfo app : apps) {
				// Keeps packages whose FLAG_SYSTEM bit is clear.
				if((app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){//当非系统应用时
					CynotoPackageInfo packageUnit=new CynotoPackageInfo();
					packageUnit.setPackageInfo(app);
					packageInfoUnitList.add(packageUnit);
				}
			}
		}

	}

	/**
	 * Gets the usagestats binder through the hidden ServiceManager, wraps it with
	 * IUsageStats.Stub.asInterface and looks up getPkgUsageStats(ComponentName) on the proxy. Each
	 * reflective step throws if its class or method is absent on the running platform.
	 */
	private Method getMethodPkgUsageStats() throws ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		Class<?> cSMgr = Class.forName("android.os.ServiceManager");
		Method getService = cSMgr.getMethod("getService", String.class);
		Object oRemoteService = getService.invoke(null, "usagestats");

		Class<?> cStub = Class
				.forName("com.android.internal.app.IUsageStats$Stub");
		Method asInterface = cStub.getMethod("asInterface", IBinder.class);
		Object oIUsageStats = asInterface.invoke(null, oRemoteService);

		return oIUsageStats.getClass().getMethod(
				"getPkgUsageStats", ComponentName.class);
	}

	private Class<?> getpkgUsageStats() throws ClassNotFoundException {
		return Class
				.forName("com.android.internal.os.PkgUsageStats");
	}

	public void setPackageManager(PackageManager packageManager) {
		PackageControler.packageManager = packageManager;
	}

	public PackageManager getPackageManager() {
		return packageManager;
	}

	public Method getGetpkgUsageStats() {
		return getpkgUsageStats;
	}

	public Class<?> getPkgUsageStats() {
		return pkgUsageStats;
	}
	public void setPackageInfoUnitList(ArrayList<CynotoPackageInfo> packageInfoUnitList) {
		this.packageInfoUnitList = packageInfoUnitList;
	}

	public ArrayList<CynotoPackageInfo> getPackageInfoUnitList() {
		return packageInfoUnitList;
	}

    /**
     * Takes the manager from the application context on first use, so static callers work before
     * any instance exists.
     */
    public static PackageManager getPackagemanager() {
        if(packageManager==null){
            packageManager=CynoToApp.getAppContext().getPackageManager();
        }
		return packageManager;
	}
	/**
	 * Looks up this app's own ApplicationInfo by package name and returns its label cast to
	 * String.
	 */
	public static String getApplicationName() {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = getPackagemanager().getApplicationInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return (String) getPackagemanager().getApplicationLabel(applicationInfo);

	}

	/**
	 * Returns an empty string if reading the application context throws.
	 */
	public static String getPackageName() {
		String result="";
		try {
			result= CynoToApp.getAppContext().getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Asks the manager directly instead of scanning; GET_UNINSTALLED_PACKAGES also finds packages
	 * removed with their data kept. Returns null for a null name or an unknown package.
	 */
	public static PackageInfo getPackageInfo(Context context,String packageName) {
		PackageInfo result = null;

		if (packageName == null) {
			result = null;
		} else {
			try {
				 result = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
