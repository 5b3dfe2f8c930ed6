/*
 * Builds a sideways row of shortcuts. initLayout adds the bar body and asks loadData for the
 * items. When the list is not empty, showItems inflates one icon-and-label view per item, each
 * with a square icon, the item's picture and title when present, and its click listener.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.ListUtils;

import java.util.List;

/**
 * "horizontal_view" module: a row of shortcut icons with labels that scrolls sideways.
 */
public class ModuleBar extends BaseModule {

    private LinearLayout mItemsLayout;

    public ModuleBar(Context context) {
        this(context, null);
    }

    public ModuleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(int id) {
        super.initLayout(id);
        // Set before loadData, so the tags built in showItems already contain it.
        MODULE_NAME = "快捷入口";
        addBodyLayout(R.layout.layout_index_module_bar);
        mItemsLayout = (LinearLayout) mBodyLayout.findViewById(R.id.bar_items);
        loadData(id, new ModuleCallback() {
            @Override
            public void onCallBack(List<Dataitem> data) {
                if (!ListUtils.isEmpty(data)) {
                    showItems(data);
                }
            }
        });
    }

    private void showItems(List<Dataitem> data) {
        // Clearing first makes a repeated delivery replace the row rather than append a second
        // copy of every shortcut.
        mItemsLayout.removeAllViews();
        // getDimension returns pixels as a float; the cast truncates, so 47.9 becomes 47.
        int size = (int) mContext.getResources().getDimension(R.dimen.index_icon_size);
        for (Dataitem item : data) {
            View itemView = View.inflate(mContext, R.layout.layout_index_module_bar_item, null);
            ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
            TextView label = (TextView) itemView.findViewById(R.id.label);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            if (!TextUtils.isEmpty(item.getIcon())) {
                ImageUtils.displayImage(item.getIcon(), icon);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                label.setText(item.getTitle());
                // Untitled items get no text and no tag.
                itemView.setTag(INDEX + "-" + MODULE_NAME + "." + item.getTitle());
            }
            addClickListener(itemView, item);
            mItemsLayout.addView(itemView);
        }
    }
}
