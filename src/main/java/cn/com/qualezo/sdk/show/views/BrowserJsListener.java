/*
 * Bridges calls from a web page's script to the enclosing MplusBrowserView, implementing
 * MplusWebOldSdkListener by reading and replacing that view's handler, webView and adHelper
 * fields. Status calls post empty messages 1 and 2 to the view's handler, and the view decides
 * what they mean. startblow and endblow build, start, stop and drop an adHelper made by
 * MplusDeviceActions. Device actions parse a JSON or URL string and pass the result to
 * MplusDeviceActions, to MplusBrowserView.dispatchAddShortcut or to an activity Intent. Several
 * callbacks have empty bodies.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Intent;
import android.net.Uri;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.listener.MplusWebOldSdkListener;
import cn.com.qualezo.sdk.show.util.MplusDeviceActions;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class BrowserJsListener implements MplusWebOldSdkListener {
	/**
	 * Shared with the view rather than owned: every callback acts on this view's fields, so a
	 * change made here is seen by the view at once.
	 */
	final MplusBrowserView browserView;

	BrowserJsListener(MplusBrowserView browserView) {
		this.browserView = browserView;
	}

	@Override
	public void supports() {
		MLogUtil.addLog("browserView support");
		// The message is posted only when the view has a handler; without one the call only logs.
		if (browserView.handler != null) {
			browserView.handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void loadsdkinfo(String key) {
		MLogUtil.addLog("browserView loadsdkinfo");
		if (browserView.webView != null) {
			// The static MplusBrowserView.adEntity is set before loadSdkInfo so that the load sees
			// it; message 2 is still sent when webView is null.
			browserView.webView.setAdEntity(MplusBrowserView.adEntity);
			browserView.webView.loadSdkInfo();
		}

		if (browserView.handler != null) {
			browserView.handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void startblow() {
		MLogUtil.addLog("browserView startblow");
		// Built lazily on the first start and then reused; if createWebHandler returns null, the
		// check below skips start and the next call tries again.
		if (browserView.adHelper == null) {
			browserView.adHelper = MplusDeviceActions.createWebHandler(
					browserView, browserView.webView);
		}
		if (browserView.adHelper != null) {
			browserView.adHelper.start();
		}
	}

	@Override
	public void endblow() {
		MLogUtil.addLog("browserView endblow");
		if (browserView.adHelper != null) {
			// Clearing the field after stop makes the next startblow build a fresh helper; a
			// second endblow finds null and does nothing.
			browserView.adHelper.stop();
			browserView.adHelper = null;
		}
	}

	@Override
	public void opensensor() {
		MLogUtil.addLog("browserView openSensor");
		// webView must be non-null when the page calls this, since it is used without a check.
		browserView.webView.startSensor();
	}

	@Override
	public void closesensor() {
		MLogUtil.addLog("browserView closeSensor");
		browserView.webView.stopSensor();
	}

	@Override
	public void vibrate(String jsonStr) {
		MplusDeviceActions.vibrate(browserView, jsonStr);
	}

	@Override
	public void openweb(String jsonStr) {
	}

	@Override
	public void closeweb(String jsonStr) {
	}

	@Override
	public void actevt(EtType type) {
	}

	@Override
	public void addpicture(String downloadUrl) {

		// The lock covers only creating and starting the thread, so the method returns at once and
		// PictureSaveThread does its work on the new, named thread.
		synchronized (this) {
			Thread thread = new PictureSaveThread(this, downloadUrl);
			thread.setName("[JavascriptInterface] storePicture");
			thread.start();
		}
	}

	@Override
	public void openbysystem(String jsonString) {
		try {
			// Expects JSON with a "url" string; a missing key throws JSONException, which is
			// printed, and nothing is opened.
			JSONObject jsonObject = new JSONObject(jsonString);
			String url = jsonObject.getString("url");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// With the component and selector cleared and only BROWSABLE set, the system picks
			// which app handles the URL.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setData(Uri.parse(url));
			browserView.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addbookmark(String jsonStr) {
		MplusBrowserView.dispatchAddShortcut(browserView, jsonStr);
	}

	@Override
	public void adClick(String jsonStr) {

	}

	@Override
	public void addcalendar(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			String summary = StreamUtil.getStringOrEmpty(jsonObj, "summary");
			String description = StreamUtil.getStringOrEmpty(jsonObj,
					"description");
			String location = StreamUtil.getStringOrEmpty(jsonObj, "location");
			String start = StreamUtil.getStringOrEmpty(jsonObj, "start");
			String end = StreamUtil.getStringOrEmpty(jsonObj, "end");
			String allDay = StreamUtil.getStringOrEmpty(jsonObj, "allday");

			// 组装Rrule参数
			StringBuffer recurrencerule = new StringBuffer();
			// The "recurrence" object is optional; an empty object takes its place so the reads
			// below still run.
			JSONObject recurrenceobj = jsonObj.has("recurrence") ? jsonObj
					.getJSONObject("recurrence") : new JSONObject();
			String frequency = StreamUtil.getStringOrEmpty(recurrenceobj,
					"frequency");
			String daysInWeek = StreamUtil.getStringOrEmpty(recurrenceobj,
					"daysInWeek");
			String daysInMonth = StreamUtil.getStringOrEmpty(recurrenceobj,
					"daysInMonth");
			String monthsInYear = StreamUtil.getStringOrEmpty(recurrenceobj,
					"monthsInYear");
			String interval = StreamUtil.getStringOrEmpty(recurrenceobj,
					"interval");
			// Matching ignores case, and any other frequency, including an empty one, leaves the
			// rule empty; interval is inserted as given, so a missing interval yields
			// "INTERVAL=;".
			if (frequency.toLowerCase().equalsIgnoreCase("daily")) {
				recurrencerule.append("FREQ=DAILY;INTERVAL=" + interval + ";");
			} else if (frequency.toLowerCase().equalsIgnoreCase("weekly")) {
				recurrencerule.append("FREQ=WEEKLY;");
				// 1-7 MO,TU,WE,TH,FR,SA,SU
				String daySInW = "BYDAY=" + daysInWeek + ";";
				// Digits 1 to 7 become day codes across the whole string: daysInWeek "1,3" with
				// interval "2" gives "FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2;".
				daySInW = daySInW.replace("1", "MO").replace("2", "TU")
						.replace("3", "WE").replace("4", "TH")
						.replace("5", "FR").replace("6", "SA")
						.replace("7", "SU");
				recurrencerule.append(daySInW);
				recurrencerule.append("INTERVAL=" + interval + ";");
			} else if (frequency.toLowerCase().equalsIgnoreCase("monthly")) {
				recurrencerule.append("FREQ=MONTHLY;");
				// Days and months are copied verbatim: monthly with daysInMonth "1,15" and
				// interval "1" gives "FREQ=MONTHLY;BYMONTHDAY=1,15;INTERVAL=1;".
				recurrencerule.append("BYMONTHDAY=" + daysInMonth + ";");
				recurrencerule.append("INTERVAL=" + interval + ";");
			} else if (frequency.toLowerCase().equalsIgnoreCase("yearly")) {
				recurrencerule.append("FREQ=YEARLY;");
				recurrencerule.append("BYMONTH=" + monthsInYear + ";");
				recurrencerule.append("INTERVAL=" + interval + ";");
			}

			MplusDeviceActions.addCalendarEvent(browserView, summary,
					description, location, start, end, allDay,
					recurrencerule.toString());
		} catch (Exception e) {
			// Catches JSON errors and any failure in addCalendarEvent alike; only the message is
			// logged and no event is added.
			MLogUtil.addErrorLog(e.getMessage());
		}

	}

	@Override
	public void openvideo(String video) {
		// An empty string opens nothing; this check runs outside the try, so video must not be
		// null.
		if (video.length() > 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String decodeVideo = URLDecoder.decode(video, "utf-8");
				Uri videoURL = Uri.parse(decodeVideo);
				intent.setDataAndType(videoURL, "video/mp4");

				browserView.startActivity(intent);
			} catch (Exception e) {
				MLogUtil.addErrorLog("播放video错误");
			}
		}
	}

}
