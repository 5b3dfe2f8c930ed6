/*
 * Plain holder of a video tab's public string fields.
 */
package io.cynoto.video;

public class VideoTab {

	public String nick_name;
	public String cid;
	public String name;
	public String icon;
	public String level;
}
