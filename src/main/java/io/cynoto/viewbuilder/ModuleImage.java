/*
 * Shows one picture across the module. The body is added with match params, and from the loaded
 * list only the first item supplies the picture, the tag and the click action.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.ListUtils;

import java.util.List;

/**
 * "single_image" module: one ad picture across the screen; a click runs its action.
 */
public class ModuleImage extends BaseModule {

    private ImageView mImageView;

    public ModuleImage(Context context) {
        this(context, null);
    }

    public ModuleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(int id) {
        super.initLayout(id);
        MODULE_NAME = "单图";
        mBodyLayout = inflate(mContext, R.layout.layout_index_module_image, null);
        mContainer.addView(mBodyLayout, getMatchParams());
        mImageView = (ImageView) mBodyLayout.findViewById(R.id.module_image);
        loadData(id, new ModuleCallback() {
            @Override
            public void onCallBack(List<Dataitem> data) {
                if (!ListUtils.isEmpty(data)) {
                    // Any items after the first are ignored.
                    Dataitem item = data.get(0);
                    if (!TextUtils.isEmpty(item.getIcon())) {
                        // Without an icon URL the ImageView keeps whatever the layout gives it.
                        ImageUtils.displayImage(item.getIcon(), mImageView);
                    }
                    // Unlike the bar, the tag is set even without a title; Java joins a null title
                    // as the text null.
                    mImageView.setTag(INDEX + "-" + MODULE_NAME + "." + item.getTitle());
                    addClickListener(mImageView, item);
                }
            }
        });
    }
}
