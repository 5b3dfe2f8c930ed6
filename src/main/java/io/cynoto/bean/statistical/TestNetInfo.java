package io.cynoto.bean.statistical;

/**
 * One network test download: url, response time (ms), bytes read, speed, start and end (ms).
 */
public class TestNetInfo {

	private String url;

	private long responseTime;

	private long size;

	private int speed;

	private long start;

	private long end;

	public TestNetInfo(String url, long responseTime, long size, int speed, long start, long end) {
		this.url = url;
		this.responseTime = responseTime;
		this.size = size;
		this.speed = speed;
		this.start = start;
		this.end = end;
	}
}
