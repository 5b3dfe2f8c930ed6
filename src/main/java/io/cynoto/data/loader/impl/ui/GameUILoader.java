/*
 * Custom UI loader for the "game" type and cache file.
 */
package io.cynoto.data.loader.impl.ui;

public class GameUILoader extends CustomUILoader {

	public GameUILoader() {
		super("game");
	}

}
