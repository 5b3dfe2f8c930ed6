package com.lanvezo.app.view;

/**
 * One bitrate the video offers; name is its label.
 */
public class VideorateInfo {
	public String name;
}
