package io.cynoto.bean;

/**
 * Online-time note (/other/key_online): when the net time ends, the button text and its action.
 */
public class NetInfo {

	private String endTime;

	private String buttonDes;

	private ItemAction itemaction;

	public String getEndTime() {
		return endTime;
	}

	public String getButtonDes() {
		return buttonDes;
	}

	/**
	 * Never null, so callers can read its uri directly.
	 */
	public ItemAction getItemaction() {
		if (itemaction == null) {
			itemaction = new ItemAction();
		}
		return itemaction;
	}
}
