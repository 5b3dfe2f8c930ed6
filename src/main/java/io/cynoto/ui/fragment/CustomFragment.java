/*
 * Toggles the loading overlay bound in BaseHomeFragment.onCreateView, so call it only after the
 * view exists.
 */
package io.cynoto.ui.fragment;

import android.view.View;

public abstract class CustomFragment extends BaseHomeFragment {
    
    public void waitDialogShow() {
        loadingLayout.setVisibility(View.VISIBLE);
    }
    
    public void waitDialogClose() {
        loadingLayout.setVisibility(View.GONE);
    }
}
