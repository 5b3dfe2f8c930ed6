package com.lanvezo.app.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvezo.app.c.PlayerStats;
import com.lanvezo.app.login.Item;
import com.lanvezo.app.login.PlaybackManager;
import com.lanvezo.app.tracker.VideoTracker;
import com.lanvezo.app.util.ImageLoader2;
import com.lanvezo.base.context.AppContext;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The player view the host puts in its layout: a LocalVideoView with a pause-ad overlay above it.
 * It gets play URLs from PlaybackManager and reports to the host through a VideoViewListener.
 */
public class VideoViewShell extends FrameLayout {
	static boolean initialized = false;

	/** 0 idle, 1 loading the URL, 2 opening it, 3 prepared, 4 playing, 5 paused. */
	int playState = 0;
	/** 1 while a play request runs; 0 after stop or an error, so late results are dropped. */
	int state = 0;
	/** 1001: not initialised; 2001: the stream did not open; else the server's or -1003. */
	int errorCode = 0;
	ArrayList<Item> urlList = null;
	int urlIndex = 0;
	IVideoView videoView;
	VideoViewListener playerListener = null;
	Handler handler = new ShellHandler(this);
	boolean paused = false;
	boolean buffering = false;
	boolean pausedForBuffering = false;
	boolean completionSuppressed = false;
	boolean useSecondaryStats = false;
	long bufferCount = 0;
	View overlayView;
	/** Image URL of the pause ad being shown, null when none. */
	String overlayImage = null;
	private String vid = null;
	private String fdn = null;
	private String tid = null;
	private String day = null;
	private String time = null;

	public VideoViewShell(Context context) {
		super(context);
		initShell(context);
	}

	public VideoViewShell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initShell(context);
	}

	private void initShell(Context context) {
		LocalVideoView view = new LocalVideoView(context);
		view.setOnPreparedListener(new ShellPreparedListener(this));
		view.setOnCompletionListener(new ShellCompletionListener(this));
		view.setOnErrorListener(new ShellErrorListener(this));
		view.setOnInfoListener(new ShellInfoListener(this));
		view.setOnSeekCompleteListener(new ShellSeekListener(this));
		videoView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		overlayView = new ImageView(context);
		overlayView.setVisibility(View.GONE);
		addView(overlayView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public static boolean IsInitializedComplete() {
		return initialized;
	}

	/**
	 * Verifies the device with the video server off the main thread, applies its config, then
	 * calls the listener on the main thread.
	 */
	public static void InitShellApplicationContext(Context context, InitShellApplicationContextListener listener) {
		Context appContext = context.getApplicationContext();
		AppContext.setContext(appContext);
		VideoTracker.init(appContext);
		new ShellInitTask(appContext, listener).execute();
	}

	static void openUrl(VideoViewShell shell, String url) {
		Log.e("VideoViewShell", String.format("openUrl(%s)", url));
		shell.playState = 2;
		shell.videoView.setVideoURI(Uri.parse(url), null);
	}

	public void setPlayerEventListner(VideoViewListener listener) {
		playerListener = listener;
	}

	/** Plays video vid in edition fdn, at the bitrate index kept from the last video. */
	public void StartPlay(String vid, String fdn) {
		begin(vid, fdn, null, null, null);
		PlayerStats.reportVideoStart();
		if (!PlaybackManager.getInstance().loadVideoRates(vid, fdn, new ShellLoadUrlCallback(this))) {
			errorCode = 1001;
			notifyError();
		}
	}

	/** Plays channel tid live. */
	public void StartPlayLive(String tid) {
		begin(tid, "", tid, null, null);
		if (!PlaybackManager.getInstance().loadTidInfo(tid, new ShellLiveUrlCallback(this))) {
			errorCode = 1001;
			notifyError();
		}
	}

	/** Plays the programme of channel tid that the schedule lists at day and time. */
	public void StartPlayLive(String tid, String day, String time) {
		begin(tid, "", tid, day, time);
		if (!PlaybackManager.getInstance().loadAdDetail(tid, day, time, new ShellLivePlaybackUrlCallback(this))) {
			errorCode = 1001;
			notifyError();
		}
	}

	private void begin(String id, String fdn, String tid, String day, String time) {
		stop();
		this.vid = id;
		this.fdn = fdn;
		this.tid = tid;
		this.day = day;
		this.time = time;
		PlayerStats.setSession(id, fdn, UUID.randomUUID().toString());
		VideoTracker.startSession(id);
		state = 1;
		playState = 1;
	}

	/**
	 * Starts or resumes playback once prepared; after stop or an error it runs the last request
	 * again. While buffering, playback waits for the buffer.
	 */
	public void play() {
		if (state == 0) {
			if (tid != null && day != null) {
				StartPlayLive(tid, day, time);
			} else if (tid != null) {
				StartPlayLive(tid);
			} else if (vid != null) {
				StartPlay(vid, fdn);
			}
			return;
		}
		if (playState < 3) {
			return;
		}
		paused = false;
		hidePauseAd();
		if (buffering) {
			pausedForBuffering = true;
		} else {
			play2();
		}
	}

	/** Starts the player at once. */
	public void play2() {
		if (playState < 3) {
			return;
		}
		paused = false;
		videoView.start();
		playState = 4;
		VideoTracker.beginPlayback(videoView.getCurrentPosition(), videoView.getCurrentPosition());
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/** Pauses playback; an on-demand video then shows its pause ad, if it has one. */
	public void pause() {
		if (playState != 4) {
			return;
		}
		videoView.pause();
		playState = 5;
		paused = true;
		VideoTracker.updateProgress(videoView.getCurrentPosition());
		handler.removeMessages(1);
		if (tid == null) {
			final String id = vid;
			final Context context = getContext().getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					handler.obtainMessage(12, PlaybackManager.fetchPauseAd(id, context)).sendToTarget();
				}
			}.start();
		}
	}

	public void stop() {
		state = 0;
		stopPlayback();
		onPlaybackFinished();
	}

	public void seekTo(long time) {
		videoView.seekTo(time);
		VideoTracker.countSeek();
	}

	public long getDuration() {
		return videoView.getDuration();
	}

	public long getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	public boolean IsPrepared() {
		return playState >= 3;
	}

	public boolean IsStop() {
		return playState == 0;
	}

	public boolean IsPaused() {
		return paused;
	}

	/** The bitrates of the current video, in the server's order. */
	public List<VideorateInfo> getAvailableVideorates() {
		List<VideorateInfo> rates = new ArrayList<VideorateInfo>();
		if (urlList != null) {
			for (Item item : urlList) {
				rates.add(rateInfo(item));
			}
		}
		return rates;
	}

	public VideorateInfo getCurrentVideorate() {
		if (urlList == null || urlList.isEmpty()) {
			return null;
		}
		return rateInfo(urlList.get(urlIndex));
	}

	private static VideorateInfo rateInfo(Item item) {
		VideorateInfo info = new VideorateInfo();
		info.name = item.value;
		return info;
	}

	/** Reopens the video at bitrate index, from the current position. */
	public void SetVideorate(int index) {
		if (urlList == null || index < 0 || index >= urlList.size() || index == urlIndex) {
			return;
		}
		long position = videoView.getCurrentPosition();
		urlIndex = index;
		PlayerStats.reportBitrate(urlList.get(index).type);
		stopPlayback();
		onPlaybackFinished();
		openUrl(this, urlList.get(index).name);
		videoView.seekTo(position);
	}

	void stopPlayback() {
		videoView.stopPlayback();
		playState = 0;
		buffering = false;
		pausedForBuffering = false;
	}

	void onPlaybackFinished() {
		paused = false;
		handler.removeMessages(1);
		hidePauseAd();
	}

	void onBufferingFinished() {
		pausedForBuffering = false;
	}

	/** A player error while playing ends the request and goes to the host as it came. */
	void handleError(int what, int extra) {
		state = 0;
		stopPlayback();
		onPlaybackFinished();
		VideoTracker.stopSession();
		if (playerListener != null) {
			playerListener.onError(what, extra);
		}
	}

	/** Ends the request with errorCode, reported to the server and to the host. */
	void notifyError() {
		state = 0;
		stopPlayback();
		onPlaybackFinished();
		PlayerStats.reportUrlError(errorCode, getContext());
		if (playerListener != null) {
			playerListener.onError(errorCode, 0);
		}
	}

	/** Counts played time while playing, once a second. */
	void trackProgress() {
		if (playState == 4) {
			VideoTracker.updateProgress(videoView.getCurrentPosition());
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/** Loads the pause ad's image (field "img" of its JSON) while still paused. */
	void loadPauseAd(String ad) {
		try {
			String image = new JSONObject(ad).optString("img");
			if (paused && image.length() > 0) {
				overlayImage = image;
				ImageLoader2 loader = new ImageLoader2();
				loader.setCallback(new OverlayVisibilityController(this));
				loader.load2(getContext(), image, (ImageView) overlayView, false);
			}
		} catch (Exception e) {
			Log.e("VideoViewShell", "no pause ad");
		}
	}

	void showPauseAd() {
		overlayView.setVisibility(View.VISIBLE);
		if (playerListener != null) {
			playerListener.onPausingAdShow(true);
		}
	}

	private void hidePauseAd() {
		overlayImage = null;
		if (overlayView.getVisibility() == View.VISIBLE) {
			overlayView.setVisibility(View.GONE);
			if (playerListener != null) {
				playerListener.onPausingAdShow(false);
			}
		}
	}
}
