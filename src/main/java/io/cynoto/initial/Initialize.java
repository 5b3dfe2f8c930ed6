package io.cynoto.initial;

/**
 * the interface of initialize
 *
 */
public interface Initialize {

	/**
	 * initialize
	 */

	public void initialize();
}
