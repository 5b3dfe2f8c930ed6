/*
 * Single-method callback that hands a ClickAction to its implementer.
 */
package io.cynoto.ui.view;

public interface ItemClickMonitor {
	public void onClick(ClickAction clickAction);
	
}
