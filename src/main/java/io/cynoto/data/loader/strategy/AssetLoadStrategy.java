/*
 * Declares no members and implements no interface.
 */
package io.cynoto.data.loader.strategy;

public class AssetLoadStrategy {
	
}
