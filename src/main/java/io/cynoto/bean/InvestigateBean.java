package io.cynoto.bean;

/**
 * A survey of GET /research/list (InvestigateTaskActivity): its title, length, end time, approval,
 * rewards and the page it opens (the user id is appended to url).
 */
public class InvestigateBean {

	private String title;

	private String length;

	private String endTime;

	private String approval;

	private String rewardDay;

	private String rewardPoints;

	private String url;

	public String getTitle() {
		return title;
	}

	public String getLength() {
		return length;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getApproval() {
		return approval;
	}

	public String getRewardDay() {
		return rewardDay;
	}

	public String getRewardPoints() {
		return rewardPoints;
	}

	public String getUrl() {
		return url;
	}
}
