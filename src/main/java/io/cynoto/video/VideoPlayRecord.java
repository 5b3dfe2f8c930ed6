/*
 * Plain data holder for one entry of video playback history: identifiers, title, link, time
 * values, episode info and a selection flag. Every field is public and also has a getter and
 * setter that only read or assign it, with no validation or conversion.
 */
package io.cynoto.video;

public class VideoPlayRecord {

	public String vid;
	public String attr;
	public String name;
	public String url;
	/**
	 * The time values are kept as raw strings, so callers must agree on their format; nothing here
	 * parses or compares them.
	 */
	public String time_count;
	public String play_time_point;
	public String current_time;
	public String episodes;
	/**
	 * Defaults to false for a new record, and callers can set it directly or through setChecked.
	 */
	public boolean isChecked;
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getTime_count() {
		return time_count;
	}

	public void setTime_count(String time_count) {
		this.time_count = time_count;
	}

	public String getCurrent_time() {
		return current_time;
	}

	public void setCurrent_time(String current_time) {
		this.current_time = current_time;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPlay_time_point() {
		return play_time_point;
	}

	public void setPlay_time_point(String play_time_point) {
		this.play_time_point = play_time_point;
	}

	public String getEpisodes() {
		return episodes;
	}

	public void setEpisodes(String episodes) {
		this.episodes = episodes;
	}

}
