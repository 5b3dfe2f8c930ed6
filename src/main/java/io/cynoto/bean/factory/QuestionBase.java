package io.cynoto.bean.factory;

/**
 * A factory survey entry: title, thumbnail and the page it opens.
 */
public class QuestionBase {

	private String name;

	private String thumbHttp;

	private String url;

	public String getName() {
		return name;
	}

	public String getThumbHttp() {
		return thumbHttp;
	}

	public String getUrl() {
		return url;
	}
}
