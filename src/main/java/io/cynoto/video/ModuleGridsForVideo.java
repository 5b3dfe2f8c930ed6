/*
 * Builds a home-page module showing a title, a "more" link and a grid of category items. The
 * constructor inflates the frame; setMoudleData_BesTV then stores the items, title, cid and
 * FragmentManager and builds the grid. cid "16" gets two columns with BesVarietyAdapter, and any
 * other cid gets three columns with BesTVAdapter. The "more" link asks the VideoFragment found in
 * that FragmentManager to switch to the module's cid.
 */
package io.cynoto.video;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.ui.fragment.VideoFragment;
import io.cynoto.viewbuilder.NoScrollGridView;

import java.util.List;

public class ModuleGridsForVideo extends LinearLayout {
    protected Context mContext;
    protected View mBodyLayout;
    protected FrameLayout mContainer;
    protected TextView mTitleLabel;
    private BaseAdapter mAdapter;
    private List<VideoBesTVCategory.Items> list_Varietys;
    private String title;  //模块标题
    /**
     * A value of 3 selects BesTVAdapter and the picture sizes. Any other value selects the variety
     * sizes and BesVarietyAdapter, still using that many columns.
     */
    public int gridRow = 3;  //所画模块的列数，默认为3列，如有变化请设置
    protected TextView tv_video_type_more;
    private String cid;
    private FragmentManager fm;

    public ModuleGridsForVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(); //初始化
    }

    public ModuleGridsForVideo(Context context) {
        this(context, null);
    }

    /**
     * 给模块赋值
     *
     * @param items
     * @param title
     */
    public void setMoudleData_BesTV(List<VideoBesTVCategory.Items> items, String title, String cid, FragmentManager fm) {
        // Each call runs initLayout, which adds another body view to mContainer, so calling it
        // twice stacks two grids.
        this.list_Varietys = items;
        this.title = title;
        this.cid = cid;
        this.fm = fm;
        // Once set to 2, gridRow is never reset to 3 by this class, so it stays 2 if a later call
        // passes another cid.
        if ("16".equals(cid)) {
            gridRow = 2;
        }
        initLayout();
    }

    private void initLayout() {
        // 设置标题
        mTitleLabel.setText(title);

        tv_video_type_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When tapped, requires fm to hold a VideoFragment with the id video_fragment.
                VideoFragment videoFragment = (VideoFragment) fm.findFragmentById(R.id.video_fragment);
                videoFragment.switchFragment(cid);
            }
        });


        // The body is added with side margins taken from getParams.
        addBodyLayoutWithParams(R.layout.layout_index_module_grid);
        NoScrollGridView gridView = (NoScrollGridView) mBodyLayout.findViewById(R.id.grid);
        gridView.setNumColumns(gridRow);   // 设置列

        // 获取网格高度
        int tmpTop = (int) mContext.getResources().getDimension(R.dimen.module_news_viewpager_pagemargin);
        // 文本高度
        int tmpTextHeight = (int) mContext.getResources().getDimension(R.dimen.index_grid_text_height);
        int tmpItemHeight;
        int horiSpace;

        // Cell height is picture height plus top margin plus text height, and the minimum body
        // height reserves two rows: 2 × (cell + vertical spacing). For example, picture 100, top
        // 8, text 20 and spacing 14 give a cell of 128 and a minimum of 284 px.
        if (gridRow == 3) {
            // 图片高度
            tmpItemHeight = (int) mContext.getResources().getDimension(R.dimen.index_picture_bestv_height);
            horiSpace = (int) mContext.getResources().getDimension(R.dimen.index_picture_bestv_horispace);
            tmpItemHeight = tmpItemHeight + tmpTop + tmpTextHeight;
            int verticalSpace = (int) mContext.getResources().getDimension(R.dimen.margin_padding_14);
            int cellHeight = tmpItemHeight;
            int minHeight = 2 * (cellHeight + verticalSpace);
            mBodyLayout.setMinimumHeight(minHeight);
            gridView.setHorizontalSpacing(horiSpace);
            gridView.setVerticalSpacing(verticalSpace);
            // With a null or empty list no adapter is set, but the two-row minimum height is still
            // reserved.
            if (list_Varietys != null && list_Varietys.size() > 0) {
                int mheight = 2 * (cellHeight + verticalSpace);
                mBodyLayout.setMinimumHeight(mheight);
                mAdapter = new BesTVAdapter(list_Varietys, mContext, 6);
                gridView.setAdapter(mAdapter);
            }
        } else {   //gridRow == 2
            tmpItemHeight = (int) mContext.getResources().getDimension(R.dimen.index_picture_variety_height);
            horiSpace = (int) mContext.getResources().getDimension(R.dimen.index_picture_bestv_horispace);
            tmpItemHeight = tmpItemHeight + tmpTop + tmpTextHeight;
            int verticalSpace = (int) mContext.getResources().getDimension(R.dimen.margin_padding_14);
            int cellHeight = tmpItemHeight;
            int minHeight = 2 * (cellHeight + verticalSpace);
            mBodyLayout.setMinimumHeight(minHeight);
            gridView.setHorizontalSpacing(horiSpace);
            gridView.setVerticalSpacing(verticalSpace);
            if (list_Varietys != null && list_Varietys.size() > 0) {
                int mheight = 2 * (cellHeight + verticalSpace);
                mBodyLayout.setMinimumHeight(mheight);
                mAdapter = new BesVarietyAdapter<VideoBesTVCategory.Items>(list_Varietys, mContext, 4, 2);
                gridView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Inflates the module frame once at construction, so the title, the "more" link and the
     * container exist before any data arrives.
     */
    private void initView() {
        LinearLayout layout = (LinearLayout) View.inflate(mContext, R.layout.layout_bestv_module, null);
        addView(layout);
        mContainer = (FrameLayout) layout.findViewById(R.id.container);
        mTitleLabel = (TextView) layout.findViewById(R.id.title_text);

        tv_video_type_more = (TextView) layout.findViewById(R.id.tv_video_type_more);
    }

    /**
     * 设置模块内容
     *
     * @param layout
     */
    protected void addBodyLayout(int layout) {
        // Adds the body without margins, unlike addBodyLayoutWithParams.
        mBodyLayout = View.inflate(mContext, layout, null);
        mContainer.addView(mBodyLayout);
    }

    /**
     * 把内容设置进容器
     *
     * @param layout
     */
    protected void addBodyLayoutWithParams(int layout) {
        mBodyLayout = View.inflate(mContext, layout, null);
        mContainer.addView(mBodyLayout, getParams());
    }

    /**
     * Wrap-content params whose left and right margins equal the grid's horizontal spacing
     * dimension.
     */
    protected FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.index_picture_bestv_horispace);
        params.rightMargin = (int) mContext.getResources().getDimension(R.dimen.index_picture_bestv_horispace);
        return params;
    }
}
