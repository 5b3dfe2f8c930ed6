/*
 * Reports click paths to MobclickAgent under one event id, using static state that persists
 * between calls. onParentClick and onChirenClick record levels that later calls join with "->". A
 * parent must therefore be set before child or grandson events are sent. onPath collects steps in
 * a shared buffer and submits it only when the last step is one of three terminal labels and the
 * whole path matches a list entry exactly.
 */
package io.cynoto.utils;

import com.umeng.analytics.MobclickAgent;

import io.cynoto.global.Global;

import java.util.ArrayList;
import java.util.List;

public class UMengUtils {
	private final static String eventId = "onclick";
	private static StringBuffer buffer = new StringBuffer();
	private static List<String> list = new ArrayList<String>();
	private static String parent,chiren;

	static {
		list.add("首页->上网->赚时间->上网->买时间");
		list.add("首页->上网->买时间->上网->赚时间");
		list.add("首页->上网->换时间->上网->赚时间");
		list.add("首页->上网->换时间->上网->买时间");
		list.add("首页->上网->赚时间->上网->换时间");
		list.add("首页->上网->买时间->上网->换时间");
		list.add("上网->赚时间->上网->买时间");
		list.add("上网->买时间->上网->赚时间");
		list.add("上网->换时间->上网->赚时间");
		list.add("上网->换时间->上网->买时间");
		list.add("上网->赚时间->上网->换时间");
		list.add("上网->买时间->上网->换时间");
	}

	public static void onParentClick(String parentName) {
		parent = parentName;
		MobclickAgent.onEvent(Global.getBaseActivity(), eventId, parentName);
	}

	public static void onChirenClick(String chirenName) {
		// chiren is stored even when parent is null, so a later grandson call can use it once a
		// parent is set.
		chiren = chirenName;
		if (parent != null && chirenName != null) {
			String name = parent + "->" + chirenName;
			MobclickAgent.onEvent(Global.getBaseActivity(), eventId, name);
		}
	}
	
	public static void onGrandsonClick(String grandsonName) {
		if (parent != null && chiren !=null && grandsonName != null) {
			String name = parent + "->" + chiren + "->" + grandsonName;
			MobclickAgent.onEvent(Global.getBaseActivity(), eventId, name);
		}
	}

	public static void onIndexMoudelClick(String moudelName, String btnName) {
		// When no parent click has been recorded, parent defaults to the first label used in the
		// list entries, and that default stays for later calls.
		if (parent == null) {
			parent = "首页";
		}
		if (btnName != null && moudelName != null) {
			String name = parent + "->" + moudelName + "->" + btnName;
			MobclickAgent.onEvent(Global.getBaseActivity(), eventId, name);
		}
	}

	public static void onPath(String path) {
		if (buffer.length() > 0) {
			buffer.append("->");
		}
		buffer.append(path);
		// A terminal label triggers a submission; any other step only extends the buffer.
		if (path.equals("买时间") || path.equals("赚时间") || path.equals("换时间")) {
			submitOnPath();
		} 
	}

	private static void submitOnPath() {
		// Paths of 23 characters or more are dropped. A shorter path is sent and cleared only on
		// an exact list match; otherwise it stays in the buffer and later steps are appended to
		// it.
		if (buffer.toString().length() < 23) { // 过长的路径直接丢弃
			for (String str : list) {
				if (str.equals(buffer.toString())) {
					MobclickAgent.onEvent(Global.getBaseActivity(), eventId, str);
					buffer.setLength(0);
					break;
				}
			}
		} else {
			buffer.setLength(0);
		}
	}
}
