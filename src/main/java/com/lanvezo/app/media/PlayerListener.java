/*
 * Passes playback events from a PlaybackListener to the listener of a BestvLiveAudioPlayer.
 * Prepare also starts VideoTracker playback, completion also stops the tracker session, and errors
 * are passed on under a fixed code.
 */
package com.lanvezo.app.media;

import com.lanvezo.app.playback.PlaybackListener;
import com.lanvezo.app.tracker.VideoTracker;

final class PlayerListener implements PlaybackListener {
    final BestvLiveAudioPlayer player;

    PlayerListener(BestvLiveAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPrepared() {
        player.listener.onPrepared();
        // The first argument works out to 259,200,000 ms, which is three days; the second is 0.
        VideoTracker.beginPlayback(3 * 24 * 60 * 60 * 1000L, 0L);
    }

    @Override
    public final void onError(int errorCode) {
        // The fixed code 2002 goes first and the player's own error code second.
        player.listener.onError(2002, errorCode);
    }

    @Override
    public final void onCompletion() {
        player.listener.onCompletion();
        VideoTracker.stopSession();
    }
}
