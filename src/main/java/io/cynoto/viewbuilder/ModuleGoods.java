/*
 * Shows goods pictures in a two-column grid whose title bar follows isTitleShown.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.util.AttributeSet;

import io.cynoto.viewbuilder.adapter.ImageAdapter;

/**
 * "tow_four_gridview" module: goods pictures in a two-column grid.
 */
public class ModuleGoods extends ModuleGrids {

    public ModuleGoods(Context context) {
        this(context, null);
    }

    public ModuleGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(int id) {
        // super.initLayout is skipped, so neither the base setup nor the icon grid of ModuleGrids
        // runs; only the title visibility is set here.
        setTitleVisibility();
        MODULE_NAME = "商品";
        initGrid(2);
        loadItems(id, ImageAdapter.TYPE_PICTURE);
    }

    private void setTitleVisibility() {
        mTitleLayout.setVisibility(isTitleShown ? VISIBLE : GONE);
    }
}
