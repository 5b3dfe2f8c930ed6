/*
 * Lists news rows. initLayout adds a list body and loads the items, and showItems inflates one row
 * per item with its picture and title. Each row also gets a view tag, has the item's action marked
 * as coming from the news module, and gets the click listener.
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
 * "banner_text_list" module: news rows, each a picture and a title; a click opens the item's
 * action, marked as coming from the news module.
 */
public class ModuleNews extends BaseModule {

    private LinearLayout mListLayout;

    public ModuleNews(Context context) {
        this(context, null);
    }

    public ModuleNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(int id) {
        super.initLayout(id);
        MODULE_NAME = "资讯";
        mBodyLayout = inflate(mContext, R.layout.layout_index_module_list, null);
        mContainer.addView(mBodyLayout, getMatchParams());
        mListLayout = (LinearLayout) mBodyLayout.findViewById(R.id.module_list);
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
        // Clearing first makes a repeated delivery replace the rows instead of doubling them.
        mListLayout.removeAllViews();
        for (Dataitem item : data) {
            View row = View.inflate(mContext, R.layout.layout_index_module_news_item, null);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            TextView label = (TextView) row.findViewById(R.id.label);
            if (!TextUtils.isEmpty(item.getIcon())) {
                ImageUtils.displayImage(item.getIcon(), icon);
            } else {
                // Items without an icon URL hide the picture view instead of leaving an empty
                // slot.
                icon.setVisibility(View.GONE);
            }
            label.setText(item.getTitle());
            // The tag is INDEX, a dash, MODULE_NAME, a dot and the title, and it is set even when
            // the title is null.
            row.setTag(INDEX + "-" + MODULE_NAME + "." + item.getTitle());
            if (item.getItemAction() != null) {
                // The flag is set on the item's own ItemAction before addClickListener, so it is
                // in place when the listener is attached; it stays on that object wherever the
                // same Dataitem is used.
                item.getItemAction().setFromGMNews(true);
            }
            addClickListener(row, item);
            mListLayout.addView(row);
        }
    }
}
