/*
 * Wraps a list of FactoryIndexBase entries under the field name article.
 */
package io.cynoto.bean.factory;

import java.util.List;

public class FactoryArticleList {
	
	private List<FactoryIndexBase> article;
	public List<FactoryIndexBase> getArticle() {
		return article;
	}

	public void setArticle(List<FactoryIndexBase> article) {
		this.article = article;
	}
}
