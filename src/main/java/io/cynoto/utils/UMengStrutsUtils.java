/*
 * Sends analytics events through MobclickAgent with a list of labels. register builds a two-label
 * list, REGISTER then the given type, and passes it to add.
 */
package io.cynoto.utils;

import com.umeng.analytics.MobclickAgent;

import io.cynoto.global.Global;

import java.util.ArrayList;
import java.util.List;

public class UMengStrutsUtils {
	
	public final static String REGISTER = "register"; 		// 注册
	public final static String VIDEO    = "video";   	    // 视频
	
	public static void add(List<String> labels){
		MobclickAgent.onEvent(Global.getBaseContext(), labels, 1, "label");
	}
	
	
	public static void register(String type){
		List<String> labels = new ArrayList<String>();
		labels.add(REGISTER);
		labels.add(type);
		add(labels);
	}
}
