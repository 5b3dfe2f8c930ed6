/*
 * Shows a paged set of video tabs whose list comes from a server call and is cached as JSON in
 * shared preferences under a fixed key. On start the cached JSON, if any, builds the tabs at once;
 * the first time the fragment is shown it fetches the list again and rebuilds only when the JSON
 * has changed. Tab titles, page fragments and tab records live in three parallel lists whose index
 * i is page i of the pager, the indicator and the pop-up grid alike. It also registers with the
 * host activity for raw touch events and slides the content up or down over the title bar on
 * vertical swipes, one animation at a time.
 */
package io.cynoto.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.constants.DataType;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.HomeActivity.MyOnTouchListener;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.pulltorefresh.PullRefreshLayout;
import io.cynoto.ui.view.pulltorefresh.SmartisanDrawable;
import io.cynoto.utils.DensityUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.Utils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.video.CategoryFragment;
import io.cynoto.video.PlayRecordActivity;
import io.cynoto.video.RecommendationFragment;
import io.cynoto.video.TabPageIndicator;
import io.cynoto.video.VideoSearchActivity;
import io.cynoto.video.VideoTab;
import io.cynoto.viewbuilder.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends BaseHomeFragment implements OnClickListener, AnimatorListener {

    private RelativeLayout index_top_title;
    private LinearLayout main;
    private ImageView iv_video_more;
    private TextView tv_load_fail;
    /**
     * True while the content is shifted up over the title bar; flipped as soon as a slide starts,
     * not when it ends.
     */
    private boolean mIsTitleHide = false;
    /**
     * Guards the one-time height increase of main on the first upward slide.
     */
    private boolean isFirst = true;
    /**
     * Makes the tab fetch and touch-listener registration happen only on the first time the
     * fragment becomes visible.
     */
    private boolean isFirst_click = true;
    /**
     * Set when a slide starts and cleared in onAnimationEnd; while set, every touch event is
     * ignored.
     */
    private boolean mIsAnim = false;
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Page titles, one per entry of tabData and in the same order.
     */
    private List<String> arrayList = new ArrayList<String>();
    /**
     * Page fragments, parallel to arrayList and tabData: index 0 is the recommendation page, the
     * rest are category pages.
     */
    public List<Fragment> mLists = new ArrayList<Fragment>();
    public List<VideoTab> tabData = new ArrayList<VideoTab>();
    private boolean isDown = false;
    private boolean isUp = false;
    private HomeActivity.MyOnTouchListener myOnTouchListener;
    private static final String VIDEO_TAB = "video_tab";
    private ViewPager pager;
    private TabPageIndicator indicator;
    private PullRefreshLayout mPullLayout;
    /**
     * Counts rebuilds of the tab set; it goes into the high 32 bits of every page's item id.
     */
    private int mTabBuild = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only looks up views and wires clicks; no tab data is loaded until onActivityCreated and
        // onHiddenChanged.
        View view = inflater.inflate(R.layout.layout_fragment_video, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        index_top_title = (RelativeLayout) view.findViewById(R.id.index_top_title);
        main = (LinearLayout) view.findViewById(R.id.rl_main);
        iv_video_more = (ImageView) view.findViewById(R.id.iv_video_more);
        tv_load_fail = (TextView) view.findViewById(R.id.tv_load_fail);

        mPullLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mPullLayout.setColorSchemeColors(Color.GRAY);
        mPullLayout.setRefreshDrawable(new SmartisanDrawable(getActivity(), mPullLayout));
        mPullLayout.setBackgroundResource(R.color.default_background);

        view.findViewById(R.id.iv_index_search).setOnClickListener(this);
        view.findViewById(R.id.iv_video_history).setOnClickListener(this);
        view.findViewById(R.id.iv_video_more).setOnClickListener(this);
        tv_load_fail.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before initIndicator runs, because it needs the activity's support fragment
        // manager.
        mActivity = (CommonActivity) getActivity();
        String oldTab = SharedPreferencesUtils.getValue(VIDEO_TAB);
        // With no cached tabs the pager stays empty until the server call in getIndicator answers.
        if (!TextUtils.isEmpty(oldTab)) {
            initIndicator(oldTab);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs once, on the first show; later shows keep the existing tabs and listener.
        if (!hidden && isFirst_click) {
            getIndicator();
            initListener();
            isFirst_click = false;
        }
        // On Wi-Fi that NetCheck does not admit, a notice dialog is shown each time the fragment
        // becomes visible.
        if (!hidden && NetWorkUtil.isConnected() && NetWorkUtil.isConnectedByWifi()) {
            if (!NetCheck.getInstance().isAdmitNet()) {
                new DialogADView.Builder(Global.getBaseActivity())
                        .setTitle(getResources().getString(R.string.tips))
                        .setMessage("未认证上网")
                        .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        }
        // Keeps the global video flag and the activity's video radio button in step with whether
        // this fragment is showing.
        if (!hidden) {
            Global.video = true;
            HomeActivity.mVideoRadio.setChecked(true);

        } else {
            Global.video = false;
        }
    }

    private void getIndicator() {
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VIDEO_BESTTV_TAB, null, new UICallback<JSONObject>() {

            @Override
            public void call(CallResult<JSONObject> result) {
                // The pull layout is stopped and made untouchable on every reply, successful or
                // not.
                mPullLayout.setRefreshing(false);
                mPullLayout.setTouchable(false);

                if (result.isSuccess() && result.getObj().has("data")) {
                    String newResult = null;
                    try {
                        newResult = result.getObj().getJSONArray("data").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String sharedString = SharedPreferencesUtils.getValue(VIDEO_TAB);
                    // Comparing the raw JSON text with the cached copy means an unchanged reply
                    // leaves the current pages alone; a null result from a JSON error is skipped.
                    if (newResult != null && !newResult.equals(sharedString)) {
                        SharedPreferencesUtils.setKeyValue(VIDEO_TAB, newResult);
                        tv_load_fail.setVisibility(View.GONE);
                        initIndicator(newResult);
                    }
                } else {
                    // On failure the error text appears only when there is no cache, since cached
                    // tabs are already on screen; tapping it calls getIndicator again.
                    String oldTab = SharedPreferencesUtils.getValue(VIDEO_TAB);
                    if (TextUtils.isEmpty(oldTab)) {
                        tv_load_fail.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every tab from a JSON array of VideoTab objects; the array must hold at least one
     * entry, as entry 0 is read without a check.
     */
    private void initIndicator(String result) {

        // The three lists are cleared first so a rebuild does not append to the tabs of an earlier
        // build.
        if (tabData.size() != 0) tabData.clear();

        List<VideoTab> list = Builder.DEFAULT.getDefaultInstance().fromJson(result,
                new TypeToken<ArrayList<VideoTab>>() {
                }.getType());
        tabData.addAll(list);

        if (arrayList.size() != 0) arrayList.clear();
        if (mLists.size() != 0) mLists.clear();

        // A tab's title is its nick_name, or its name when nick_name is empty.
        arrayList.add(Utils.isNull(tabData.get(0).nick_name) ? tabData.get(0).name : tabData.get(0).nick_name);
        // The first tab always gets the recommendation page, whatever its cid.
        mLists.add(new RecommendationFragment());

        for (int i = 1; i < tabData.size(); i++) {
            final VideoTab tab = tabData.get(i);
            arrayList.add(Utils.isNull(tab.nick_name) ? tab.name : tab.nick_name);

            // Each later tab gets a category page that finds its data through the "cid" argument.
            CategoryFragment fragment = new CategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cid", tab.cid);
            fragment.setArguments(bundle);
            mLists.add(fragment);
            if (i == 0) {
                pager.setCurrentItem(0);
            }
        }
        pager.setOffscreenPageLimit(2);
        // Bumped before the new adapter is set, so its item ids differ from every id used by
        // earlier adapters.
        mTabBuild++;
        pager.setAdapter(new TabPageIndicatorAdapter(mActivity.getSupportFragmentManager()));
        indicator.setViewPager(pager);
        iv_video_more.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_index_search:
                startActivity(new Intent(getActivity(), VideoSearchActivity.class));
                break;
            case R.id.iv_video_history:
                startActivity(new Intent(getActivity(), PlayRecordActivity.class));
                break;
            case R.id.iv_video_more:
                showTab();
                break;
            case R.id.tv_load_fail:
                getIndicator();
                break;
        }
    }

    /**
     * Opens a full-screen grid of every tab just under the title bar; picking a cell moves the
     * indicator to the same index, which works because the grid reads tabData in page order.
     */
    private void showTab() {
        View tabView = View.inflate(getActivity(), R.layout.layout_video_tab, null);
        NoScrollGridView gridView = (NoScrollGridView) tabView.findViewById(R.id.grid);
        gridView.setNumColumns(3);
        gridView.setAdapter(new TabGridViewAdapter());
        final PopupWindow popupWindow = new PopupWindow(tabView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(tabView);
        // Touches on the pop-up's own background, outside any grid cell, close it.
        tabView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.AnimationPreview);

        // Dropped down from the title bar with a one-dp gap below it.
        popupWindow.showAsDropDown(index_top_title, 0, DensityUtils.dip2px(mActivity, 1));

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                indicator.setCurrentItem(position);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Hooks this fragment into HomeActivity's touch dispatch so swipes anywhere in the activity
     * can move the title bar; it is registered once and never removed here.
     */
    private void initListener() {
        myOnTouchListener = new MyOnTouchListener() {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return dispathTouchEvent(ev);
            }
        };
        ((HomeActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
    }

    // Slides the title bar out on a vertical upward swipe and back in on a downward one.
    private boolean dispathTouchEvent(MotionEvent event) {
        // Reports every event as unhandled by returning false, so the pages below still receive
        // all touches.
        if (!mIsAnim) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            ObjectAnimator animator;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = y;
                    lastX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dY = Math.abs(y - lastY);
                    float dX = Math.abs(x - lastX);
                    // Only the last two positions count: each move is compared with the previous
                    // move, not with the first touch.
                    boolean down = (y > lastY) ? true : false;
                    lastY = y;
                    lastX = x;
                    // A swipe counts when one move shifts y by more than 8 and x by less than 8.
                    // Example: y 500 to 480 with x 3 apart gives dY 20, dX 3, up, so a visible
                    // title slides away.
                    isUp = dX < 8 && dY > 8 && !mIsTitleHide && !down;
                    isDown = dX < 8 && dY > 8 && mIsTitleHide && down;

                    if (isUp) {
                        // Moves the whole main layout up by the title's current height, covering
                        // the title bar.
                        animator = ObjectAnimator.ofFloat(main, "translationY", 0,
                                -index_top_title.getHeight());
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.setDuration(300);
                        animator.start();
                        animator.addListener(this);
                        // On the first hide, main is made taller by the title height so its bottom
                        // edge still reaches the layout's bottom after moving up.
                        if (isFirst) {
                            setMainHight(index_top_title.getHeight());
                            isFirst = false;
                        }
                    } else if (isDown) {
                        // Moves main back from minus the title height to zero, showing the title
                        // bar again.
                        animator = ObjectAnimator.ofFloat(main, "translationY",
                                -index_top_title.getHeight(), 0);
                        animator.setDuration(300);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                        animator.addListener(this);
                    } else {
                        // Neither swipe matched, so the state flags and the animation lock stay
                        // unchanged.
                        break;
                    }
                    // State is flipped here while the slide is still running; mIsAnim blocks
                    // further swipes until onAnimationEnd.
                    mIsTitleHide = !mIsTitleHide;
                    mIsAnim = true;
                    break;
            }
        }
        return false;

    }

    /**
     * The new params replace the existing ones. Width stays MATCH_PARENT, and any
     * RelativeLayout rules or margins main had are dropped.
     */
    public void setMainHight(int hight) {

        // The new height is main's current height plus the given amount, read at call time.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParam.height = main.getHeight() + hight;
        main.setLayoutParams(layoutParam);
        main.invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Unlocks touch handling once a slide finishes; cancel does not unlock it.
        mIsAnim = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Serves the pages and titles straight from mLists and arrayList, so those lists must be
     * filled before an adapter is set.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return arrayList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mLists.get(position);
        }

        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags and reuses fragments by item id, so mixing in the build
            // count forces fresh pages after a rebuild. With mTabBuild 2 and position 3 the id is
            // (2 << 32) | 3 = 8589934595, which cannot match the id 4294967299 given to position 3
            // in build 1.
            return ((long) mTabBuild << 32) | position;
        }

    }

    /**
     * Feeds the pop-up grid with one cell per tab in tabData; it does not override item lookup,
     * giving null items and id 0.
     */
    class TabGridViewAdapter extends BaseAdapter {

        /**
         * Width and height come from the same dimension, so every icon is square.
         */
        int width = (int) mActivity.getResources().getDimension(R.dimen.index_picture_bestv_tab_pop);
        int height = (int) mActivity.getResources().getDimension(R.dimen.index_picture_bestv_tab_pop);

        @Override
        public int getCount() {
            return tabData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on each call; convertView is not reused.
            View view = View.inflate(getActivity(), R.layout.layout_video_grid_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView label = (TextView) view.findViewById(R.id.label);

            VideoTab tab = tabData.get(position);
            label.setText(Utils.isNull(tab.nick_name) ? tab.name : tab.nick_name);
            LinearLayout.LayoutParams params_icon = new LinearLayout.LayoutParams(width, height);
            params_icon.gravity = Gravity.CENTER_HORIZONTAL;
            icon.setLayoutParams(params_icon);
            LinearLayout.LayoutParams params_label = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params_label.gravity = Gravity.CENTER;
            label.setLayoutParams(params_label);
            label.setTextColor(mActivity.getResources().getColor(R.color.index_more_text));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The icon is loaded asynchronously; the scale type switches to FIT_XY only after a
            // load finishes with a non-empty URI.
            ImageUtils.displayImage(tab.icon, icon, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (!TextUtils.isEmpty(imageUri)) {
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            });
            return view;
        }

    }

    /**
     * Moves to the page whose tab has the given cid, using the tab's index as the page index; with
     * no match nothing changes.
     */
    public void switchFragment(String cId) {
        for (int i = 0; i < tabData.size(); i++) {
            VideoTab tab = tabData.get(i);
            if (tab.cid.equals(cId)) {
                indicator.setCurrentItem(i);
                return;
            }
        }
    }

    @Override
    protected DataType getDataType() {
        // This fragment declares no data type and returns null.
        return null;
    }
}
