package io.cynoto.bean.factory;

/**
 * One step in a repair's log: date, status text, description and the repairer assigned.
 */
public class RepairLogBase {

	private String date;

	private String statusCn;

	private String description;

	private String repairUsername;

	private String repairPhone;

	public String getDate() {
		return date;
	}

	public String getStatusCn() {
		return statusCn;
	}

	public String getDescription() {
		return description;
	}

	public String getRepairUsername() {
		return repairUsername;
	}

	public String getRepairPhone() {
		return repairPhone;
	}
}
