/*
 * Wraps a list of QuestionBase entries that is stored and returned as given.
 */
package io.cynoto.bean.factory;

import java.util.List;

public class Question {
	private List<QuestionBase> question;
	public List<QuestionBase> getQuestion() {
		return question;
	}

	public void setQuestion(List<QuestionBase> question) {
		this.question = question;
	}
}
