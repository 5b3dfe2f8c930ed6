/*
 * Hooks run around user actions: clickStart takes an action string, the others receive the view.
 */
package io.cynoto.widget.base;

import android.view.MotionEvent;
import android.view.View;

public interface OperationInterface {
    public void clickStart(String action);
    public void clickEnd(View view);
    public void touchStart(View v , MotionEvent m);
    public void touchEnd(View v, MotionEvent m);
}
