/*
 * View item types, each tied to a snake_case string returned by getValue.
 */
package io.cynoto.constants.viewbuilder;

public enum DataItemType {

	INNER_TAB_CONTAINER("inner_tab_container"), INNER_TAB("inner_tab"), MIX_VIEWPAGER(
			"mix_viewpager"), MSG_LISTVIEW("msg_listview"), ROOT("root"),

	BIG_EYE_AD_BANNER("big_eye_ad_banner"), APP_INFO("app_info"), SPLIT_LINE(
			"split_line"), TASK_DESC_LISTVIEW("task_desc_listview"), COMMENT_LISTVIEW(
			"comment_listview"), COMMENT_RTLISTVIEW("comment_rtlistview");

	private String value;

	private DataItemType(String value) {
		this.value = value;
	}

	/**
	 * Every string is the lowercase form of its constant's name, e.g. BIG_EYE_AD_BANNER gives
	 * "big_eye_ad_banner".
	 */
	public String getValue() {
		return this.value;
	}

}
