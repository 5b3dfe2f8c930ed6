package com.lanvezo.app.tracker;

/**
 * One watch session as VideoTracker keeps it.
 */
final class TrackerRecord {
	String videoId;
	String sessionId;
	int startPosition;
	int playedTime;
	int eventCount;
	int reportCount;
	long lastTime;
}
