package io.cynoto.bean.factory;

/**
 * An article entry of the factory lists: id, title, date, hits and thumbnail.
 */
public class FactoryIndexBase {

	private int id;

	private String name;

	private String date;

	private String hits;

	private String thumbHttp;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getHits() {
		return hits;
	}

	public String getThumbHttp() {
		return thumbHttp;
	}
}
