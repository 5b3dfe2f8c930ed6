/*
 * Shows the home index screen: a vertical container of modules inside a pull-to-refresh layout,
 * with message and WLAN views in the header. On start it renders any cached module JSON at once,
 * then after one second puts the layout into its refreshing state. A pull runs loadData through
 * the refresh listener, which asks IndexModuleManager to fill the container. onSuccess and onError
 * end the refresh; onError also shows a toast and, if nothing was rendered, an error view.
 * isLoading marks a load in flight so that notifyNetChange can end it when the connection drops.
 */
package io.cynoto.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.message.MessageCenterActivity;
import io.cynoto.ui.view.pulltorefresh.PullRefreshLayout;
import io.cynoto.ui.view.pulltorefresh.SmartisanDrawable;
import io.cynoto.utils.L;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.UMengUtils;
import io.cynoto.viewbuilder.IndexModuleManager;

public class IndexFragment extends BaseFragment {
    private LinearLayout mContainer;
    private PullRefreshLayout mPullLayout;
    /**
     * Set only after a non-empty cache was rendered, so the cache is drawn at most once per
     * fragment instance.
     */
    private boolean isCachedLoaded = false;
    /**
     * True from the start of a pull-triggered load until onSuccess or onError runs.
     */
    private boolean isLoading = false;

    /**
     * Shared by the delayed refresh and the result callbacks, so onDestroyView can cancel all of
     * them with one call.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.layout_fragment_index, container, false);
        mPullLayout = (PullRefreshLayout) mLayout.findViewById(R.id.swipeRefreshLayout);
        mContainer = (LinearLayout) mLayout.findViewById(R.id.index_container);
        mWlanIcon = (ImageView) mLayout.findViewById(R.id.wlan_img);
        mWlanStatus = (TextView) mLayout.findViewById(R.id.wlan_status);
        mMsgCount = (TextView) mLayout.findViewById(R.id.inidex_msg_count);
        mMsgIcon = (ImageView) mLayout.findViewById(R.id.index_msg);
        // Must run after mPullLayout is looked up, because it installs the refresh listener on it.
        initScrollView();
        return mLayout;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (CommonActivity) getActivity();
        // Cached content is drawn first so the screen is not empty while the network load runs.
        loadCache();
        // Delayed by 1000 ms; this callback is removed in onDestroyView if the view goes away
        // first.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshData();
            }
        }, 1000);
        // Both the icon and the count badge share one listener, which opens the message center.
        mMsgIcon.setOnClickListener(mBaseListener);
        mMsgCount.setOnClickListener(mBaseListener);
    }

    @Override
    public void onDestroyView() {
        // Passing null drops every pending Runnable on this handler, including the delayed refresh
        // and any posted result callback, so none of them touches views of a destroyed layout.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * super.onClick runs first for every click; only the two message views go on to open
     * MessageCenterActivity, and any other id falls through with no effect.
     */
    BaseListener mBaseListener = new BaseListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            Intent intent = new Intent(mActivity, MessageCenterActivity.class);

            switch (v.getId()) {
                case R.id.index_msg: {
                    UMengUtils.onChirenClick("消息");
                    mActivity.startActivity(intent);
                    return;
                }
                case R.id.inidex_msg_count: {
                    UMengUtils.onChirenClick("消息");
                    mActivity.startActivity(intent);
                    return;
                }

                default: {
                    break;
                }
            }

        }
    };

    private void initScrollView() {

        mPullLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Marked before loading so notifyNetChange can report an error if the network
                // drops mid-load.
                isLoading = true;
                loadData();
            }

        });
        mPullLayout.setColorSchemeColors(Color.GRAY);
        mPullLayout.setRefreshDrawable(new SmartisanDrawable(getActivity(), mPullLayout));
        mPullLayout.setBackgroundResource(R.color.default_background);
    }


    /**
     * Only sets the layout's refreshing state; the actual load is in loadData, reached through the
     * listener set in initScrollView.
     */
    public void refreshData() {
        mPullLayout.setRefreshing(true, true);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the index radio button in HomeActivity is
        // checked to match.
        if (!hidden) {
            HomeActivity.mIndexRadio.setChecked(true);
        }
    }

    /**
     * Offline, no request is made and onError runs right away, which ends the refresh and may show
     * the error view.
     */
    private void loadData() {
        if (NetWorkUtil.isConnected()) {
            // Retries the cache here in case it was empty when the fragment started.
            loadCache();
            IndexModuleManager.getInstance().loadData(this, mActivity, mContainer);
        } else {
            onError();
        }

    }

    /**
     * Has an effect only while a load is in flight and the connection is now down; otherwise it
     * does nothing.
     */
    public void notifyNetChange() {
        if (!NetWorkUtil.isConnected() && isLoading) {
            onError();
        }
    }

    private void loadCache() {
        if (!isCachedLoaded) {
            String json = DataLoaderMgr.getIndexModuleLoader().getData();
            L.s("IndexFragment.json:" + json);
            // An empty or null cache leaves isCachedLoaded false, so a later loadCache call tries
            // again.
            if (!TextUtils.isEmpty(json)) {
                IndexModuleManager.getInstance().renderWithJson(json, mActivity, mContainer);
                isCachedLoaded = true;
            }
        }
    }

    /**
     * UI work is posted to mHandler; the getView() check skips it when the view was destroyed
     * before the Runnable ran.
     */
    public void onSuccess() {
        isLoading = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                mPullLayout.setRefreshing(false);

            }
        });
    }

    /**
     * Ends the refresh and shows a toast, as onSuccess does.
     */
    public void onError() {
        isLoading = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                mPullLayout.setRefreshing(false);
                mActivity.showToast("网络未连接，更新失败！");
                // The error layout is added only when the container is empty, so rendered or
                // cached modules stay on screen after a failed update.
                if (mContainer.getChildCount() == 0) {
                    View view = View.inflate(mActivity, R.layout.layout_net_error, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    mContainer.addView(view, params);
                }
            }
        });
    }

}
