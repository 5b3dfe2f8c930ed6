/*
 * Gathers app-wide helpers: soft keyboard control, network and package checks, and launching,
 * installing and deleting downloaded APKs. It also scans the APK folder, checks free space and
 * guards against double clicks. The APK helpers share the static appFileMap, which scanFile fills
 * from the APK base directory and installAPK and delAPK read and prune. They also use the
 * download_task table through DBHelper. apkDir is set lazily so getSpaceStorage and checkSpace
 * measure the APK base path.
 */
package io.cynoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.CynoToApp;
import io.cynoto.bean.ActivityVisit;
import io.cynoto.bean.Down;
import io.cynoto.bean.Storage;
import io.cynoto.constants.FileType;
import io.cynoto.db.DBHelper;
import io.cynoto.download.DownloadManager;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.view.DialogADView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
	/**
	 * Time of the last click accepted by isFastDoubleClick, in milliseconds; it starts at 0.
	 */
	private static long lastClickTime;
	
	/** 显示输入法 **/
	public static void showSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.getWindow().getDecorView(),
				InputMethodManager.SHOW_FORCED);
	}
	/** 隐藏输入法 **/
	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * 是否存在网络
	 * 
	 * @param context
	 * @return 存在返回true,否则返回false
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// With no active network this is null, and the device is reported as not connected.
			NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * 是否有该软件
	 * 
	 * @param context
	 * @return 存在返回true,否则返回false
	 */
	public static boolean checkPackage(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
			// data. A NameNotFoundException means the package is absent.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 打开软件
	 * @param mContext
	 * @param down 应用信息
	 */
	public static void startApk(Context mContext,Down down) {
			String packageName = down.getPackagename();		
			boolean isAvaiable = checkPackage(mContext, packageName);
			if (isAvaiable) {
				try {
					Intent mIntent = new Intent();
					// The launch intent replaces the Intent created above. If the package has no
					// launcher activity it is null, the resulting exception is swallowed, and
					// nothing starts.
					mIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mContext.startActivity(mIntent);
				} catch (Exception e) {
					
				}
			}
	}

	
	public static boolean installAPK(Context context,Down down, DownloadManager downloadManager) {
		String path = "";
		if(down == null){
			return false;
		}
		if(TextUtils.isEmpty(down.getPath())){
			
			// When down has no path, the local path is looked up by download link; if several rows
			// match, the last one read wins.
			Cursor cursor = DBHelper.getInstance(context).query("download_task", null, "url = ?", new String[]{down.getLink()}, null, null, null);
			if (cursor != null) {
			    while(cursor.moveToNext()){
			    	path = cursor.getString(cursor.getColumnIndex("local_path"));
			    }
				cursor.close();
			}
			// A null, empty or one-character path counts as missing and is reported as a download
			// error.
			if(path == null || path.length() <= 1){
				downloadManager.notifyDownloadError(down.getLink());
				return false;
			}
		}else{
			path = down.getPath();
		}
		File files = new File(path);
		// If the file is gone, this sends a download message to the base activity, drops the
		// appFileMap entry and reports an error, so the caller gets false.
		if(!files.exists()){
			if(Global.getBaseActivity() != null){
				Global.getBaseActivity().sendMsg(BaseActivity.MSG_DOWNLOAD, down);
			}
			if(down.getPackagename() != null && appFileMap.get(down.getPackagename()) != null){
				appFileMap.remove(down.getPackagename());
			}
			downloadManager.notifyDownloadError(down.getLink());
			return false;
		}
		Uri uri = Uri.fromFile(files);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The APK MIME type routes the intent to the system package installer.
		installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
		context.startActivity(installIntent);
		return true;
	}

	/**
	 * 安装应用到手机
	 * @param Path
	 */
	public static void installApp(String Path) {
		try {
			File dowFile = new File(Path);
			Uri uri = Uri.fromFile(dowFile);
			Intent firstintent = new Intent(Intent.ACTION_VIEW);
			firstintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			firstintent.setDataAndType(uri,"application/vnd.android.package-archive");
			CynoToApp.getAppContext().startActivity(firstintent);
		} catch (NullPointerException npe) {
			Toast.makeText(CynoToApp.getAppContext(), "安装包不存在！", 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 删除apk文件
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static boolean delAPK(Context context,String pkgName){
		if(TextUtils.isEmpty(pkgName)){
			return false;
		}
		String path = "";
		// The path is looked up by package name, and the last matching row wins. If the table
		// gives no usable path, the entry from appFileMap is used instead.
		Cursor cursor = DBHelper.getInstance(context).query("download_task", null, "package = ?", new String[]{pkgName}, null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				path = cursor.getString(cursor.getColumnIndex("local_path"));
			}
			cursor.close();
			if(TextUtils.isEmpty(path) && appFileMap.get(pkgName) != null){
				path = appFileMap.get(pkgName).getPath();
			}
		}else{
			if(appFileMap.get(pkgName) != null){
				path = appFileMap.get(pkgName).getPath();
			}
		}
		if(path == null || path.length() <= 1){
			return false;
		}
		File files = new File(path);
		// The table rows are removed before the existence check, so the record goes even when the
		// file is already gone and false is returned.
		DBHelper.getInstance(context).delete("download_task", "package = ?", new String[]{pkgName});
		if(!files.exists()){
			return false;
		}
		files.delete();
		return true;
	}
	
	/**
	 * Maps package name to scanned APK info; scanFile rebuilds it, and installAPK and delAPK read
	 * and prune it.
	 */
	public final static Map<String, Down> appFileMap = new HashMap<String, Down>();
	/**
	 * 获取apk大小
	 * @param str
	 * @return
	 */
	public static String getSize(String str) {
		// str must be a decimal byte count, or NumberFormatException is thrown. For example,
		// "5242880" / 1024 / 1024 = 5.00, giving "5.00MB".
		double size = Long.parseLong(str);
		double sizeMb = ((size / 1024) / 1024);
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(sizeMb) + "MB";
	}
	/**
	 * 是否已经安装
	 * @param context
	 * @param packageName
	 * @return true|false
	 */
	public static boolean isInstalled(Context context, String packageName) {
		// Walks the full list of installed packages; a null packageName gives false.
		List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
		boolean isInstalled = false;
		for (PackageInfo info : list) {
			if (packageName != null && packageName.equals(info.packageName)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}
	@SuppressWarnings("unused")
	public static Map<String, Down> scanFile(final Context context) {
		FileInputStream fis = null;
		try {
			// The map is cleared first so entries for deleted APKs do not survive a rescan.
			appFileMap.clear();
			String rootUrl = StorageUtils.getBaseDir(FileType.APK);
			if (rootUrl!=null) {
				File file = new File(rootUrl);
				if (file.exists()) {
					File[] searchFiles = file.listFiles();
					String absPath = null;
					PackageManager packageManager = PackageControler.getPackagemanager();
					for (File sf : searchFiles) {
						if(sf == null){
							continue;
						}
						absPath = sf.getAbsolutePath();
						if (!absPath.toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
							continue;
						}
						// Only one stream is open at a time: the previous one is closed before the
						// next file is opened, and the last one is closed in finally.
						if (fis != null) {
							fis.close();
						}
						fis = new FileInputStream(sf);
						PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
						if(pkgInfo != null){
							// The app's own package is skipped, so it never appears in the map.
							if (pkgInfo.applicationInfo.packageName .equals(context.getPackageName())) {
								continue;
							}
							ApplicationInfo appInfo = pkgInfo.applicationInfo;
							// Pointing both source paths at the archive lets getApplicationLabel
							// and loadIcon read the label and icon from the uninstalled file.
							appInfo.sourceDir = absPath;
							appInfo.publicSourceDir = absPath;
							Down appFile = new Down();
							appFile.setName(packageManager.getApplicationLabel(appInfo).toString());
							appFile.setTotalsize(fis.available());
							appFile.setPackagename(pkgInfo.packageName);
							appFile.setVersionName(pkgInfo.versionName);
							appFile.setVersionCode(pkgInfo.versionCode);
							appFile.setAppIcon(appInfo.loadIcon(packageManager));
							appFile.setPath(absPath);
							// The map is keyed by package name, so when two APKs share a package,
							// only the one listed later is kept.
							appFileMap.put(appFile.getPackagename(), appFile);
						}
					}
				}
			}else{
				// With no base directory, a message dialog is shown and the method moves on to the
				// database step with an empty map.
				final DialogADView.Builder buidler= new DialogADView.Builder(context);
				buidler.setTitle(R.string.activity_accountcenter_exitdialog_title);
				buidler.setMessage(R.string.cynoto_storage_insufficient);
				buidler.setPositiveButton(R.string.activity_string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				buidler.create().show();
			}
			if(context.getContentResolver() == null || "download_task" == null){
				return appFileMap;
			}
			// 清除已下载完成但安装包已不存在的任务记录
			Cursor cursor = DBHelper.getInstance(context).query("download_task", null, "status = ?", new String[]{DownloadManager.STATUS_FINISHED+""}, null, null, null);
			if(cursor != null){
				String packageName = "";
				while (cursor.moveToNext()) {
					packageName = cursor.getString(cursor.getColumnIndex("package"));
					if (!appFileMap.containsKey(packageName)) {
						DBHelper.getInstance(context).delete("download_task", "package = ?", new String[]{packageName});
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Any exception ends the scan early, and the method returns whatever was collected so
			// far.
			e.printStackTrace();
			Log.e("food", "Utils scanFile e = "+e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}
		return appFileMap;
	}
	private static File apkDir;
	
	/**
	 * 初始化apk下载地址
	 */
	public static void initApkDir(){
		if(StorageUtils.getBaseDir(FileType.APK) != null){
			// apkDir stays null when no base directory is available, so getSpaceStorage tries
			// again on its next call.
			apkDir = new File(StorageUtils.getBaseDir(FileType.APK));
		}
	}	
	
	/**
	 * 判断apk下载目录是否还有多余空间
	 * @param length APK包的大小
	 * @return
	 */
	public static boolean checkSpace(long length) {
		Storage stor = getSpaceStorage();
		// Free space must exceed twice the APK size; e.g. a 30 MB package needs more than 60 MB
		// free. A null storage result gives false.
		if(stor != null && stor.getFreesize() > 2 * length){
			return true;
		}	
		return false;
	}
	
	/**
	 * 返回apk下载目录剩余空间信息
	 * @return
	 */
	public static Storage getSpaceStorage() {
		if(apkDir == null){
			initApkDir();
		}
		return apkDir == null ? null : FileUtils.checkState(apkDir.getAbsolutePath());
	}

	public static int getDpi(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.densityDpi;
	}
	
	public static void reportMaxentPage(String pageId){
	}
	
	public static void reportActivity(List<ActivityVisit> activitys){
	}

	public static void reportTrackEvent(List<ActivityVisit> activitys){
	}
	
	
	public static boolean isNull(String str){
		// The literal text "null" in any case also counts as null, e.g. "NULL" returns true.
		if(str == null || str.equals("") || str.equalsIgnoreCase("null")){
			return true;
		}
		return false;
	}
	
	/**
	 * 快速响应处理
	 * @return
	 */
	public static boolean isFastDoubleClick(int duction) {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;
	    // A click less than duction ms after the last accepted one returns true and does not
	    // update lastClickTime, so the window is measured from the last accepted click. A
	    // difference of zero or less, such as the same millisecond or a clock moved back, counts
	    // as a fresh click.
	    if ( 0 < timeD && timeD < duction) {   
	        return true;
	    }
	    lastClickTime = time;
	    return false;   
	}
	
}
