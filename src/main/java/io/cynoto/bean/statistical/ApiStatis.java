package io.cynoto.bean.statistical;

/**
 * Time one server call took: its path, start and end (ms) and the run time between them.
 */
public class ApiStatis {

	private String path;

	private long start;

	private long end;

	private long runTime;

	public void setPath(String path) {
		this.path = path;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void stop() {
		this.end = System.currentTimeMillis();
		this.runTime = end - start;
	}
}
