/*
 * Wraps a list of RepairBase entries that is stored and returned as given.
 */
package io.cynoto.bean.factory;

import java.util.List;

public class Repair {

	
	private List<RepairBase> repairList;

	public List<RepairBase> getRepairList() {
		return this.repairList;
	}

	public void setRepairList(List<RepairBase> repairList) {
		this.repairList = repairList;
	}
	
}
