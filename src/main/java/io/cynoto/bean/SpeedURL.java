package io.cynoto.bean;

/**
 * A speed-test node from /speed/config "nodes": its id and the file to download.
 */
public class SpeedURL {

	private int id;

	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
