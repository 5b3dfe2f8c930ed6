/*
 * Plays a local file path or a URI through an Android MediaPlayer drawn on this SurfaceView.
 * Setting a source stores it with a start offset and calls openVideo, which builds a new player
 * bound to the surface holder and prepares it asynchronously. Adapter objects receive the player's
 * callbacks, holding this view so they can use its package-visible fields and static helpers.
 * playState goes from idle to preparing in openVideo, to prepared through setPrepared, and back to
 * idle in stopPlayback, and playback queries answer only once prepared. Start and stop of position
 * tracking feed the stall detection in checkBuffering.
 */
package com.lanvezo.app.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Map;

public class LocalVideoView extends SurfaceView implements IVideoView {

	Context context;

	long duration;

	MediaPlayer mediaPlayer;

	/**
	 * Start offset in milliseconds kept until the player is prepared; a direct seek or
	 * clearPendingSeek sets it back to 0.
	 */
	long pendingSeek;

	SurfaceHolder surfaceHolder;

	int videoHeight;

	int videoWidth;

	private int containerHeight;

	private int containerWidth;

	private String videoFilePath;

	private Map<String, String> videoHeaders;

	private Uri videoUri;

	private int videoLayout;

	private final int stateIdle = 0;

	private final int statePreparing = 1;

	private final int statePrepared = 2;

	/**
	 * Holds one of the three state constants; isInPlaybackState is true only for statePrepared.
	 */
	int playState = stateIdle;

	private boolean prepared = false;

	private boolean pausable = true;

	private float aspectRatio = 0.0f;

	private final int layoutScale = IVideoView.VIDEO_LAYOUT_SCALE;

	private final int layoutStretch = IVideoView.VIDEO_LAYOUT_STRETCH;

	private final int layoutZoom = IVideoView.VIDEO_LAYOUT_ZOOM;

	IVideoViewOnPreparedListener onPreparedListener = null;

	IVideoViewOnSeekCompleteListener onSeekCompleteListener = null;

	IVideoViewOnCompletionListener onCompletionListener = null;

	IVideoViewOnErrorListener onErrorListener = null;

	IVideoViewOnInfoListener onInfoListener = null;

	int infoState = 0;

	long lastSeekTime = 0;

	boolean buffering = false;

	private boolean trackingActive = false;

	long lastProgressTime = 0;

	long lastPosition = 0;

	VideoHandler handler = new VideoHandler(this, this);

	/**
	 * Each adapter is built with this view, so player callbacks can reach its listeners and state.
	 */
	private MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPreparedAdapter(
			this);

	private MediaPlayer.OnSeekCompleteListener mediaSeekCompleteListener = new MediaSeekCompleteAdapter(
			this);

	private MediaPlayer.OnCompletionListener mediaCompletionListener = new MediaCompletionAdapter(
			this);

	private MediaPlayer.OnErrorListener mediaErrorListener = new MediaErrorAdapter(
			this);

	/**
	 * Registered on the surface holder in initVideoView, so surface lifecycle events reach this
	 * view.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceCallbackAdapter(this);

	/**
	 * Only a call made while tracking is inactive schedules message 30001 one second ahead, so
	 * repeated calls do not queue duplicates. Every call restarts the stall timer by stamping the
	 * current time and resetting lastPosition to 0.
	 */
	private void startTracking() {
		if (!trackingActive) {
			trackingActive = true;
			handler.sendEmptyMessageDelayed(30001, 1000);
		}
		lastProgressTime = System.currentTimeMillis();
		lastPosition = 0;
	}

	public LocalVideoView(Context context) {
		super(context);
		initVideoView(context);
	}

	public LocalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView(context);
	}

	private void initVideoView(Context context) {
		this.context = context;
		this.surfaceHolder = getHolder();
		this.surfaceHolder.addCallback(this.surfaceCallback);
	}

	/**
	 * Static helpers let the adapter classes change private state: setPrepared moves playState to
	 * statePrepared, which opens the playback queries.
	 */
	static void setPrepared(LocalVideoView view) {
		view.playState = view.statePrepared;
	}

	/**
	 * Setting lastProgressTime to 0 turns checkBuffering into a no-op until startTracking runs
	 * again.
	 */
	private void stopTracking() {
		if (trackingActive) {
			trackingActive = false;
			handler.removeMessages(30001);
		}
		lastProgressTime = 0;
		lastPosition = 0;
	}

	/**
	 * With no source or no surface holder it returns without doing anything.
	 */
	private void openVideo() {
		if (videoFilePath == null && videoUri == null) {
			return;
		}
		if (surfaceHolder == null) {
			return;
		}
		// Ask the music service to pause before playback starts
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);
		// Any previous player is released first, so this view holds at most one MediaPlayer.
		release();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setOnPreparedListener(mediaPreparedListener);
			mediaPlayer.setOnSeekCompleteListener(mediaSeekCompleteListener);
			mediaPlayer.setOnCompletionListener(mediaCompletionListener);
			mediaPlayer.setOnErrorListener(mediaErrorListener);
			Log.e("openVideo", "sss mUri=" + videoUri);
			Log.e("openVideo", "sss mContext=" + this.context);
			// A URI takes precedence over a file path when both are set.
			if (videoUri != null) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(this.context, videoUri, videoHeaders);
			} else if (videoFilePath != null && videoFilePath.length() > 0) {
				mediaPlayer.setDataSource(videoFilePath);
			}
			// Marked as preparing before prepareAsync, so position and duration queries return
			// defaults until the prepared adapter calls setPrepared.
			playState = statePreparing;
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			// Starts in the buffering state so that the first position change seen by
			// checkBuffering reports buffering end.
			buffering = true;
			startTracking();
		} catch (IllegalArgumentException ex) {
			Log.e("openVideo", "sss IllegalArgumentException=" + ex);
			Log.e("openVideo",
					"sss IllegalArgumentException=" + ex.getMessage());
			ex.printStackTrace();
			mediaErrorListener.onError(mediaPlayer, 0, 0);
		} catch (SecurityException ex) {
			Log.e("openVideo", "sss SecurityException=" + ex);
			Log.e("openVideo", "sss SecurityException=" + ex.getMessage());
			ex.printStackTrace();
			mediaErrorListener.onError(mediaPlayer, 0, 0);
		} catch (IllegalStateException ex) {
			Log.e("openVideo", "sss IllegalStateException=" + ex);
			Log.e("openVideo",
					"sss IllegalStateException=" + ex.getMessage());
			ex.printStackTrace();
			mediaErrorListener.onError(mediaPlayer, 0, 0);
		} catch (IOException ex) {
			Log.e("openVideo", "sss IOException=" + ex);
			Log.e("openVideo", "sss IOException=" + ex.getMessage());
			ex.printStackTrace();
			mediaErrorListener.onError(mediaPlayer, 0, 0);
		}
	}

	static void clearPendingSeek(LocalVideoView view) {
		view.pendingSeek = 0;
	}

	// Reports buffering start when the position has not moved for over two
	// seconds, and buffering end once it moves again.
	static void checkBuffering(LocalVideoView view) {
		long now = System.currentTimeMillis();
		// lastProgressTime is not updated here, so the two-second limit counts from the last
		// startTracking call. Example: tracking started at t=0 and the position stays at 5000 on
		// the next check at t=2500, which reports a buffering start once; the buffering flag then
		// blocks repeats until the position moves.
		if (view.lastProgressTime > 0 && view.isInPlaybackState()) {
			long position = view.getCurrentPosition();
			if (!view.buffering && position == view.lastPosition
					&& now - view.lastProgressTime > 2000) {
				view.buffering = true;
				if (view.onInfoListener != null) {
					view.onInfoListener.onInfo(INFO_BUFFERING_START, 0);
				}
			} else if (view.buffering && position != view.lastPosition) {
				view.buffering = false;
				if (view.onInfoListener != null) {
					view.onInfoListener.onInfo(INFO_BUFFERING_END, 0);
				}
			}
			view.lastPosition = position;
		}
	}

	@Override
	public void clearPicture() {
	}

	@Override
	public long getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public long getDuration() {
		if (isInPlaybackState()) {
			if (duration > 0) {
				return duration;
			}
			duration = mediaPlayer.getDuration();
			return duration;
		}
		return duration;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public int getVideoLayout() {
		return videoLayout;
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean isInPlaybackState() {
		return ((mediaPlayer != null)
				&& (playState != statePreparing) && (playState != stateIdle));
	}

	@Override
	public boolean isPlaying() {
		return (isInPlaybackState() && mediaPlayer.isPlaying());
	}

	@Override
	public void pause() {
		// Tracking stops even when nothing was playing.
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		stopTracking();
	}

	@Override
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void seekTo(long time) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo((int) time);
			pendingSeek = 0;
		} else {
			pendingSeek = time;
		}
	}

	@Override
	public void setContainerSize(int width, int height) {
		containerWidth = width;
		containerHeight = height;
	}

	@Override
	public void setOnCompletionListener(IVideoViewOnCompletionListener listener) {
		onCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(IVideoViewOnErrorListener listener) {
		onErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(IVideoViewOnInfoListener listener) {
		onInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(IVideoViewOnPreparedListener listener) {
		onPreparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(IVideoViewOnSeekCompleteListener listener) {
		onSeekCompleteListener = listener;
	}

	@Override
	public void setVideoFilePath(String uri) {
		setVideoFilePath(uri, 0);
	}

	@Override
	public void setVideoFilePath(String uri, long time) {
		videoFilePath = uri;
		pendingSeek = time;
		openVideo();
	}

	@Override
	public void setVideoLayout(int layout) {
		setVideoLayout(layout, 0.0f);
	}

	@Override
	public void setVideoLayout(int layout, float scale) {
		ViewGroup.LayoutParams params = getLayoutParams();
		float containerScale = containerWidth / (float) containerHeight;
		float videoScale = videoWidth / (float) videoHeight;
		videoLayout = layout;
		// A scale above 0.01 overrides the video's own ratio; the one-argument overload passes 0,
		// so that overload uses the video's ratio.
		if (scale > 0.01f) {
			aspectRatio = scale;
		} else {
			aspectRatio = videoScale;
		}
		if (videoLayout == layoutZoom) {
			params.width = (containerScale > aspectRatio) ? containerWidth : (int) (aspectRatio * containerHeight);
			params.height = (containerScale < aspectRatio) ? containerHeight : (int) (containerWidth / aspectRatio);
		} else if (videoLayout == layoutScale) {
			params.width = (containerScale < aspectRatio) ? containerWidth : (int) (aspectRatio * containerHeight);
			params.height = (containerScale > aspectRatio) ? containerHeight : (int) (containerWidth / aspectRatio);
		} else {
			params.width = containerWidth;
			params.height = containerHeight;
		}
		setLayoutParams(params);
		// The surface buffer is fixed to the video's own dimensions, while the layout params
		// computed above set the on-screen size.
		getHolder().setFixedSize(videoWidth, videoHeight);
	}

	@Override
	public void setVideoURI(Uri uri, Map<String, String> headers) {
		setVideoURI(uri, headers, 0);
	}

	@Override
	public void setVideoURI(Uri uri, Map<String, String> headers, long time) {
		videoUri = uri;
		videoHeaders = headers;
		pendingSeek = time;
		openVideo();
	}

	@Override
	public void start() {
		// Tracking restarts even when the player is not yet prepared, which resets the stall
		// timer.
		if (isInPlaybackState()) {
			mediaPlayer.start();
		}
		startTracking();
	}

	@Override
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		stopTracking();
		duration = 0;
		videoWidth = 0;
		videoHeight = 0;
		videoUri = null;
		videoHeaders = null;
		playState = stateIdle;
	}

}
