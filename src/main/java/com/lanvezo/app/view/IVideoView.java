/*
 * Defines the contract for a video surface. Callers pick a source (a file path or a URI with
 * request headers, either with an optional start offset), control playback and seeking, and
 * receive prepared, seek, completion, error and info events through listeners. Output size comes
 * from the container size plus a layout mode.
 */
package com.lanvezo.app.view;

import android.net.Uri;
import android.view.View;

import java.util.Map;

public interface IVideoView {

	int INFO_BUFFERING_END = 702;

	int INFO_BUFFERING_START = 701;

	/**
	 * The layout codes select, in setVideoLayout, between fitting the video inside the container,
	 * stretching it to the container, and zooming it to cover the container.
	 */
	int VIDEO_LAYOUT_SCALE = 1;

	int VIDEO_LAYOUT_STRETCH = 2;

	int VIDEO_LAYOUT_ZOOM = 3;

	void clearPicture();

	long getCurrentPosition();

	long getDuration();

	int getVideoHeight();

	int getVideoLayout();

	int getVideoWidth();

	View getView();

	boolean isInPlaybackState();

	boolean isPlaying();

	void pause();

	void release();

	void seekTo(long time);

	void setContainerSize(int width, int height);

	void setOnCompletionListener(IVideoViewOnCompletionListener listener);

	void setOnErrorListener(IVideoViewOnErrorListener listener);

	void setOnInfoListener(IVideoViewOnInfoListener listener);

	void setOnPreparedListener(IVideoViewOnPreparedListener listener);

	void setOnSeekCompleteListener(IVideoViewOnSeekCompleteListener listener);

	void setVideoFilePath(String uri);

	void setVideoFilePath(String uri, long time);

	void setVideoLayout(int layout);

	void setVideoLayout(int layout, float scale);

	void setVideoURI(Uri uri, Map<String, String> headers);

	void setVideoURI(Uri uri, Map<String, String> headers, long time);

	void start();

	void stopPlayback();
}
