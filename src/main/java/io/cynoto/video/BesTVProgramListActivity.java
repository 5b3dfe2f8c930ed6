/*
 * Shows a paged grid of program items for one category, with the title, category id and sport flag
 * taken from intent extras. initView reads those extras and chooses the adapter and grid layout.
 * initData schedules an automatic refresh and registers the pull-to-refresh and load-more
 * handlers, both of which call getData. getData requests the current page and appends the returned
 * items to mData, the list the adapter also reads. The page counter and mData are the state shared
 * by the handlers and the request callback.
 */
package io.cynoto.video;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chanven.commonpulltorefresh.PtrClassicFrameLayout;
import com.chanven.commonpulltorefresh.PtrDefaultHandler;
import com.chanven.commonpulltorefresh.PtrFrameLayout;
import com.chanven.commonpulltorefresh.loadmore.GridViewWithHeaderAndFooter;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BesTVProgramListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as page_index; starts at 1, refresh resets it to 1 and load-more increments it.
     */
    int page= 1;
    GridViewWithHeaderAndFooter mGridView;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    private String title;
    private String cid;
    private boolean is_sport;
    private BaseAdapter mAdapter;
    /**
     * The adapter is given this same list object, so each change here is followed by
     * notifyDataSetChanged to redraw the grid.
     */
    private List<VideoBesTVCategory.Items> mData = new ArrayList<>();
    private LinearLayout container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // initView must run first because initData's handlers use ptrClassicFrameLayout and
        // mAdapter, which initView assigns.
        initView();
        initData();
    }

    private void initData(){



        // The posted runnable runs after this method returns, so the refresh handler registered
        // below is already in place when autoRefresh fires.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
            }
        }, 50);

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh empties the list before the request, so the grid stays empty if the
                // request fails.
                page = 1;
                mData.clear();
                mAdapter.notifyDataSetChanged();
                getData(true);
            }
        });


        ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                // Incremented before the request; a failed load-more decrements it again so the
                // next attempt asks for the same page.
                page++;
                getData(false);
            }
        });
    }

    private void getData(final boolean isRefresh){
        Map<String, Object> params = new HashMap<>();
        params.put("cid", cid);
        params.put("page_size", "15");
        params.put("page_index", page);
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_BESTV_PROGRAM_LIST, params, new UICallback<BesTVProgram>() {
            @Override
            public void call(CallResult<BesTVProgram> result) {
                if(result.isSuccess()){
                    BesTVProgram obj = result.getObj();
                    List<VideoBesTVCategory.Items> list = obj.data.items;
                    mData.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    if(isRefresh){
                        ptrClassicFrameLayout.refreshComplete();
                        ptrClassicFrameLayout.setLoadMoreEnable(true);
                    }else{
                        // An empty page tells the layout there is nothing more to load; any
                        // non-empty page, even a short one, keeps load-more available.
                        if(list.size() == 0) {
                            ptrClassicFrameLayout.loadMoreComplete(false);

                        }else{
                            ptrClassicFrameLayout.loadMoreComplete(true);
                        }

                    }
                }else{
                    // A failed refresh only stops the refresh indicator and leaves the list
                    // cleared.
                    if(isRefresh){
                        ptrClassicFrameLayout.refreshComplete();
                    }else{
                        // Rolls back the increment from loadMore and keeps load-more enabled so
                        // the user can retry.
                        page--;
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                }

            }
        });
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        cid = getIntent().getStringExtra("cid");
        // Missing extra means the non-sport layout.
        is_sport = getIntent().getBooleanExtra("is_sport", false);
        findViewById(R.id.layout_type).setVisibility(View.GONE);
        findViewById(R.id.mian_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_title)).setText(title);
        ((TextView) findViewById(R.id.header_title)).setTextColor(getResources().getColor(R.color.white_pure));
        findViewById(R.id.title_back_btn).setOnClickListener(this);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.test_grid_view_frame);
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.test_grid_view);
        // Sport mode uses a single-column list with BesSportAdapter; otherwise BesTVAdapter with
        // spacing from dimension resources and 5/4 dp padding on the left, top and right.
        if(is_sport){
            mAdapter = new BesSportAdapter(mData, this);
            mGridView.setNumColumns(1);
            mGridView.setVerticalSpacing(0);
        }else{
            mGridView.setHorizontalSpacing((int)getResources().getDimension(R.dimen.index_picture_bestv_horispace));
            mGridView.setVerticalSpacing((int)getResources().getDimension(R.dimen.margin_padding_14));
            mGridView.setPadding(DensityUtils.dip2px(this, 5), DensityUtils.dip2px(this, 4), DensityUtils.dip2px(this, 5), 0);
            mAdapter = new BesTVAdapter(mData, this, 0);

        }
        mGridView.setAdapter(mAdapter);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;

        }
    }
}
