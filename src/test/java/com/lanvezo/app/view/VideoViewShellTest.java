/*
 * Runs VideoViewShell inside a Robolectric activity against the test video server. It covers SDK
 * initialisation success and refusal, on-demand play, pause, seek and rate switching, opening at a
 * start time, live channel and schedule playback, and the VS, VR and VE reports. A dynamic proxy
 * records every listener callback into events, and each wait runs the main looper until its
 * condition holds.
 */
package com.lanvezo.app.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lanvezo.app.config.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static com.lanvezo.app.SdkTestSupport.await;
import static com.lanvezo.app.SdkTestSupport.report;
import static com.lanvezo.app.SdkTestSupport.result;
import static com.lanvezo.app.SdkTestSupport.server;
import static com.lanvezo.app.SdkTestSupport.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewShellTest {
	private final List<String> events = new ArrayList<String>();
	private VideoViewShell shell;

	@Before
	public void setUp() {
		// Every source reports a 60000 ms duration and no preparation delay, so prepare finishes
		// without waiting and getDuration gives 60000.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shell = new VideoViewShell(activity);
		activity.setContentView(shell);
		// Records each callback by name, with the error code for onError.
		shell.setPlayerEventListner((VideoViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { VideoViewListener.class }, (proxy, method, args) -> {
					// For example, onError called with 404 is recorded as "onError 404".
					events.add(method.getName() + (method.getName().equals("onError") ? " " + args[0] : ""));
					// Callbacks returning boolean answer false; void ones get null, which is
					// ignored.
					return method.getReturnType() == boolean.class ? false : null;
				}));
	}

	private MediaPlayer player() {
		// The shell's videoView must be a LocalVideoView for this cast to work.
		return ((LocalVideoView) shell.videoView).mediaPlayer;
	}

	private void awaitOpened(String url) throws Exception {
		// Opened means the player's data source is the expected URL and onPrepared has been heard.
		// events is not always cleared between opens, so the data source check is what tells one
		// open from the next.
		await(() -> player() != null && shadowOf(player()).getDataSource().equals(DataSource.toDataSource(url))
				&& events.contains("onPrepared"));
	}

	@Test
	public void initVerifiesAppliesConfigAndReportsRefusal() throws Exception {
		// Cleared first so that seeing "Hi" proves the server's config was applied.
		ConfigStore.appName = "";
		startSdk(false);
		assertEquals("complete", result);
		assertTrue(VideoViewShell.IsInitializedComplete());
		assertEquals("Hi", ConfigStore.appName);
		assertEquals("bestvplayer_1.0", ConfigStore.appTag);
		// A refusing server replaces the first one and must leave the shell uninitialised.
		startSdk(true);
		assertEquals("failed", result);
		assertFalse(VideoViewShell.IsInitializedComplete());
	}

	@Test
	public void onDemandPlaysPausesSeeksAndSwitchesRate() throws Exception {
		startSdk(false);
		server.addRate("v1", "f1", "SD", 800, "http://media/sd.mp4", false);
		server.addRate("v1", "f1", "HD", 2000, "http://media/hd.mp4", false);
		shell.StartPlay("v1", "f1");
		awaitOpened("http://media/sd.mp4");
		// The first rate in server order, SD, plays by default.
		assertEquals("SD", shell.getCurrentVideorate().name);
		assertEquals(60000, shell.getDuration());
		shell.play();
		assertTrue(player().isPlaying());
		shell.pause();
		assertTrue(shell.IsPaused());
		assertFalse(player().isPlaying());
		shell.play();
		shell.seekTo(30000);
		// The seek counts as done once onSeekComplete is heard and the position has reached 30000.
		await(() -> events.contains("onSeekComplete") && shell.getCurrentPosition() >= 30000);
		// Cleared so that awaitOpened below needs a fresh onPrepared from the HD source.
		events.clear();
		shell.SetVideorate(1);
		awaitOpened("http://media/hd.mp4");
		assertEquals("HD", shell.getCurrentVideorate().name);
		// Switching rate resumes at the position of 30000 ms.
		assertEquals(30000, shell.getCurrentPosition());
		shell.StartPlay("unknown", "f1");
		// An unknown vid ends in onError 404 with the shell stopped.
		await(() -> events.contains("onError 404"));
		assertTrue(shell.IsStop());
	}

	@Test
	public void aVideoOpenedWithAStartTimeStartsThere() throws Exception {
		LocalVideoView view = (LocalVideoView) shell.videoView;
		view.setVideoURI(Uri.parse("http://media/at.mp4"), null, 20000);
		// No SDK start is needed here; the view itself must reach playback state already
		// positioned at the start time.
		await(() -> view.isInPlaybackState() && view.getCurrentPosition() == 20000);
		view.setVideoFilePath("/sdcard/at.mp4", 40000);
		await(() -> view.isInPlaybackState() && view.getCurrentPosition() == 40000);
	}

	@Test
	public void livePlaysChannelAndScheduleEntry() throws Exception {
		startSdk(false);
		server.addChannel("t1", "http://live/t1.m3u8");
		server.addProgramme("t1", "03-01 Wed", "20:00", "http://live/t1-0301-2000.m3u8");
		shell.StartPlayLive("t1");
		awaitOpened("http://live/t1.m3u8");
		shell.StartPlayLive("t1", "03-01 Wed", "20:00");
		awaitOpened("http://live/t1-0301-2000.m3u8");
		// A schedule entry the server does not hold ends in onError -1003.
		shell.StartPlayLive("t1", "03-02 Thu", "20:00");
		await(() -> events.contains("onError -1003"));
	}

	@Test
	public void statsAndWatchTimeReachTheServer() throws Exception {
		startSdk(false);
		server.addRate("v2", "f2", "SD", 800, "http://media/v2.mp4", false);
		shell.StartPlay("v2", "f2");
		awaitOpened("http://media/v2.mp4");
		shell.play();
		// Playing for at least 300 ms gives VE a spend of 300 or more.
		Thread.sleep(300);
		// Fires the completion listener directly instead of waiting out the 60-second duration.
		shadowOf(player()).invokeCompletionListener();
		assertTrue(events.contains("onCompletion"));
		assertEquals("v2", report("VS").get("vid"));
		assertEquals("f2", report("VR").get("fdn"));
		assertTrue(Long.parseLong(report("VE").get("spend")) >= 300);
		// VS and VE must carry the same player_session.
		assertEquals(report("VS").get("player_session"), report("VE").get("player_session"));
	}
}
