/*
 * Lists one-line notices. initLayout adds a list body and loads the items, and showItems inflates
 * one row per item. A row's tag label is hidden unless the item's style has text; then it shows
 * that text, on the style's colour when the colour parses. Each row gets the title, a view tag and
 * the item's click listener.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ListUtils;

import java.util.List;

/**
 * "tag_news" module: one-line notices, each a coloured tag (the item's style) and a title.
 */
public class ModuleNote extends BaseModule {

    private LinearLayout mListLayout;

    public ModuleNote(Context context) {
        this(context, null);
    }

    public ModuleNote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(int id) {
        super.initLayout(id);
        MODULE_NAME = "活动";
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
        // Clearing first makes a repeated delivery replace the rows rather than add to them.
        mListLayout.removeAllViews();
        for (Dataitem item : data) {
            View row = View.inflate(mContext, R.layout.layout_index_module_note_item, null);
            TextView tag = (TextView) row.findViewById(R.id.note_tag);
            TextView label = (TextView) row.findViewById(R.id.label);
            // Hidden by default, so items without style text show only the title.
            tag.setVisibility(View.GONE);
            if (item.getStyle() != null && !TextUtils.isEmpty(item.getStyle().getText())) {
                tag.setVisibility(View.VISIBLE);
                tag.setText(item.getStyle().getText());
                String color = item.getStyle().getColor();
                // An empty colour is not parsed, and the layout's background stays.
                if (!TextUtils.isEmpty(color)) {
                    try {
                        // trim lets values with stray spaces parse, e.g. ' #FF8800 ' becomes
                        // '#FF8800'.
                        tag.setBackgroundColor(Color.parseColor(color.trim()));
                    } catch (IllegalArgumentException e) {
                        // an unknown colour keeps the layout's background
                    }
                }
            }
            label.setText(item.getTitle());
            row.setTag(INDEX + "-" + MODULE_NAME + "." + item.getTitle());
            addClickListener(row, item);
            mListLayout.addView(row);
        }
    }
}
