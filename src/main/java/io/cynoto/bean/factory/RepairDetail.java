/*
 * Pairs one RepairBase detail with its list of RepairLogBase entries. The two are set separately,
 * and nothing here ties the log entries to the detail.
 */
package io.cynoto.bean.factory;

import java.util.List;

public class RepairDetail {

	private RepairBase repairDetail;
	private List<RepairLogBase> repairLog;
	public RepairBase getRepairDetail() {
		return this.repairDetail;
	}
	public void setRepairDetail(RepairBase repairDetail) {
		this.repairDetail = repairDetail;
	}
	public List<RepairLogBase> getRepairLog() {
		return this.repairLog;
	}
	public void setRepairLog(List<RepairLogBase> repairLog) {
		this.repairLog = repairLog;
	}
	
}
