/*
 * A ViewPager whose paging can be switched off. When the touchable flag is false, it neither
 * intercepts touches from its pages nor scrolls on touch. While paging is enabled, it logs and
 * swallows exceptions from the base touch handling.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.cynoto.utils.L;

public class IntroViewPager extends ViewPager
{
    private boolean mTouchable = true;
    private Context mContext = null;

    public IntroViewPager(Context context)
    {
        this(context, null);
    }

    public IntroViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public boolean isScrollble()
    {
        return mTouchable;
    }

    public void setScrollble(boolean scrollble)
    {
        mTouchable = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false leaves the gesture to child views, so pages stay interactive while
        // swiping is off.
        if (mTouchable == false)
        {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Consuming the event without calling super keeps the pager from moving.
        if (mTouchable == false)
        {
            return true;
        }

        boolean result = false;
        try
        {
            result = super.onTouchEvent(ev);
        }
        catch (Exception e)
        {
            L.s("IntroViewPager e = " + e.toString());
        }

        return result;
    }
}
