/*
 * Wraps one ArticleBase, which is read and set as a whole.
 */
package io.cynoto.bean.factory;

public class ArticleDetail {
	
	private ArticleBase article;

	public ArticleBase getArticle() {
		return this.article;
	}

	public void setArticle(ArticleBase article) {
		this.article = article;
	}
	
	
}
