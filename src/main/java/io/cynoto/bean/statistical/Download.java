package io.cynoto.bean.statistical;

/**
 * One finished download: its url, speed (bytes/s) and start and end times (ms).
 */
public class Download {

	private String url;

	private Long speed;

	private long start;

	private long end;

	public Download(String url, Long speed, long start, long end) {
		this.url = url;
		this.speed = speed;
		this.start = start;
		this.end = end;
	}
}
