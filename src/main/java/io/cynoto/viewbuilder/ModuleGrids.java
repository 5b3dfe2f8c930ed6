/*
 * Lays module items out in a NoScrollGridView through an ImageAdapter. Both initLayout variants
 * run the base setup, name the module, add the grid body with a column count through initGrid, and
 * then fill it. The one-argument form uses items already in mModuleData when there are any and
 * otherwise loads them as icons. The three-argument form always loads pictures. showItems builds
 * the adapter and passes on the module's client id.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.util.AttributeSet;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ListUtils;
import io.cynoto.viewbuilder.adapter.ImageAdapter;

import java.util.List;

/**
 * Grid module: "icon_gridview" (icons with labels, 4 columns, items from the module data or the
 * server) and "image_gridview" (pictures, as many columns as initLayout's row count).
 */
public class ModuleGrids extends BaseModule {

    protected NoScrollGridView mGridView;

    public ModuleGrids(Context context) {
        this(context, null);
    }

    public ModuleGrids(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(int id) {
        super.initLayout(id);
        MODULE_NAME = "图标";
        initGrid(4);
        // Icon grids may carry their items in the module itself; otherwise they are loaded.
        if (mModuleData != null && !ListUtils.isEmpty(mModuleData.getDataitems())) {
            showItems(mModuleData.getDataitems(), ImageAdapter.TYPE_ICON);
        } else {
            loadItems(id, ImageAdapter.TYPE_ICON);
        }
    }

    @Override
    protected void initLayout(int id, int scroll_rows, int scroll_direction) {
        super.initLayout(id);
        MODULE_NAME = "图片";
        // scroll_rows becomes the column count; 0 or below falls back to 3, so 2 gives two columns
        // and 0 gives three.
        initGrid(scroll_rows > 0 ? scroll_rows : 3);
        loadItems(id, ImageAdapter.TYPE_PICTURE);
    }

    protected void initGrid(int columns) {
        addBodyLayoutWithParams(R.layout.layout_index_module_grid);
        mGridView = (NoScrollGridView) mBodyLayout.findViewById(R.id.grid);
        mGridView.setNumColumns(columns);
    }

    protected void loadItems(int id, final int imageType) {
        loadData(id, new ModuleCallback() {
            @Override
            public void onCallBack(List<Dataitem> data) {
                if (!ListUtils.isEmpty(data)) {
                    showItems(data, imageType);
                }
            }
        });
    }

    protected void showItems(List<Dataitem> data, int imageType) {
        ImageAdapter adapter = new ImageAdapter(mContext, this, data, imageType);
        // Without module data no client id is passed to the adapter.
        if (mModuleData != null) {
            adapter.setClientId(mModuleData.getClientId());
        }
        mGridView.setAdapter(adapter);
    }
}
