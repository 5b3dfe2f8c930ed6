package com.lanvezo.app;

import com.lanvezo.app.login.PlaybackManager;
import com.lanvezo.app.util.AppConfig2;
import com.lanvezo.app.view.InitShellApplicationContextListener;
import com.lanvezo.app.view.VideoViewShell;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import videoserver.VideoServer;

import static org.junit.Assert.assertTrue;

/** A fresh video server and SDK for each test; AppConfig2.baseUrl points the SDK at the server. */
public final class SdkTestSupport {
	public static VideoServer server;
	public static String result;

	/** Starts a new server (a refusing one if refusing) and initialises the SDK against it. */
	public static void startSdk(boolean refusing) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new VideoServer();
		server.refusing = refusing;
		server.config = "{\"airuiconfig\":{\"coverage\":\"1\",\"app_channel\":\"ch\",\"app_key\":\"k\"},"
				+ "\"appinfo\":{\"appname\":\"Hi\",\"packagename\":\"p\",\"appversion\":\"1\",\"appcode\":\"2\"},"
				+ "\"pages\":[\"home\"],\"freq\":[\"0.5\"],"
				+ "\"econfig\":{\"coverage\":\"0\",\"app_key\":\"e\",\"e_sv\":\"s\",\"e_svc\":\"c\"}}";
		AppConfig2.baseUrl = server.start();
		Field instance = PlaybackManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		result = null;
		VideoViewShell.InitShellApplicationContext(RuntimeEnvironment.getApplication(), new InitShellApplicationContextListener() {
			@Override
			public void onInitComplete() {
				result = "complete";
			}

			@Override
			public void onInitFailed() {
				result = "failed";
			}
		});
		await(() -> result != null);
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/** The report with this action, once the server holds it. */
	public static Map<String, String> report(final String action) throws Exception {
		await(() -> find(action) != null);
		return find(action);
	}

	private static Map<String, String> find(String action) {
		synchronized (server.reports) {
			for (Map<String, String> report : server.reports) {
				if (action.equals(report.get("action"))) {
					return report;
				}
			}
		}
		return null;
	}
}
