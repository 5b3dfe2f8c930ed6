/*
 * Shows a low paging banner: the body is added with its own height params, and once loadData
 * delivers a non-empty list the items go to a ViewPageAdapter on the pager.
 */
package io.cynoto.viewbuilder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import zentaria.hi.wifi.R;

import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.adapter.ViewPageAdapter;
import io.cynoto.utils.ListUtils;

import java.util.List;

/**
 * "small_eye_ad_banner" module: a low banner of ad pictures that pages sideways.
 */
public class ModuleEyes extends BaseModule {

    private ViewPager mViewPager;

    public ModuleEyes(Context context) {
        this(context, null);
    }

    public ModuleEyes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(int id) {
        super.initLayout(id);
        MODULE_NAME = "small_eye";
        // Inflated and added by hand instead of through addBodyLayout, so that getEyesHeightParams
        // sets the banner's height.
        mBodyLayout = inflate(mContext, R.layout.layout_index_module_eyes, null);
        mContainer.addView(mBodyLayout, getEyesHeightParams());
        mViewPager = (ViewPager) mBodyLayout.findViewById(R.id.eyes_viewpager);
        loadData(id, new ModuleCallback() {
            @Override
            public void onCallBack(List<Dataitem> data) {
                if (!ListUtils.isEmpty(data)) {
                    // mContext is cast to BaseActivity, so this module needs an activity of that
                    // type as its context.
                    mViewPager.setAdapter(new ViewPageAdapter((BaseActivity) mContext, data, ModuleEyes.this, false));
                }
            }
        });
    }
}
