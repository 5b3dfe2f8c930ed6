/*
 * Custom UI loader for the "index" type and cache file.
 */
package io.cynoto.data.loader.impl.ui;

public class IndexUILoader extends CustomUILoader {

	public IndexUILoader() {
		super("index");
	}

	
}
