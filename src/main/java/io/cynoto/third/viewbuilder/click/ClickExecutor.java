/*
 * One way of carrying out a click action. ClickExecutorFactory picks the implementation from the
 * action type.
 */
package io.cynoto.third.viewbuilder.click;

import io.cynoto.ui.view.ClickAction;

public interface ClickExecutor {
	
	public void click(ClickAction ca);

}
