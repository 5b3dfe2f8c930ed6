/*
 * Custom UI loader for the "find" type and cache file.
 */
package io.cynoto.data.loader.impl.ui;

/**
 * 发现UI数据 加载器
 */
public class DiscoverUILoader extends CustomUILoader {

	public DiscoverUILoader() {
		super("find");
	}

}
