package io.cynoto.bean;

/**
 * One measured speed (KB/s) of a speed-test node, reported to /speed/report.
 */
public class SpeedInfo {

	private int nodeId;

	private double speed;

	private long reportTime;

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public long getReportTime() {
		return reportTime;
	}

	public void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}
}
