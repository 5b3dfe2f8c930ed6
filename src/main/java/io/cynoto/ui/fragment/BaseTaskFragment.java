/*
 * Abstract base for fragments that show a list of tasks of type E; subclasses receive new data
 * through refresh and keep it in tasks.
 */
package io.cynoto.ui.fragment;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class BaseTaskFragment<E> extends BaseFragment {
    protected boolean isRefreshed = false;
    protected ArrayList<E> tasks = new ArrayList<E>();
    protected Button refreshButton;
    protected LinearLayout refreshLoyout;
    protected FrameLayout loadingLayout;

    public abstract void refresh(ArrayList<E> tasks);
    
    
}
