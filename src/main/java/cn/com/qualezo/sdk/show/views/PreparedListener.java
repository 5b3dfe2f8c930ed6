package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;
import android.view.View;

import cn.com.qualezo.sdk.util.MLogUtil;

class PreparedListener implements MediaPlayer.OnPreparedListener {

	final VideoDialog v;

	PreparedListener(VideoDialog adVideoDialogPlayer) {
		v = adVideoDialogPlayer;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (v.mediaPlayer != null) {
			int vwidth = v.mediaPlayer.getVideoWidth();
			int vheight = v.mediaPlayer.getVideoHeight();
			// Zero width or height means no video size is known yet. Playback is then not started
			// and the buffering text stays.
			if (vheight != 0 && vwidth != 0) {
				MLogUtil.addLog("开始播放 mSeek = " + v.playPosition);
				mp.start();
				v.bufferingText.setVisibility(View.GONE);
				if (v.playPosition > 0) {
					// Seeks after start to resume from the position saved in surfaceDestroyed.
					mp.seekTo(v.playPosition);
				}

			}
		}
	}

}
