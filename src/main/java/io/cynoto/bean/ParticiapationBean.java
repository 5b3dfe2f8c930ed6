package io.cynoto.bean;

/**
 * A survey the user answered, of GET /research/answer (ParticipationActivity): its title, time and
 * audit status code (c, s, q, cp, cr).
 */
public class ParticiapationBean {

	private String status;

	private String title;

	private String time;

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
}
