package io.cynoto.constants.persistence;

/**
 * No attached codes; reordering the constants changes their ordinal().
 */
public enum ReportStatus {

	NEW, ERROR, FINISHED //new:未提交，error:提交错误，finished:已提交
	
}
