package io.cynoto.bean.factory;

/**
 * A factory article: shown inline from content, or loaded from source when that is a page address.
 */
public class ArticleBase {

	private String name;

	private String date;

	private String hits;

	private String content;

	private String source;

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getHits() {
		return hits;
	}

	public String getContent() {
		return content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
