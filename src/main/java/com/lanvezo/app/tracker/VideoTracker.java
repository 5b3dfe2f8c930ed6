/*
 * Tracks one playback session at a time in static fields and writes the current record to shared
 * preferences after each change, so a record left by an interrupted session can be found and
 * discarded later. The calls go in order: init, startSession (state 2), beginPlayback (state 3),
 * then updateProgress, countStall and countSeek during playback, and finally stopSession, which
 * returns the played milliseconds and clears the stored record. Calls made in the wrong state do
 * nothing.
 */
package com.lanvezo.app.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanvezo.base.context.AppContext;
import com.lanvezo.app.util.NetworkUtil;

import java.util.UUID;

public final class VideoTracker {
	public static int playerState = 1;
	public static String channelId = "";
	public static String deviceId = "";
	public static String osVersion = "";
	public static String deviceModel = "";
	public static String networkAddress = "";
	static private SharedPreferences prefs = null;
	static private TrackerRecord currentRecord = null;
	/**
	 * 0 idle, 2 session created, 3 playing.
	 */
	static private int state = 0;
	static private boolean initialized = false;
	static private long position = 0;
	static private long lastReportTime = 0;
	
	/**
	 * Collects device identifiers once, putting "" in place of any null, and opens the
	 * preferences. Without init, prefs stays null, so records are neither saved nor loaded.
	 */
	public static void init(final Context context) {
		if ( !initialized )
		{
			deviceId = readDeviceId();
			if ( deviceId == null )
				deviceId = "";
			osVersion = Build.VERSION.RELEASE;
			if ( osVersion == null )
				osVersion = "";
			deviceModel = Build.MODEL;
			if ( deviceModel == null )
				deviceModel = "";
			networkAddress = NetworkUtil.getMacAddress(context);
			if ( networkAddress == null )
				networkAddress = "";
			channelId = NetworkUtil.getDeviceId(AppContext.getContext());
			if ( channelId == null )
				channelId = "";
			state = 0;
			prefs = context.getSharedPreferences("com.lanvezo.player.videotracker", Context.MODE_PRIVATE);
			initialized = true;
		}
	}
	
	/**
	 * A stored record is only deleted; it is never copied into currentRecord.
	 */
	public static void recoverSession() {
		TrackerRecord info = loadRecord();
		if ( info != null ) {
			clearRecord();
		}
	}
	
	/**
	 * Deletes any leftover record and creates a fresh one with a random UUID. Nothing is stored
	 * until beginPlayback.
	 */
	public static void startSession(String videoId) {
		TrackerRecord info = loadRecord();
		if ( info != null ) {
			clearRecord();
		}
		
		currentRecord = new TrackerRecord();
		currentRecord.sessionId = UUID.randomUUID().toString();
		currentRecord.videoId = videoId;
		state = 2;
	}
		
	public static void beginPlayback(long oldPosition, final long newPosition) {
		if ( state == 2 ) {
			// The int cast keeps only the low 32 bits of oldPosition.
			currentRecord.startPosition = (int) oldPosition;
			currentRecord.reportCount = 0;
			currentRecord.eventCount = 0;
			currentRecord.playedTime = 0;
			state = 3;
			currentRecord.lastTime = System.currentTimeMillis();
			position = newPosition;
			saveRecord(currentRecord);
		}
	}
	
	public static void updateProgress(final long playPosition) {
		if ( state == 3 ) {
			long milis = System.currentTimeMillis();
			boolean count = false;
			position = playPosition;
			// Only gaps under five seconds count as played time: updates at 0, 1000 and 9000 ms
			// add 1000 ms and skip the 8000 ms gap. reportCount counts whole five-second blocks,
			// so 12000 ms gives 2.
			if ( milis - currentRecord.lastTime < 5000 ) {
				currentRecord.playedTime += (int) (milis - currentRecord.lastTime);
				currentRecord.reportCount = currentRecord.playedTime / 5000;
				count = true;
			}
			
			currentRecord.lastTime = milis;
			
			if ( count && milis - lastReportTime > 60000 )  {
				lastReportTime = milis;
			}
			
			saveRecord(currentRecord);
		}
	}
	
	public static void countStall() {
		if ( state == 3 ) {
			// Stalls and seeks add to the same eventCount.
			currentRecord.eventCount += 1;
			saveRecord(currentRecord);
		}
	}
	
	public static void countSeek() {
		if ( state == 3 ) {
			currentRecord.eventCount += 1;
			saveRecord(currentRecord);
		}
	}
	
	/**
	 * Adds the last gap if it is under five seconds and returns the total in milliseconds, or 0
	 * when not playing. State resets to idle in every case, while currentRecord stays so that
	 * getPlayedTime still reports it.
	 */
	public static long stopSession() {
		long playedTime = 0;
		if ( state == 3 ) {
			long milis = System.currentTimeMillis();
			if ( milis - currentRecord.lastTime < 5000 ) {
				currentRecord.playedTime += (int) (milis - currentRecord.lastTime);
			}

			playedTime = currentRecord.playedTime;
		}
		
		state = 0;
		clearRecord();
		return playedTime;
	}
	
	public static long getPlayedTime() {
		long playedTime = 0;
		if ( currentRecord != null ) {
			playedTime = currentRecord.playedTime;
		}
		
		return playedTime;
	}
	
	/**
	 * Stores one comma-separated line: videoId, startPosition, playedTime, eventCount,
	 * reportCount, sessionId. loadRecord splits on commas, so a videoId containing a comma shifts
	 * the fields.
	 */
	private static void saveRecord(TrackerRecord info) {
		if ( prefs != null ) {
			String record = String.format("%s,%d,%d,%d,%d,%s",
				info.videoId,
				info.startPosition,
				info.playedTime,
				info.eventCount,
				info.reportCount,
				info.sessionId
			);
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("VideoTrackerInfo", record);
			editor.commit();
		}
	}
	
	/**
	 * Returns null when prefs is unset, the entry is missing or has fewer than six fields, or a
	 * number fails to parse.
	 */
	private static TrackerRecord loadRecord() {
		if ( prefs != null ) {
			String record = prefs.getString("VideoTrackerInfo", "");
			if ( record != null && record.length() > 0 ) {
				try {
					String[] values = record.split(",");
					TrackerRecord info = new TrackerRecord();
					info.videoId = values[0];
					info.startPosition = Integer.parseInt(values[1]);
					info.playedTime = Integer.parseInt(values[2]);
					info.eventCount = Integer.parseInt(values[3]);
					info.reportCount = Integer.parseInt(values[4]);
					if ( values.length > 5 ) {
						info.sessionId = values[5];
					} else {
						return null;
					}
					return info;
				}
				catch(Exception e) {
					return null;
				}
			}
		}
		
		return null;
	}
	
	private static void clearRecord() {
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("VideoTrackerInfo");
			editor.commit();
		}
	}

	/**
	 * Falls back to Build.MODEL only when the lookup throws, for example for lack of permission; a
	 * null from getDeviceId stays null and init turns it into "".
	 */
	private static String readDeviceId() {
		String device = null;
		try {
			TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService("phone");
			device = tm.getDeviceId();
		}
		catch (Exception e) {
			e.printStackTrace();
			device = Build.MODEL;
		}
		
		return device;
	}
}
