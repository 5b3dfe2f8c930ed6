/*
 * Starts playback once the dialog's player is prepared, but only when it reports a nonzero video
 * width and height, then hides the buffering label.
 */
package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;
import android.view.View;

import cn.com.qualezo.sdk.util.MLogUtil;

class PreparedListener implements MediaPlayer.OnPreparedListener {

	final VideoDialog owner;

	PreparedListener(VideoDialog dialog) {
		owner = dialog;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (owner.mediaPlayer != null) {
			int vwidth = owner.mediaPlayer.getVideoWidth();
			int vheight = owner.mediaPlayer.getVideoHeight();
			if (vheight != 0 && vwidth != 0) {
				MLogUtil.addLog("开始播放 mSeek = " + owner.playPosition);
				mp.start();
				owner.bufferingText.setVisibility(View.GONE);
				// SurfaceCallback saves playPosition when the surface goes away mid-play, so the
				// restart resumes from there.
				if (owner.playPosition > 0) {
					mp.seekTo(owner.playPosition);
				}

			}
		}
	}

}
