/*
 * Shows one video category as a pull-to-refresh grid, with the adapter and layout chosen from the
 * "cid" argument. Variety and sport show sub-categories paged by c_index, and live shows a list
 * fetched in one request. Any other cid shows program items paged by page, plus a popup that
 * filters by sub-category. onActivityCreated picks the adapter and calls initData, which installs
 * the refresh and load-more handlers and starts the first refresh. A refresh clears the bound list
 * and resets the counters before getData or getData_live runs; a load-more advances the counters
 * before getData runs. Picking a popup label replaces cid and starts a fresh refresh.
 */
package io.cynoto.video;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import io.cynoto.ui.view.CYNOTOFlowLayout;
import io.cynoto.utils.DensityUtils;
import io.cynoto.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends Fragment implements View.OnClickListener {

    PtrClassicFrameLayout ptrClassicFrameLayout;
    GridViewWithHeaderAndFooter mGridView;
    private ImageView iv_type;
    private TextView tv_type;
    /**
     * page is the 1-based page_index sent by getData. It is reset to 1 on refresh, incremented
     * before each load-more, and decremented again if that request fails.
     */
    int page = 1;
    private RelativeLayout layout_type, rl_pop_bg;
    /**
     * Index into categorieData of the highlighted popup label. getLabel styles that position as
     * selected, and initData reads it to set the tv_type text.
     */
    private int default_type_item = 0;
    /**
     * mData holds program items for the default adapter. categorieData holds sub-categories, which
     * are both the grid rows for variety and sport and the popup choices for other cids. liveData
     * feeds the live adapter.
     */
    private List<VideoBesTVCategory.Items> mData = new ArrayList<VideoBesTVCategory.Items>();
    private List<BesTVProgram.Categorie> categorieData = new ArrayList<BesTVProgram.Categorie>();
    private List<VideoBesTVLive.Live> liveData = new ArrayList<VideoBesTVLive.Live>();
    private BaseAdapter mAdapter;

    /**
     * cid is sent with every request and is replaced when a popup label is chosen. cid_all keeps
     * the argument value so the synthetic "all" entry can return to it.
     */
    String cid, cid_all;

    /**
     * Only looks up views and wires the filter bar click; the adapter and data setup wait for
     * onActivityCreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video, container, false);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.test_grid_view_frame);
        mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.test_grid_view);
        iv_type = (ImageView) view.findViewById(R.id.iv_type);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        layout_type = (RelativeLayout) view.findViewById(R.id.layout_type);
        rl_pop_bg = (RelativeLayout) view.findViewById(R.id.rl_pop_bg);

        view.findViewById(R.id.layout_type).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires an arguments Bundle holding "cid"; both fields start from that same value.
        cid = getArguments().getString("cid");
        cid_all = getArguments().getString("cid");

        // Variety puts sub-categories in the grid and hides the filter bar. It requests 24
        // sub-categories per c_index step instead of the default 100.
        if (VideoCid.Variety.equals(cid)) {
            mAdapter = new BesVarietyAdapter<BesTVProgram.Categorie>(categorieData, getActivity(), 0, 3);
            layout_type.setVisibility(View.GONE);
            mGridView.setHorizontalSpacing((int) getActivity().getResources().getDimension(R.dimen.index_picture_bestv_horispace));
            mGridView.setVerticalSpacing((int) getActivity().getResources().getDimension(R.dimen.margin_padding_14));
            c_size = 24;
            c_index = 1;
        } else if (VideoCid.Sport.equals(cid)) {
            mAdapter = new BesVarietyAdapter<BesTVProgram.Categorie>(categorieData, getActivity(), 0, 1);
            mGridView.setVerticalSpacing((int) getActivity().getResources().getDimension(R.dimen.index_bestv_sport_vertical_spacing));
            mGridView.setNumColumns(1);
            layout_type.setVisibility(View.GONE);
        } else if (VideoCid.Live.equals(cid)) {
            mAdapter = new BesLiveAdapter(liveData, getActivity());
            mGridView.setVerticalSpacing(0);
            mGridView.setHorizontalSpacing(0);
            mGridView.setNumColumns(1);
            layout_type.setVisibility(View.GONE);
        } else {
            mAdapter = new BesTVAdapter(mData, getActivity(), 0);
        }

        mGridView.setAdapter(mAdapter);

        // Must run after mAdapter is set, because the refresh handler it installs calls
        // mAdapter.notifyDataSetChanged.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_type:
                // rl_pop_bg is shown before the popup opens and is hidden again by the popup's
                // dismiss listener in showVideoType.
                rl_pop_bg.setVisibility(View.VISIBLE);
                showVideoType();
                break;
        }
    }

    /**
     * Builds one pill label for the popup; position is its index in categorieData and decides
     * whether it gets the selected style. On click it records the choice, swaps cid for that
     * category's cid and updates tv_type. It then starts an auto refresh, which reloads with the
     * new cid, and closes the popup.
     */
    private TextView getLabel(String name, final int position, final PopupWindow mPopupwindow) {
        TextView label = new TextView(getActivity());
        if (default_type_item == position) {
            label.setTextColor(getResources().getColor(R.color.white_pure));
            label.setBackgroundResource(R.drawable.button_bg_video_type_selected);
        } else {
            label.setTextColor(getResources().getColor(R.color.title_bartint));
            label.setBackgroundResource(R.drawable.button_bg_video_type_default);
        }

        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setPadding(
                DensityUtils.dip2px(getActivity(), 20),
                DensityUtils.dip2px(getActivity(), 7),
                DensityUtils.dip2px(getActivity(), 20),
                DensityUtils.dip2px(getActivity(), 7));
        label.setText(name);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                default_type_item = position;
                BesTVProgram.Categorie categorie = categorieData.get(position);
                cid = categorie.cid;
                // Shows nick_name unless Utils.isNull reports it, otherwise name; showVideoType
                // and initData use the same rule.
                tv_type.setText(Utils.isNull(categorie.nick_name) ? categorie.name : categorie.nick_name);
                ptrClassicFrameLayout.autoRefresh(true);
                mPopupwindow.dismiss();
            }
        });
        return label;
    }

    /**
     * Builds a new popup on each call, with one label per categorieData entry laid out by the flow
     * layout.
     */
    private void showVideoType() {
        View view = View.inflate(getActivity(), R.layout.poppup_video_type, null);
        CYNOTOFlowLayout flowLayout = (CYNOTOFlowLayout) view.findViewById(R.id.flowlayout);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_video_pop);
        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        // With more than 8 categories the popup height is fixed at 180dp instead of growing; with
        // 8 or fewer it wraps its content.
        final PopupWindow mPopupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                categorieData.size() > 8 ? DensityUtils.dip2px(getActivity(), 180) : ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < categorieData.size(); i++) {
            BesTVProgram.Categorie categorie = categorieData.get(i);
            TextView label = getLabel(Utils.isNull(categorie.nick_name) ? categorie.name : categorie.nick_name, i, mPopupwindow);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            flowLayout.addView(label, layoutParams);

            // After the last real label, one more label is added with position
            // categorieData.size() and visibility GONE. It therefore takes no space and receives
            // no clicks.
            if (i == categorieData.size() - 1) {
                TextView blank_textview = getLabel("啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊啊", categorieData.size(), mPopupwindow);
                blank_textview.setVisibility(View.GONE);

                flowLayout.addView(blank_textview, new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT));
            }
        }

        // Setting a non-null background together with focusable and outside-touchable lets a tap
        // outside the popup dismiss it.
        mPopupwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupwindow.setFocusable(true);
        mPopupwindow.setOutsideTouchable(true);
        mPopupwindow.setContentView(view);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupwindow.dismiss();
            }
        });

        mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupwindow.setAnimationStyle(R.style.AnimationPreview);
        flowLayout.setOnhaveRowListener(new CYNOTOFlowLayout.haveRowListener() {
            @Override
            public void haveRow(int rows) {
            }
        });

        // Anchored under layout_type but shifted up by 41dp, so it overlaps the filter bar instead
        // of sitting below it.
        mPopupwindow.showAsDropDown(layout_type,0,DensityUtils.dip2px(getActivity(), -41));
        mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rl_pop_bg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initData() {
        // On a new fragment categorieData is still empty at this point, so tv_type keeps its
        // layout text until a label is picked.
        if (categorieData.size() != 0) {
            tv_type.setText(Utils.isNull(categorieData.get(default_type_item).nick_name) ? categorieData.get(default_type_item).name : categorieData.get(default_type_item).nick_name);
        }

        // The refresh is posted to run 50ms later, so setPtrHandler below has already run on the
        // main thread when autoRefresh fires.
        ptrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
            }
        }, 50);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Live clears its list and fetches it in one request; it uses no paging counters.
                if (VideoCid.Live.equals(cid)) {
                    liveData.clear();
                    getData_live();
                } else {
                    // Other cids restart paging at page 1 and clear mData. Variety and sport also
                    // clear categorieData and reset c_index to 1, because their grid rows come
                    // from that list.
                    page = 1;
                    mData.clear();
                    if (VideoCid.Variety.equals(cid) || VideoCid.Sport.equals(cid)) {
                        categorieData.clear();
                        c_index = 1;
                    }
                    getData(true);
                }
                // Called right after the clearing, so the grid empties while the request is in
                // flight.
                mAdapter.notifyDataSetChanged();
            }
        });
        ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                // page and c_index are advanced before the request and are rolled back if it
                // fails.
                page++;
                // Variety and sport page through sub-categories with c_index, so it advances
                // together with page. For example, the second load-more sends page 3 and c_index
                // 3.
                if (VideoCid.Variety.equals(cid) || VideoCid.Sport.equals(cid)) {
                    c_index++;
                }
                getData(false);
            }
        });
    }

    /**
     * The sub-category window sent with each program request. Variety sets c_size to 24 in
     * onActivityCreated; every other cid keeps 100.
     */
    int c_index = 1;
    int c_size = 100;

    /**
     * 获取视频资讯数据
     */
    private void getData(final boolean isRefresh) {
        // Requests one page of the program list for the current cid, page and c_index. isRefresh
        // tells the callback whether to finish a refresh or a load-more.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("page_size", "15");
        params.put("page_index", page);
        /** 获取三级数据的搜索参数*/
        params.put("c_index", c_index);
        params.put("c_size", c_size);

        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_BESTV_PROGRAM_LIST, params, new UICallback<BesTVProgram>() {
            @Override
            public void call(CallResult<BesTVProgram> result) {
                if (result.isSuccess()) {
                    BesTVProgram obj = result.getObj();
                    final List<VideoBesTVCategory.Items> data = obj.data.items;
                    // Items are appended to mData for every cid. For variety and sport the adapter
                    // shows categorieData instead, so these items are not what the grid displays.
                    mData.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    if (VideoCid.Variety.equals(cid) || VideoCid.Sport.equals(cid)) {
                        // For variety and sport the appended sub-categories are the grid rows, so
                        // a load-more page with no sub-categories passes false to end load-more.
                        categorieData.addAll(obj.data.sub_categories);
                        if (isRefresh) {
                            ptrClassicFrameLayout.refreshComplete();
                            ptrClassicFrameLayout.setLoadMoreEnable(true);
                        } else {
                            if (obj.data.sub_categories.size() == 0) {
                                ptrClassicFrameLayout.loadMoreComplete(false);
                            } else {
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        }
                    } else {
                        // For other cids the popup list is rebuilt only when the response carries
                        // sub-categories. An "all" entry with cid_all goes at index 0, followed by
                        // those sub-categories, so picking index 0 returns to the argument's
                        // category.
                        if (obj.data.sub_categories.size() != 0) {
                            categorieData.clear();
                            BesTVProgram.Categorie categorie_all = new BesTVProgram.Categorie();
                            categorie_all.cid = cid_all;
                            categorie_all.name = "全部";
                            categorieData.add(0, categorie_all);
                            categorieData.addAll(obj.data.sub_categories);
                        }
                        if (isRefresh) {
                            ptrClassicFrameLayout.refreshComplete();
                            ptrClassicFrameLayout.setLoadMoreEnable(true);
                        } else {
                            // For these cids, load-more ends when a page returns no items.
                            if (data.size() == 0) {
                                ptrClassicFrameLayout.loadMoreComplete(false);
                            } else {
                                ptrClassicFrameLayout.loadMoreComplete(true);
                            }
                        }
                    }

                } else {
                    // On failure both the refresh state and the load-more state are closed. For a
                    // load-more, the counters advanced in loadMore are rolled back: a failed
                    // request for page 3 leaves page at 2, so the next load-more asks for page 3
                    // again.
                    ptrClassicFrameLayout.refreshComplete();
                    ptrClassicFrameLayout.setLoadMoreEnable(true);
                    if (!isRefresh) {
                        page--;
                        if (VideoCid.Variety.equals(cid) || VideoCid.Sport.equals(cid)) {
                            c_index--;
                        }
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                }
            }
        });
    }

    /**
     * Fetches the whole live list for cid in one call, without paging parameters.
     */
    private void getData_live() {
        Map<String, Object> params_live = new HashMap<String, Object>();
        params_live.put("cid", cid);

        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_BESTV_LIVE_LIST, params_live, new UICallback<VideoBesTVLive>() {
            @Override
            public void call(CallResult<VideoBesTVLive> result) {
                if (result.isSuccess()) {
                    VideoBesTVLive obj = result.getObj();
                    final List<VideoBesTVLive.Live> data = obj.data;
                    liveData.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    ptrClassicFrameLayout.refreshComplete();
                    ptrClassicFrameLayout.setLoadMoreEnable(true);
                    // Passing false right after success gives the same signal a paged request
                    // sends when a page comes back empty; the live list has no further pages.
                    ptrClassicFrameLayout.loadMoreComplete(false);
                } else {
                    ptrClassicFrameLayout.refreshComplete();
                    ptrClassicFrameLayout.setLoadMoreEnable(true);
                }
            }
        });
    }
}
