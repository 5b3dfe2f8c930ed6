/*
 * Tests PlaybackManager against the video server that SdkTestSupport starts fresh for each test.
 * It covers programme and pause ad lookups by vid, filtering of the rate list, the 20-second
 * channel cache, and what happens after the server expires sessions, with and without a working
 * re-verification.
 */
package com.lanvezo.app.login;

import com.lanvezo.app.login.callback.LiveUrlCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.lanvezo.app.SdkTestSupport.await;
import static com.lanvezo.app.SdkTestSupport.server;
import static com.lanvezo.app.SdkTestSupport.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
	/**
	 * Set by the callback in loadTid: null means no answer yet, and an empty string means onError.
	 */
	private String url;

	@Test
	public void fetchesProgrammeAndPauseAdsForAVid() throws Exception {
		startSdk(false);
		server.setProgrammeAd("v1", "{\"adspace\":\"pre\"}");
		server.setPauseAd("v1", "{\"img\":\"http://ads/p.png\"}");
		PlaybackManager manager = PlaybackManager.getInstance();
		assertEquals("{\"adspace\":\"pre\"}", manager.fetchProgramAd("v1", RuntimeEnvironment.getApplication()));
		assertEquals("{\"img\":\"http://ads/p.png\"}", PlaybackManager.fetchPauseAd("v1", RuntimeEnvironment.getApplication()));
		// An unknown vid yields an empty string, not null.
		assertEquals("", manager.fetchProgramAd("v2", RuntimeEnvironment.getApplication()));
	}

	@Test
	public void rateListKeepsServerOrderAndDropsVipAndUrllessEntries() throws Exception {
		startSdk(false);
		// The rates are added in server order; 4K is marked VIP (last argument true) and SD has no
		// URL, so only HD and LD should remain, in that order.
		server.addRate("v1", "f1", "HD", 2000, "http://media/hd.mp4", false);
		server.addRate("v1", "f1", "4K", 8000, "http://media/4k.mp4", true);
		server.addRate("v1", "f1", "SD", 800, null, false);
		server.addRate("v1", "f1", "LD", 400, "http://media/ld.mp4", false);
		ArrayList<Item> items = PlaybackManager.getInstance().fetchVideoRates("v1", "f1");
		assertEquals(2, items.size());
		// Item fields carry the rate: name holds the URL, value the label and type the bitrate.
		assertEquals("http://media/hd.mp4", items.get(0).name);
		assertEquals("HD", items.get(0).value);
		assertEquals(2000, items.get(0).type);
		assertEquals("LD", items.get(1).value);
	}

	@Test
	public void channelIsCachedFor20Seconds() throws Exception {
		startSdk(false);
		PlaybackManager manager = PlaybackManager.getInstance();
		server.addChannel("t1", "http://live/a.m3u8");
		assertEquals("http://live/a.m3u8", loadTid(manager));
		server.addChannel("t1", "http://live/b.m3u8");
		// Still a: the server's new URL is not fetched while the cached entry is fresh.
		assertEquals("http://live/a.m3u8", loadTid(manager));
		// Backdating fetchedAt by 20001 ms puts the entry 1 ms past its 20-second lifetime, so the
		// next load fetches b.
		manager.tidCache.get("t1").fetchedAt -= 20001;
		assertEquals("http://live/b.m3u8", loadTid(manager));
	}

	private String loadTid(PlaybackManager manager) throws Exception {
		url = null;
		// The test requires loadTidInfo to return true, then waits for a callback to set url.
		assertTrue(manager.loadTidInfo("t1", new LiveUrlCallback() {
			public void onError() {
				url = "";
			}

			public void onSucceed(String playUrl) {
				url = playUrl;
			}
		}));
		await(() -> url != null);
		return url;
	}

	@Test
	public void expiredSessionVerifiesAgainAndRetries() throws Exception {
		startSdk(false);
		server.addRate("v1", "f1", "SD", 800, "http://media/sd.mp4", false);
		PlaybackManager manager = PlaybackManager.getInstance();
		server.expireSessions();
		// After expiry the manager must verify again and retry, so the one rate still comes back.
		assertEquals(1, manager.fetchVideoRates("v1", "f1").size());
		server.expireSessions();
		// With the server refusing as well, re-verification fails: the list is empty and
		// loginState drops to 0.
		server.refusing = true;
		assertEquals(0, manager.fetchVideoRates("v1", "f1").size());
		assertEquals(0, manager.loginState);
	}
}
