package cn.com.qualezo.sdk.show.conListener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch callback that returns a boolean in the manner of a view touch listener.
 */
public interface MplusOnTouchListener {

    /**
     * 描述：touch.
     * <p/>
     *
     * @param view  the view
     * @param event the event
     * @return true, if successful
     */
    boolean onTouch(View view, MotionEvent event);
}
