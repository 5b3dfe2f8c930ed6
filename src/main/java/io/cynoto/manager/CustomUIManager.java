/*
 * Enum singleton with one constant and no state or behavior.
 */
package io.cynoto.manager;

public enum CustomUIManager {
	
	INSTANCE;
	
}
