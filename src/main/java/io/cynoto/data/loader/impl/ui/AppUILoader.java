/*
 * Custom UI loader for the "soft" type and cache file.
 */
package io.cynoto.data.loader.impl.ui;

public class AppUILoader extends CustomUILoader {

	public AppUILoader() {
		super("soft");
	}

}
