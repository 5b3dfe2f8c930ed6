/*
 * Holds a single score value for an invite.
 */
package io.cynoto.bean.dataobject;

public class Invite {
	int score;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
