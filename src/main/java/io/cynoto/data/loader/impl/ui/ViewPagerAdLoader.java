/*
 * Custom UI loader for the "hp" type and cache file.
 */
package io.cynoto.data.loader.impl.ui;

/**
 * 首页viewPager广告位的UI加载类
 * 
 */
public class ViewPagerAdLoader extends CustomUILoader {

	

	public ViewPagerAdLoader() {
		super("hp");
	}
	
}
