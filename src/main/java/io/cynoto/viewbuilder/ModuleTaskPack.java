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
 * Task-pack module of the "go online" tab (a view in layout_fragment_cynoto): the packs' pictures
 * in a pager whose pages are narrower than the screen (pageValue), so the next pack peeks in.
 */
public class ModuleTaskPack extends BaseModule {

    /** Width of one page as a share of the pager's width (ViewPageAdapter.getPageWidth). */
    public static float pageValue = 0.8f;

    private ViewPager mViewPager;

    public ModuleTaskPack(Context context) {
        this(context, null);
    }

    public ModuleTaskPack(Context context, AttributeSet attrs) {
        super(context, attrs);
        MODULE_NAME = "任务包";
        mTitleLayout.setVisibility(GONE);
        addBodyLayout(R.layout.layout_index_module_taskpack);
        mViewPager = (ViewPager) mBodyLayout.findViewById(R.id.taskpack_viewpager);
    }

    public void init(List<Dataitem> datas) {
        if (ListUtils.isEmpty(datas)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mViewPager.setAdapter(new ViewPageAdapter((BaseActivity) mContext, datas, this, false));
    }
}
