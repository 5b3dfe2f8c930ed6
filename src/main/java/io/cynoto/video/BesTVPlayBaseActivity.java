package io.cynoto.video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvezo.app.view.VideoViewListener;
import com.lanvezo.app.view.VideoViewShell;
import com.lanvezo.app.view.VideorateInfo;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.db.DBHelper;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What both BesTV players share: the views the layouts bind, the program state, the controls that
 * hide 5 s after they show, the play-time ticker (message 3), seeking by drag, the loading mark,
 * the orientation that follows the device unless locked, and the error report. Subclasses bind the
 * views, set mListener on mPlayer and handle the clicks.
 */
public abstract class BesTVPlayBaseActivity extends BaseActivity implements View.OnClickListener {

	/** Message that updates play time and seek bar once a second while the screen is shown. */
	protected static final int MSG_PROGRESS = 3;

	protected VideoViewShell mPlayer;
	protected VideoViewListener mListener;
	protected List<VideorateInfo> mVideorates = new ArrayList<VideorateInfo>();

	protected ImageView mPlay;
	protected SeekBar mSeek;
	protected TextView movie_name;
	protected TabPageIndicator indicator;
	protected View mBottomView;
	protected View mTopView;
	/** The loading mark over the player; mloadingRate is its text. */
	protected View ll_progress;
	protected TextView mloadingRate;
	protected TextView mPlayTime;
	protected TextView mDurationTime;
	protected LinearLayout ll_grid_episode;
	protected LinearLayout ll_episode_recommendation;
	protected LinearLayout ll_grid_recommendation;
	protected ImageView btn_fullscreen;
	protected TextView top_movie_name;
	protected TextView tv_summary;
	protected ImageView iv_summary_show;
	protected ImageView iv_movie_lock;
	protected TextView movie_episode;
	protected TextView tv_video_rate;
	protected HorizontalScrollView hs_episode_recommendation;
	protected HorizontalScrollView hs_episode;
	protected ListView list_episode_recommendation;
	protected RelativeLayout rl_player_contral;
	protected RadioGroup rd_episode;

	protected String vid;
	protected String attr;
	protected String imgurl;
	/** Resume point in ms, as text; null when playback starts from the beginning. */
	protected String time_point;
	/** Total time in ms, as text, from the last onPrepared. */
	protected String time_count;
	protected String fdncode;
	protected String tid;
	protected String title;
	protected String request_key;
	protected int episodes = 1;
	protected int retry_error_count = 0;

	protected boolean is_retry = true;
	protected boolean is_retry_first = true;
	protected boolean is_playing_ad = false;
	protected boolean is_show_vip_dialog = false;
	protected boolean is_lock = false;
	protected boolean is_up = false;
	protected boolean isLive = false;
	/** True while a touch on the player has not moved further than threshold. */
	protected boolean isClick = true;
	/** True in portrait, false in landscape. */
	protected boolean stretch_flag = true;

	/** Pixels a touch must move before it counts as a drag. */
	protected int threshold;
	protected float mLastMotionX;
	protected float mLastMotionY;
	protected int startX;
	protected int startY;

	/** sm/sensor/listener turn the screen with the device; sm1/sensor1/listener1 turn that back on. */
	protected SensorManager sm;
	protected SensorManager sm1;
	protected Sensor sensor;
	protected Sensor sensor1;
	protected SensorEventListener listener;
	protected SensorEventListener listener1;

	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PROGRESS) {
				removeMessages(MSG_PROGRESS);
				updateProgress();
				if (!isFinishing()) {
					sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
				}
			}
		}
	};

	protected Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			showControls(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		threshold = (int) (getResources().getDisplayMetrics().density * 8);
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		listener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				int orientation = deviceOrientation(event);
				if (orientation == Configuration.ORIENTATION_LANDSCAPE && stretch_flag) {
					stretch_flag = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT && !stretch_flag) {
					stretch_flag = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		listener1 = new SensorEventListener() {
			private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

			@Override
			public void onSensorChanged(SensorEvent event) {
				// After the screen was turned by hand, following the device resumes once the
				// device is turned to the orientation the screen already has.
				int orientation = deviceOrientation(event);
				if (orientation == Configuration.ORIENTATION_UNDEFINED || orientation == lastOrientation) {
					return;
				}
				lastOrientation = orientation;
				boolean agrees = (orientation == Configuration.ORIENTATION_PORTRAIT) == stretch_flag;
				if (agrees && !is_lock) {
					sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
	}

	/** Orientation the device is held in, from the accelerometer; undefined while it is near flat. */
	private static int deviceOrientation(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		if (Math.abs(x) > 5 && Math.abs(x) > Math.abs(y) * 2) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		if (y > 5 && y > Math.abs(x) * 2) {
			return Configuration.ORIENTATION_PORTRAIT;
		}
		return Configuration.ORIENTATION_UNDEFINED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!is_lock && sm != null && sensor != null) {
			sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
			sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sm != null) {
			sm.unregisterListener(listener);
			sm1.unregisterListener(listener1);
		}
		mHandler.removeMessages(MSG_PROGRESS);
		if (mPlayer != null && mPlayer.IsPrepared() && !mPlayer.IsPaused()) {
			mPlayer.pause();
			if (mPlay != null) {
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
			}
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (mPlayer != null) {
			mPlayer.stop();
		}
		super.onDestroy();
	}

	/** Landscape gives the player the whole screen; portrait gives it back its own height. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mPlayer == null || !(mPlayer.getParent() instanceof View)) {
			return;
		}
		View frame = (View) mPlayer.getParent();
		ViewGroup.LayoutParams lp = frame.getLayoutParams();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			lp.height = getResources().getDimensionPixelSize(R.dimen.bestv_player_height);
		}
		frame.setLayoutParams(lp);
	}

	/** Shows the controls for 5 s, or hides them when they are shown. */
	protected void showOrHide() {
		mHandler.removeCallbacks(hideRunnable);
		if (mTopView != null && mTopView.getVisibility() == View.VISIBLE) {
			showControls(false);
		} else {
			showControls(true);
			mHandler.postDelayed(hideRunnable, 5000);
		}
	}

	private void showControls(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		if (mTopView != null) {
			mTopView.setVisibility(visibility);
		}
		if (mBottomView != null) {
			mBottomView.setVisibility(visibility);
		}
		if (iv_movie_lock != null) {
			iv_movie_lock.setVisibility(visibility);
		}
	}

	/** Seeks ahead by the share of the duration that delta is of the screen width. */
	protected void forward(float delta) {
		seekBy(delta);
	}

	/** Seeks back by the share of the duration that delta is of the screen width. */
	protected void backward(float delta) {
		seekBy(-delta);
	}

	private void seekBy(float delta) {
		if (mPlayer == null || !mPlayer.IsPrepared()) {
			return;
		}
		long duration = mPlayer.getDuration();
		int width = getResources().getDisplayMetrics().widthPixels;
		if (duration <= 0 || width <= 0) {
			return;
		}
		long target = mPlayer.getCurrentPosition() + (long) (delta / width * duration);
		target = Math.max(0, Math.min(duration, target));
		mPlayer.seekTo(target);
		mSeek.setProgress((int) (target * mSeek.getMax() / duration));
		mPlayTime.setText(sec_to_timeFormat((int) target));
	}

	/** Play time and seek bar follow the player's position. */
	private void updateProgress() {
		if (mPlayer == null || !mPlayer.IsPrepared()) {
			return;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		if (mPlayTime != null) {
			mPlayTime.setText(sec_to_timeFormat((int) position));
		}
		if (mSeek != null && duration > 0) {
			mSeek.setProgress((int) (position * mSeek.getMax() / duration));
		}
	}

	protected void showLoadingRate() {
		if (ll_progress != null) {
			ll_progress.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoadingRate() {
		if (ll_progress != null) {
			ll_progress.setVisibility(View.GONE);
		}
	}

	/** Tells the user about a playback problem in a dialog closed with OK. */
	public void showDialog(String message) {
		if (isFinishing()) {
			return;
		}
		DialogADView.Builder builder = new DialogADView.Builder(this);
		builder.setTitle(R.string.tips);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** Whether play_record holds a row for vid. */
	protected boolean isWatched(String vid) {
		if (Utils.isNull(vid)) {
			return false;
		}
		Cursor cursor = DBHelper.getInstance(this).query(VideoColumns.TABLE_NAME, null, VideoColumns.VID + "=?",
				new String[] { vid }, null, null, null);
		if (cursor == null) {
			return false;
		}
		boolean watched = cursor.getCount() > 0;
		cursor.close();
		return watched;
	}

	/** Short label of a bitrate for the rate button: its name up to the first space. */
	protected String getRate(String name) {
		if (Utils.isNull(name)) {
			return "";
		}
		String rate = name.trim();
		int space = rate.indexOf(' ');
		return space > 0 ? rate.substring(0, space) : rate;
	}

	/** Formats a time in milliseconds as h:mm:ss, as the play record list does. */
	protected String sec_to_timeFormat(int msec) {
		int sec = msec / 1000;
		int hh = sec / 3600;
		int mm = (sec % 3600) / 60;
		int ss = sec % 60;
		return String.format("%d:%02d:%02d", hh, mm, ss);
	}

	/**
	 * Reports a playback error to the server. type 1 is a program (id = vid), 2 a live channel
	 * (id = tid); episode is empty when the program has no episodes.
	 */
	protected void errorReport(int type, String id, String episode, String errorCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("id", id);
		params.put("episodes", episode);
		params.put("error_code", errorCode);
		params.put("request_key", request_key);
		params.put("client_type", "android");
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_BESTV_ERROR_REPORT, params);
	}

	/** Sets the list's height to the sum of its rows, so it does not scroll inside the page. */
	protected void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
