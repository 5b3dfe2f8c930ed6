package io.cynoto.bean;

/**
 * One step of a task: status 0 to do, 1 reward claimable; time the run time it needs and
 * progress the time run so far; giftType 1 rewards days of net time, else score.
 */
public class PhaseDesc {

	private int status;

	private int time;

	private int progress;

	private String completeTime;

	private int days;

	private String desc;

	private int score;

	private int giftType;

	public int getStatus() {
		return status;
	}

	public int getTime() {
		return time;
	}

	public int getProgress() {
		return progress;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public int getDays() {
		return days;
	}

	public String getDesc() {
		return desc;
	}

	public int getScore() {
		return score;
	}

	public int getGiftType() {
		return giftType;
	}
}
