/*
 * Application entry point that, in every process it starts, stores a static context and
 * initializes crash reporting, push, the video view shell and usage statistics. The crash report
 * ID is chosen by AppUtils.isZentaria(). The heavier app setup in init() runs only when the
 * process name is unknown or lacks "monitorservice": environment, image URL strategy, a package
 * install/removal receiver, and the initializers that depend on login. Other code reaches the
 * context through getAppContext() and shares a Bundle and a home Handler through the getter/setter
 * pairs.
 */
package io.cynoto;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.lanvezo.app.view.InitShellApplicationContextListener;
import com.lanvezo.app.view.VideoViewShell;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import zentaria.hi.wifi.BuildConfig;

import io.cynoto.constants.InitilizeType;
import io.cynoto.global.Global;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.network.url.CdnURLStrategy;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.ImageUtils;

import java.util.Iterator;
import java.util.List;

public class CynoToApp extends Application {

	/**
	 * Null until onCreate assigns it, so getAppContext() must not be relied on before the
	 * Application is created.
	 */
	private static Context appContext;

	private final String CYNOTO_BUGLY_APPID="YOUR_CYNOTO_BUGLY_APPID";
    private final String ZENTARIA_BUGLY_APPID="YOUR_ZENTARIA_BUGLY_APPID";

	private Bundle mBundle;

	public Bundle getmBundle() {
		return mBundle;
	}

	public void setmBundle(Bundle mBundle) {
		this.mBundle = mBundle;
	}

	/**
	 * Scans the running processes for an entry with the given pid; returns null when the list is
	 * null or nothing matches.
	 */
	public String getProcessName(Context cxt, int pid) {
		String processName = null;
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		if(l!=null) {
			Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
			while (i.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = (i.next());
				if (info.pid == pid) {
					processName = info.processName;
					break;
				}
			}
		}
		return processName;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because the SDK calls below obtain the context through getAppContext().
		appContext = this;
		if(AppUtils.isZentaria()) {
			CrashReport.initCrashReport(getAppContext(), ZENTARIA_BUGLY_APPID, false);
		}else{
			CrashReport.initCrashReport(getAppContext(), CYNOTO_BUGLY_APPID, false);
		}
		JPushInterface.init(getAppContext());
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		String processName = getProcessName(this, android.os.Process.myPid());
		// A null name is treated like the main process, so init() still runs when the lookup
		// fails.
		if(processName == null || !processName.contains("monitorservice")){
			init();
		}
		// Initialization is skipped if the shell already reports completion; both listener
		// callbacks ignore the outcome.
		if(!VideoViewShell.IsInitializedComplete()) {
			VideoViewShell.InitShellApplicationContext(getAppContext(), new InitShellApplicationContextListener() {
				@Override
				public void onInitComplete() {
				}

				@Override
				public void onInitFailed() {

				}
			});
		}
		//活跃用户统计
		MobclickAgent.setDebugMode( BuildConfig.DEBUG );
		MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	public Handler getmHomeHandler() {
		return mHomeHandler;
	}

	public void setmHomeHandler(Handler mHomeHandler) {
		this.mHomeHandler = mHomeHandler;
	}

	private Handler mHomeHandler;


	public static Context getAppContext() {
		return appContext;
	}

	private void init(){
		// Environment and app setup run before Global.isLogin() is queried below.
		Global.initEnv(this);
		Global.initApp(this);
		ImageUtils.setURULStrategy(new CdnURLStrategy());
		// Installs and removals of task apps: since Android 8 a manifest receiver gets no PACKAGE_ADDED/REMOVED.
		android.content.IntentFilter packages = new android.content.IntentFilter(android.content.Intent.ACTION_PACKAGE_ADDED);
		packages.addAction(android.content.Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so the filter needs this scheme or it matches
		// none of them.
		packages.addDataScheme("package");
		registerReceiver(new io.cynoto.receiver.AppBroadcastReceiver(), packages);
		// The open-app initializer runs before the connected-network one, and a logged-out user
		// gets neither.
		if(Global.isLogin()){
			InitializerFactory.getInitializer(InitilizeType.OPEN_APP).call();
			InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
		}
	}
}
