/*
 * Abstract home-tab fragment that inflates the shared body layout and caches its loading, refresh
 * and button views for subclasses; each subclass names its content through getDataType.
 */
package io.cynoto.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import zentaria.hi.wifi.R;

import io.cynoto.constants.DataType;

public abstract class  BaseHomeFragment extends BaseFragment {

    protected abstract DataType getDataType();


    protected Button refreshButton;
    protected FrameLayout parentLayout;
    protected LinearLayout refreshLoyout;
    protected FrameLayout loadingLayout;
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflated with no parent and attachToRoot false, hence the lint suppression; the layout
        // root must be a FrameLayout or the cast fails.
        parentLayout = (FrameLayout) inflater.inflate(R.layout.layout_fragment_body, null, false);
        loadingLayout = (FrameLayout) parentLayout.findViewById(R.id.loading_layout);
        refreshLoyout = (LinearLayout) parentLayout.findViewById(R.id.refresh_layout);
        refreshButton = (Button) parentLayout.findViewById(R.id.refresh_btn);
        
        return parentLayout;
    }
}
