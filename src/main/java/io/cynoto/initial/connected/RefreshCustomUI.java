/*
 * Connected step whose initialize is empty, so running it has no effect.
 */
package io.cynoto.initial.connected;

public class RefreshCustomUI implements ConnectedInitialize {

	@Override
	public void initialize() {
	}

}
