/*
 * Groups four separate lists of FactoryIndexBase entries for an index view. Each list is stored
 * and returned as given, and any of them stays null until it is set. toString reports only three
 * of them.
 */
package io.cynoto.bean.factory;

import java.util.List;

public class FactoryIndex {
	/**
	 * This list is not part of the toString output.
	 */
	private List<FactoryIndexBase> article;
	
	public List<FactoryIndexBase> getArticle() {
		return article;
	}

	public void setArticle(List<FactoryIndexBase> article) {
		this.article = article;
	}

	/**
	 * The three lists are independent of each other and of article; no setter copies between them.
	 */
	private List<FactoryIndexBase> gonggaoContents;
	private List<FactoryIndexBase> newArticleContents;
	private List<FactoryIndexBase> topArticleContents;
	public List<FactoryIndexBase> getGonggaoContents() {
		return gonggaoContents;
	}

	public void setGonggaoContents(List<FactoryIndexBase> gonggaoContents) {
		this.gonggaoContents = gonggaoContents;
	}

	public List<FactoryIndexBase> getNewArticleContents() {
		return newArticleContents;
	}

	public void setNewArticleContents(List<FactoryIndexBase> newArticleContents) {
		this.newArticleContents = newArticleContents;
	}

	public List<FactoryIndexBase> getTopArticleContents() {
		return topArticleContents;
	}

	public void setTopArticleContents(List<FactoryIndexBase> topArticleContents) {
		this.topArticleContents = topArticleContents;
	}

	@Override
	public String toString() {
		return "FactoryIndex [gonggaoContents=" + gonggaoContents
				+ ", newArticleContents=" + newArticleContents
				+ ", topArticleContents=" + topArticleContents + "]";
	}
	
	
}
