/*
 * Runs the app's home screen, which holds six tab fragments declared in one layout and shows one
 * at a time by hiding the rest. The tab bar is built from a server menu list that is cached in
 * preferences, so a cached or default bar appears at once and is replaced when a changed list
 * arrives. onCreate wires up the connectivity receiver, the download service, a 30-minute message
 * refresh timer and several one-shot startup API calls. Events from the base class and the
 * receiver are relayed to handlers that fragments register through setters. On start and restart
 * it may show an interstitial ad, with a full-screen fallback whose callbacks this activity
 * receives.
 */
package io.cynoto.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.qualezo.sdk.show.api.MplusFsListener;
import cn.com.qualezo.sdk.show.api.MplusFullScreen;
import cn.com.qualezo.sdk.util.MplusManager;

import com.google.gson.reflect.TypeToken;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.InterstitialAd;

import zentaria.hi.wifi.R;

import io.cynoto.CynoToApp;
import io.cynoto.adview.AdImageView;
import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AdViewStatis;
import io.cynoto.bean.AppMenu;
import io.cynoto.bean.HomeAd;
import io.cynoto.constants.AppMenuType;
import io.cynoto.constants.InitilizeType;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.download.DownloadManager;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.initial.connected.RefreshUserInfo;
import io.cynoto.manager.ClientStatisticalManager;
import io.cynoto.manager.HomeAdManager;
import io.cynoto.manager.HomeAdManager.AdViewType;
import io.cynoto.manager.MessageManager;
import io.cynoto.third.gson.Builder;
import io.cynoto.third.viewbuilder.click.ActionType;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.open.OpenAuthActivity;
import io.cynoto.ui.fragment.BaseFragment;
import io.cynoto.ui.fragment.FactoryFragment;
import io.cynoto.ui.fragment.GameWebViewFragment;
import io.cynoto.ui.fragment.CynoToFragment;
import io.cynoto.ui.fragment.IndexFragment;
import io.cynoto.ui.fragment.UserCenterFragment;
import io.cynoto.ui.fragment.VideoFragment;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.DensityUtils;
import io.cynoto.utils.JPushUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengUtils;
import io.cynoto.utils.Utils;
import io.cynoto.utils.net.NetCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views, fragments and the fragment manager are static so that the static methods
 * (refreshMenu, openGameCenter, switchFragment, viewMenus) can reach them without an instance.
 * They are reassigned on every onCreate.
 */
public class HomeActivity extends CommonActivity implements MplusFsListener {
    /**
     * Preference key for the last accepted menu array, stored as JSON text. New server responses
     * are compared against it to skip rebuilding an unchanged tab bar.
     */
    private static final String APP_MENU_KEY = "app_menu_key";
    private static final int TAB_INDEX = 1;
    private static final int TAB_CYNOTO = 2;
    private static final int TAB_USER = 3;
    /**
     * Tab container that viewMenus empties and then refills in server order.
     */
    private static RadioGroup mRadioGroup;
    /**
     * Radio buttons are looked up once in onCreate and reused; server menus only change their
     * text, visibility and listeners.
     */
    public static RadioButton mIndexRadio;
    public static RadioButton mMainRadio;
    public static RadioButton mUserRadio;
    public static RadioButton mVideoRadio;
    public static RadioButton mGameRadio;
    public static RadioButton mFactoryRadio;
    public static RadioButton mScoreRadio;
    /**
     * Last fragment tab the user tapped through a server-built menu. An activity-type tab
     * re-checks it after launching, because the visible fragment does not change.
     */
    public static RadioButton mTempRadio;
    /**
     * URLs copied from the tapped menu entry just before switching to the factory or game
     * fragment.
     */
    public static String mFactoryWebviewUrl;
    public static String mGameWebviewUrl;

    private static FragmentManager mFragmentManager;
    private static UserCenterFragment mUserFragment;
    /**
     * Fragment most recently passed to switchFragment; onBackPressed uses it to route the back
     * key.
     */
    private static BaseFragment mBaseFragment;

    private static IndexFragment mIndexFragment;
    private static CynoToFragment mCynoToFragment;
    private static VideoFragment mVideoFragment;
    private static FactoryFragment mFactoryFragment;
    private static GameWebViewFragment mGameFragment;

    private WifiReceiver mMyReceiver;
    /**
     * Replaced with a fresh transaction on every switch, since a committed transaction cannot be
     * reused.
     */
    private static FragmentTransaction mFragmentTransaction;
    private RelativeLayout mAccountGuide;
    private ImageView mGuideConfirm;
    private ImageView mGuide;
    /**
     * Application context, used by the static activity-tab listener. Starting from a non-activity
     * context is why that intent sets FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context mContext;
    private DownloadManager mDownloadManager;
    private AdImageView mAdView;
    private Timer timer;
    /**
     * Repeating timer that refreshes messages; onDestroy cancels it.
     */
    private Timer refreshMessage;
    private Handler MPHandler;
    private MplusFullScreen mFs;
    private FrameLayout mAdBannderContanier;
    private WebView mAdBanner;
    private ImageButton mAdBannerCancel;
    /**
     * Time in ms of the last onPause (or of the first onStart); onRestart measures elapsed time
     * from it.
     */
    private static long stopTime;
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so it lasts for the whole process. It is set once an interstitial loads or the
     * fallback ad finishes, and it switches onStart off and the onRestart thresholds on.
     */
    private static boolean showCryital = false;
    private HomeAdManager mHomeAdManager;


    /**
     * Only hides the image ad view; its listener and loaded state are left as they are.
     */
    public void closeAdView() {
        mAdView.setVisibility(View.GONE);
    }

    public boolean isAdViewShown() {
        return mAdView.isAdViewShown();
    }

    /**
     * Hides the web banner first so only one bottom ad area is visible. The request statistic is
     * recorded before initAdView, so it always comes before any show or click statistic for the
     * same load.
     */
    public void showAdView() {
        if (mAdBannderContanier.getVisibility() == View.VISIBLE) {
            mAdBannderContanier.setVisibility(View.INVISIBLE);
        }
        mAdView.setAdViewListener(new AdImageView.OnAdViewListener() {
            @Override
            public void onAdClose() {
                L.s("adClose");
            }

            @Override
            public void onAdClick(String id) {
                L.s("adClick");
                adViewStatics(id, AdViewType.TYPE_CLICK);
            }

            @Override
            public void onAdShow(String id) {
                L.s("adShow");
                adViewStatics(id, AdViewType.TYPE_SHOW);
                // Each time an image ad appears, the user fragment is asked to show its setting
                // entry.
                mUserFragment.showSetting();
            }
        });
        // The request is logged with an empty id because no ad id is known until the ad shows.
        adViewStatics("", AdViewType.TYPE_REQUEST);
        mAdView.initAdView();

    }

    /**
     * Does nothing when the ad URL is empty. Otherwise it hides the image ad, shows the banner
     * container and loads the URL into the WebView returned by the inherited initWebView. The
     * cancel listener is replaced on each call, so a close is reported for the most recently shown
     * ad.
     */
    public void showWebAdBottom(final HomeAd ad) {
        if (!TextUtils.isEmpty(ad.getUrl())) {
            if (mAdView.getVisibility() == View.VISIBLE) {
                mAdView.setVisibility(View.INVISIBLE);
            }
            mAdBannderContanier.setVisibility(View.VISIBLE);
            WebView webView = initWebView(mAdBanner);
            webView.loadUrl(ad.getUrl());
            mAdBannerCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adCloseReport(ad);
                    mAdBannderContanier.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Queues one statistic with the id, the type's name and the current time in ms.
     */
    private void adViewStatics(String id, AdViewType type) {
        ClientStatisticalManager.instance.addAdViewStatis(new AdViewStatis(id, type.getName(), System.currentTimeMillis()));

    }

    /**
     * Order matters here. Fragments and radios must be looked up before displayRadioButton,
     * because it may call switchFragment, which touches all six fragments.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);
        mContext = getApplicationContext();
        // When launched on behalf of another app, the authorization screen is opened and this
        // activity is finished.
        if (Global.isFromOtherApp()) {
            openActivity(OpenAuthActivity.class);
            finish();
        }
        checkVersion(false);
        try2sendActive();
        InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
        ((CynoToApp) getApplication()).setmHomeHandler(mHandler);
        mAccountGuide = (RelativeLayout) findViewById(R.id.guide_relativelayout);
        mGuideConfirm = (ImageView) findViewById(R.id.guide_confirm);
        mGuide = (ImageView) findViewById(R.id.guide);
        mDownloadManager = DownloadManager.getInstance();
        // Paired with unbindDownloadService in onDestroy.
        bindDownloadService();
        //register receiver
        IntentFilter filterNet = new IntentFilter();
        filterNet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mMyReceiver = new WifiReceiver();
        registerReceiver(mMyReceiver, filterNet);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // The fragments are static in the layout, so they are found by id rather than created.
        mIndexFragment = (IndexFragment) mFragmentManager.findFragmentById(R.id.index_fragment);
        mCynoToFragment = (CynoToFragment) mFragmentManager.findFragmentById(R.id.cynoto_fragment);
        mUserFragment = (UserCenterFragment) mFragmentManager.findFragmentById(R.id.user_fragment);

        mVideoFragment = (VideoFragment) mFragmentManager.findFragmentById(R.id.video_fragment);
        mFactoryFragment = (FactoryFragment) mFragmentManager.findFragmentById(R.id.factory_fragment);
        mGameFragment = (GameWebViewFragment) mFragmentManager.findFragmentById(R.id.game_fragment);

        mRadioGroup = (RadioGroup) findViewById(R.id.main_radio_group);
        mIndexRadio = (RadioButton) findViewById(R.id.main_index_radio);
        mMainRadio = (RadioButton) findViewById(R.id.main_cynoto_radio);
        mUserRadio = (RadioButton) findViewById(R.id.main_user_radio);
        mVideoRadio = (RadioButton) findViewById(R.id.main_video_radio);
        mGameRadio = (RadioButton) findViewById(R.id.main_game_radio);
        mFactoryRadio = (RadioButton) findViewById(R.id.main_factory_radio);
        mScoreRadio = (RadioButton) findViewById(R.id.main_score_radio);


        // Builds the tab bar from the cache or from defaults first, then requests the server menu.
        displayRadioButton();
        I2WAPI.init(getApplicationContext(), false);


        // The ad views are looked up here; showAdView and showWebAdBottom depend on them.
        mAdView = (AdImageView) findViewById(R.id.adview);
        mAdBannderContanier = (FrameLayout) findViewById(R.id.adbanner_container);
        mAdBannerCancel = (ImageButton) findViewById(R.id.cancel);
        mAdBanner = (WebView) findViewById(R.id.adbanner);

        DataLoaderMgr.getApkLikeLoader().refresh();
        NetCheck.getInstance().checkState(this);
        dailyReport();
        refreshMessage = new Timer();
        // First run is immediate, then every 30*60*1000 = 1,800,000 ms. The task runs on the
        // Timer's background thread, not the UI thread.
        refreshMessage.schedule(new RefreshMessageTask(), 0, 30 * 60 * 1000);
        checkNewbieDays();

        mHomeAdManager = new HomeAdManager(this, mHandler);
        // The home ad refresh is delayed 10000 ms, so it runs after startup work has been queued.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHomeAdManager.refreshHomeAd();
            }
        }, 10000);


        initTab();
        JPushUtils.setJPush();
        initPkgFilter();
        Utils.scanFile(this);
        Utils.initApkDir();
    }

    /**
     * Replaces Global.sPkgFilter with a new list built from the response's "list" array and skips
     * empty names. The list is assigned before parsing, so a JSONException leaves it empty or
     * partly filled instead of keeping the old one.
     */
    private void initPkgFilter() {
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_PACKAGE_FILTER, null, new SilentCallback<JSONObject>() {
            @Override
            public void call(CallResult<JSONObject> result) {
                // A null or failed result keeps the previous filter untouched.
                if (result == null || !result.isSuccess()) return;
                JSONObject object = result.getObj();
                L.s("HomeActivity.initPkgFilter.result:" + object);
                try {
                    Global.sPkgFilter = new ArrayList<String>();
                    JSONArray array = (JSONArray) object.get("list");
                    for (int i = 0; i < array.length(); i++) {
                        String pkgName = array.getString(i);
                        if (!TextUtils.isEmpty(pkgName)) {
                            Global.sPkgFilter.add(pkgName);
                        }
                    }
                } catch (JSONException e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Reads "type" and "uri" from the bundle kept on the application object. "activity" opens a
     * class in this package by name, "webview" opens WebviewActivity with the URI as its url, and
     * "fragment" does nothing. It needs both values to be non-empty. It is called from onCreate
     * and onNewIntent.
     */
    private void initTab() {
        Bundle bundle = ((CynoToApp) this.getApplication()).getmBundle();
        SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.SHOW_HIWIFIY_GUIDE.getValue(), false);
        if (bundle != null) {
            String type = null;
            String uri = null;
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
            if (bundle.containsKey("uri")) {
                uri = bundle.getString("uri");
                if (!TextUtils.isEmpty(uri) && uri.startsWith("tab")) {
                    if (uri.equals("tab_1")) {
                    } else if (uri.equals("tab_2")) {
                    } else if (uri.equals("tab_3")) {
                    }
                }
            }
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(uri)) {

                Intent intent = new Intent();
                if (type.equals("activity")) {
                    // A URI naming this activity is ignored, so the home screen does not relaunch
                    // itself.
                    if (!uri.contains("HomeActivity")) {
                        ComponentName cn = new ComponentName(this.getPackageName(), uri);
                        intent.setComponent(cn);
                        // AppInfoActivity receives the bundle's "taskid" as extra "id", and only
                        // when it is non-empty. OAuth2Activity receives the three client_* values,
                        // which may be null.
                        if (uri.contains("AppInfoActivity")) {
                            if (bundle.containsKey("taskid")) {
                                String taskid = bundle.getString("taskid");
                                if (!TextUtils.isEmpty(taskid)) {
                                    intent.putExtra("id", taskid);
                                }
                            }
                        } else if (uri.contains("OAuth2Activity")) {
                            intent.putExtra("client_id", bundle.getString("client_id"));
                            intent.putExtra("client_package", bundle.getString("client_package"));
                            intent.putExtra("client_activity", bundle.getString("client_activity"));
                        }
                        startActivity(intent);
                    }
                } else if (type.equals("webview")) {
                    intent.setClass(this, WebviewActivity.class);
                    intent.putExtra("url", uri);
                    startActivity(intent);
                } else if (type.equals("fragment")) {

                }
            }
        }
    }

    /**
     * Local setup comes first so a bar is visible at once. The server request passes isrefresh
     * false, so its first enabled entry becomes the selected tab.
     */
    private void displayRadioButton() {
        setBaseRadioClick();
        initMenuList(false);
    }


    /**
     * With a cached menu, the bar is rebuilt from it. With no cache, the three default tabs
     * (index, network, user) are shown and index is selected.
     */
    private void setBaseRadioClick() {
        String value = SharedPreferencesUtils.getValue(APP_MENU_KEY);
        if (!TextUtils.isEmpty(value)) {
            viewMenus(value, false);
        } else {
            mIndexRadio.setVisibility(View.VISIBLE);
            mIndexRadio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping index while it is already visible reloads its data instead of only
                    // re-showing it.
                    if (mIndexFragment.isVisible()) {
                        mIndexFragment.refreshData();
                    }
                    switchFragment(mIndexFragment);
                    UMengOnClick("首页");
                    UMengUtils.onPath("首页");
                }
            });
            switchFragment(mIndexFragment);
            mIndexRadio.setChecked(true);

            mMainRadio.setVisibility(View.VISIBLE);
            mMainRadio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switchFragment(mCynoToFragment);
                    UMengOnClick("上网");
                }
            });

            mUserRadio.setVisibility(View.VISIBLE);
            mUserRadio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switchFragment(mUserFragment);
                    UMengOnClick("我的");
                }
            });
        }
    }

    /**
     * Wraps showAdView so it can be posted to a handler.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            showAdView();
        }
    };

    /**
     * Sends the daily login at most once per calendar day by comparing yyyy-MM-dd strings. For
     * example, if the stored value equals today's formatted date, no call is made. The date is
     * stored only on success, so a failed call is retried on the next launch.
     */
    private void dailyReport() {
        final SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        final String currentDate = s.format(new Date());
        String lastDate = SharedPreferencesUtils.getValue("daily_login");

        if (TextUtils.isEmpty(lastDate) || !currentDate.equals(lastDate)) {

            ApiGlobal.executeApiForUI(ApiType.TYPE_GET_DAILY_LOGIN, null, new UICallback<Void>() {

                @Override
                public void call(CallResult<Void> result) {
                    if (result != null && result.isSuccess()) {
                        SharedPreferencesUtils.setKeyValue("daily_login", currentDate);
                    }
                }
            });
        }
    }

    boolean isLoadOK = false;
    boolean isNeedShow = false;
    boolean isAdFirstShow = true;

    /**
     * Sends platform_id "2" or "1" depending on the build. A response is applied only when it has
     * "menus", its serialized array differs from the cache, and return_code is not "302". An
     * unchanged menu therefore leaves the current tabs and selection alone.
     */
    private static void initMenuList(final boolean isrefresh) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (AppUtils.isZentaria()) {
            map.put("platform_id", "2");
        } else {
            map.put("platform_id", "1");
        }
        ApiGlobal.executeApiForUI(ApiType.TYPE_APP_MENU, map, new UICallback<JSONObject>() {
            @Override
            public void call(CallResult<JSONObject> result) {
                if (result.isSuccess() && result.getObj().has("menus")) {
                    L.s("app_menu:" + result.getObj().toString());
                    String newResult = null;
                    String returnCode = null;
                    try {
                        newResult = result.getObj().getJSONArray("menus").toString();
                        returnCode = result.getObj().getString("return_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String oldResult = SharedPreferencesUtils.getValue(APP_MENU_KEY);
                    if (!newResult.equals(oldResult) && !"302".equals(returnCode)) {
                        SharedPreferencesUtils.setKeyValue(APP_MENU_KEY, newResult);
                        viewMenus(newResult, isrefresh);
                    }
                } else {
                    // On failure, the cached value is passed to viewMenus only when the cache is
                    // empty.
                    String value = SharedPreferencesUtils.getValue(APP_MENU_KEY);
                    if (TextUtils.isEmpty(value)) {
                        viewMenus(value, isrefresh);
                    }
                }
            }
        });
    }

    /**
     * Parses the menu array. For a non-empty list it hides the default radios, removes every view
     * from the group and re-adds only the entries whose status is 1, in list order. Unknown keys
     * are skipped. Any exception is only printed, so a failure after removeAllViews can leave a
     * partial bar.
     */
    private static void viewMenus(String result, boolean isrefresh) {
        try {
            List<AppMenu> appMenus = Builder.DEFAULT.getDefaultInstance().fromJson(result, new TypeToken<ArrayList<AppMenu>>() {
            }.getType());
            if (appMenus != null && appMenus.size() != 0) {
                mIndexRadio.setVisibility(View.GONE);
                mMainRadio.setVisibility(View.GONE);
                mUserRadio.setVisibility(View.GONE);
                mRadioGroup.removeAllViews();
                for (int i = 0; i < appMenus.size(); i++) {

                    AppMenu appMenu = appMenus.get(i);
                    if (appMenu.getKey().equals(AppMenuType.HOME.getValue())) {
                        if (appMenu.getStatus() == 1) {
                            // The first list entry is selected and shown only on the initial
                            // build, and only if it is enabled. For example, with [VIDEO status 1,
                            // HOME status 1] and isrefresh false, video is checked and shown, and
                            // home is added as the second tab.
                            if (i == 0 && !isrefresh) {
                                mIndexRadio.setChecked(true);
                                switchFragment(mIndexFragment);
                            }
                            setOnclick(appMenu, mIndexRadio);
                        }

                    } else if (appMenu.getKey().equals(AppMenuType.NETWORK.getValue())) {
                        if (appMenu.getStatus() == 1) {
                            if (i == 0 && !isrefresh) {
                                mMainRadio.setChecked(true);
                                switchFragment(mCynoToFragment);
                            }
                            setOnclick(appMenu, mMainRadio);
                        }

                    } else if (appMenu.getKey().equals(AppMenuType.USERINFO.getValue())) {
                        if (appMenu.getStatus() == 1) {
                            if (i == 0 && !isrefresh) {
                                mUserRadio.setChecked(true);
                                switchFragment(mUserFragment);
                            }
                            setOnclick(appMenu, mUserRadio);
                        }

                    } else if (appMenu.getKey().equals(AppMenuType.VIDEO.getValue())) {
                        if (appMenu.getStatus() == 1) {
                            if (i == 0 && !isrefresh) {
                                mVideoRadio.setChecked(true);
                                switchFragment(mVideoFragment);
                            }
                            setOnclick(appMenu, mVideoRadio);
                        }
                    } else if (appMenu.getKey().equals(AppMenuType.FACTORY.getValue())) {
                        if (appMenu.getStatus() == 1) {
                            if (i == 0 && !isrefresh) {
                                mFactoryRadio.setChecked(true);
                                switchFragment(mFactoryFragment);
                            }
                            setOnclick(appMenu, mFactoryRadio);
                        }
                    } else if (appMenu.getKey().equals(AppMenuType.GAME.getValue())) {
                        if (appMenu.getStatus() == 1) {
                            if (i == 0 && !isrefresh) {
                                mGameRadio.setChecked(true);
                                switchFragment(mGameFragment);
                            }
                            setOnclick(appMenu, mGameRadio);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of calls sets the tab order, because each call appends its button to the group.
     * The listener depends on the entry type. Fragment type handles HOME, NETWORK, USERINFO, VIDEO
     * and FACTORY; webview type handles only GAME; activity type treats the URL as a class name
     * for any key. Any other pairing adds the button without a listener.
     */
    private static void setOnclick(final AppMenu appMenu, RadioButton radioButton) {
        radioButton.setText(appMenu.getName());
        radioButton.setVisibility(View.VISIBLE);
        mRadioGroup.addView(radioButton);
        if (ActionType.FRAGMENT.getValue().equals(appMenu.getType())) {
            if (AppMenuType.HOME.getValue().equals(appMenu.getKey())) {
                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A second tap on the visible index tab refreshes its data.
                        if (mIndexFragment.isVisible()) {
                            mIndexFragment.refreshData();
                        }
                        switchFragment(mIndexFragment);
                        // Records this tab so an activity-type tab can re-check it later.
                        mTempRadio = (RadioButton) v;
                        UMengOnClick(appMenu.getName());
                        UMengUtils.onPath("首页");
                    }
                });
            } else if (AppMenuType.NETWORK.getValue().equals(appMenu.getKey())) {
                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switchFragment(mCynoToFragment);
                        mTempRadio = (RadioButton) view;
                        UMengOnClick(appMenu.getName());
                    }
                });

            } else if (AppMenuType.USERINFO.getValue().equals(appMenu.getKey())) {
                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switchFragment(mUserFragment);
                        mTempRadio = (RadioButton) view;
                        UMengOnClick(appMenu.getName());
                    }
                });

            } else if (AppMenuType.VIDEO.getValue().equals(appMenu.getKey())) {
                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switchFragment(mVideoFragment);
                        mTempRadio = (RadioButton) v;
                        UMengOnClick(appMenu.getName());
                    }
                });

            } else if (AppMenuType.FACTORY.getValue().equals(appMenu.getKey())) {
                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The URL is set before the switch so the factory fragment gets the URL of
                        // the entry that was tapped.
                        mFactoryWebviewUrl = appMenu.getUrl();
                        switchFragment(mFactoryFragment);
                        mTempRadio = (RadioButton) v;
                        UMengOnClick(appMenu.getName());
                    }
                });

            }
        } else if (ActionType.WEBVIEW.getValue().equals(appMenu.getType())) {
            if (AppMenuType.GAME.getValue().equals(appMenu.getKey())) {
                radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The game URL comes from the tapped entry, the same way openGameCenter
                        // sets it.
                        mGameWebviewUrl = appMenu.getUrl();
                        switchFragment(mGameFragment);
                        mTempRadio = (RadioButton) v;
                        UMengOnClick(appMenu.getName());
                    }
                });

            }

        } else if (ActionType.ACTIVITY.getValue().equals(appMenu.getType())) {
            radioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Loads the class named by the entry's URL and starts it. The tapped radio is
                    // then unchecked and the previous fragment tab re-checked, because the
                    // fragment on screen has not changed. If the class is not found, the stack
                    // trace is printed and the tapped radio stays checked.
                    try {
                        Class<?> myClass = Class.forName(appMenu.getUrl());
                        // 通过创建的类创建一个intent
                        Intent activityIntent = new Intent(mContext, myClass);
                        // 添加一个启动activity新方式
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 并开启这个activity
                        mContext.startActivity(activityIntent);
                        ((RadioButton) v).setChecked(false);
                        if (mTempRadio != null) {
                            mTempRadio.setChecked(true);
                        }
                        UMengOnClick(appMenu.getName());

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Forwards the tab label as a parent-click analytics event.
     */
    public static void UMengOnClick(String eventId) {
        UMengUtils.onParentClick(eventId);
    }

    /**
     * Static entry for reloading the menu. isrefresh true means the first entry is not
     * auto-selected, so the user's current tab is kept.
     */
    public static void refreshMenu() {
        initMenuList(true);
    }

    /**
     * Skips the call when the stored version equals the current one. The version is stored only on
     * success, so activation is reported once per app version and retried after a failure.
     */
    private void try2sendActive() {
        final int version = SharedPreferencesUtils.getValueInt(SharedPreferencesKeys.ACTIVE_VERSION.getValue());
        if (version == AppUtils.getVersion()) {
            return;
        }
        ApiGlobal.executeSilentApi(ApiType.TYPE_POST_ACTIVE, null, new SilentCallback<Void>() {

            @Override
            public void call(CallResult<Void> result) {
                if (result.isSuccess()) {
                    SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.ACTIVE_VERSION.getValue(), AppUtils.getVersion());
                }
            }
        });
    }

    /**
     * Runs on the Timer thread every 30 minutes, starting right away.
     */
    private class RefreshMessageTask extends TimerTask {

        @Override
        public void run() {
            MessageManager.instance.refresh();
            L.h("homeactivity + refresh");
        }

    }

    /**
     * Fragments register their handlers here. Until they do, the handler is null, which is why the
     * relays check for null.
     */
    public void setmCynotoHandler(Handler mCynotoHandler) {
        this.mCynotoHandler = mCynotoHandler;
    }

    private Handler mCynotoHandler;
    private Handler mUserHandler;

    public void setmUserHandler(Handler mUserHandler) {
        this.mUserHandler = mUserHandler;
    }


    /**
     * Message code whose obj must be an Integer notification id.
     */
    public static final int NOTIFY_TASK_COMPLETE = 101;

    /**
     * Created with the activity on the main thread and handed to the application in onCreate. A
     * NOTIFY_TASK_COMPLETE message with a non-null obj is unboxed and forwarded. Other codes are
     * ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_TASK_COMPLETE:
                    if (msg.obj != null) {
                        notifyTaskComplete((Integer) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides all six fragments and shows the target in one new transaction, so exactly one is
     * visible afterwards. All six must be non-null. commitAllowingStateLoss permits switching
     * after state is saved, and the commit is applied asynchronously.
     */
    private static void switchFragment(BaseFragment targetFragment) {
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.hide(mIndexFragment);
        mFragmentTransaction.hide(mUserFragment);
        mFragmentTransaction.hide(mCynoToFragment);
        mFragmentTransaction.hide(mVideoFragment);
        mFragmentTransaction.hide(mFactoryFragment);
        mFragmentTransaction.hide(mGameFragment);
        mFragmentTransaction.show(targetFragment);
        mFragmentTransaction.commitAllowingStateLoss();
        mBaseFragment = targetFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.s("newintent");
        // Re-reads the bundle stored on the application object, not the new intent passed in.
        this.initTab();
    }

    @Override
    public void refreshView() {
        // Asks the network fragment to refresh both its privilege state and its WLAN layout.
        if (mCynotoHandler != null) {
            mCynotoHandler.sendEmptyMessage(CynoToFragment.REFRESH_NETPREVILEGE);
            mCynotoHandler.sendEmptyMessage(CynoToFragment.REFRESH_WLAN_LAYOUT);
        }
    }

    @Override
    public void onBackPressed() {
        // The game fragment handles back itself. Any other tab asks for confirmation before
        // quitting.
        if (mBaseFragment instanceof GameWebViewFragment) {
            mGameFragment.onBack(this);
        } else {
            DialogADView.Builder build = new DialogADView.Builder(this);
            DialogADView dialog = build.setTitle(getResText(R.string.tips))
                    .setMessage(getResText(R.string.tab_quit_notice))
                    .setPositiveButton(getResText(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Before exiting, the pay flag is reset and the end time recorded.
                            // System.exit(0) then ends the whole process, not just this activity.
                            SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.ISALIWEIXINPAY.getValue(), false);
                            BaseActivity.sAppEndTime = System.currentTimeMillis();
                            dialog.dismiss();
                            finish();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton(getResText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    @Override
    public void handleProfile(Object obj) {
        // A profile change refreshes the WLAN layout and the user profile, each only if its
        // handler is registered.
        if (mCynotoHandler != null) {
            mCynotoHandler.sendEmptyMessage(CynoToFragment.REFRESH_WLAN_LAYOUT);
        }
        if (mUserHandler != null) {
            mUserHandler.sendEmptyMessage(UserCenterFragment.REFRESH_PROFILE);
        }
    }

    @Override
    public void handlerNetInfo(Object obj) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Copies the fields into a new Message, because the incoming one belongs to the dispatching
     * Looper and must not be re-sent. The copy goes to the network fragment inside a SEND_MESSAGE
     * wrapper.
     */
    @Override
    public void handleMsg(Message message) {
        super.handleMsg(message);
        if (mCynotoHandler != null) {
            Message iMsg = new Message();
            iMsg.what = message.what;
            iMsg.arg1 = message.arg1;
            iMsg.arg2 = message.arg2;
            iMsg.obj = message.obj;
            Message Msg2Cynoto = new Message();
            Msg2Cynoto.what = CynoToFragment.SEND_MESSAGE;
            Msg2Cynoto.obj = iMsg;
            mCynotoHandler.sendMessage(Msg2Cynoto);
        }
    }

    @Override
    public void handleMessage(Object obj) {
        // The user fragment gets two messages that share the same obj, and then the index fragment
        // updates its count.
        super.handleMessage(obj);
        if (mUserHandler != null) {
            mUserHandler.obtainMessage(UserCenterFragment.HANDLE_MESSAGE, obj).sendToTarget();
            mUserHandler.obtainMessage(UserCenterFragment.REFRESH_MESSAGE, obj).sendToTarget();
        }
        mIndexFragment.refreshMessageCount();
    }

    public void notifyTaskComplete(int notification_id) {
        if (mCynotoHandler != null) {
            // The id is boxed into obj, so the receiving handler reads an Integer.
            mCynotoHandler.obtainMessage(CynoToFragment.REFRESH_TASK_COMPLETE, notification_id).sendToTarget();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus is reported; losing focus sends nothing.
        if (hasFocus) {
            mCynotoHandler.sendEmptyMessage(CynoToFragment.WINDOW_FOCUS_CHANGED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the pay flag, reloads user info, refreshes the network views and
        // messages, and tells the ad SDK. The SDK call is paired with the pause call in onPause.
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.ISALIWEIXINPAY.getValue(), false);
        new RefreshUserInfo().initialize();
        this.refreshView();
        MessageManager.instance.refresh();
        I2WAPI.onActivityResume(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only until an ad has been shown in this process, and only when not in video mode.
        // Setting stopTime here gives onRestart a starting point.
        if (!showCryital && !Global.video) {
            stopTime = System.currentTimeMillis();
            startCryital();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Non-video mode needs 60*1000 = 60,000 ms away, video mode 10*60*1000 = 600,000 ms, and
        // both need an earlier ad. For example, paused at T and restarted at T+90 s, non-video
        // shows an ad and video does not.
        if (System.currentTimeMillis() - stopTime > 60 * 1000 && showCryital && !Global.video) {
            startCryital();
        }
        if (System.currentTimeMillis() - stopTime > 10 * 60 * 1000 && showCryital && Global.video) {
            startCryital();
        }
    }

    /**
     * Waits 800 ms on a main-thread handler before loading the interstitial.
     */
    private void startCryital() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCryital();
            }

        }, 800);
    }

    // Fallback full-screen ad, used when the interstitial reports no fill
    private void showMP() {
        // The setup is posted through a new handler and runs on a later pass of the main loop
        // rather than inline. This activity receives the full-screen callbacks.
        MPHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MplusManager.setDebugMode(false);
                MplusManager.setLogMode(false);
                mFs = new MplusFullScreen(HomeActivity.this, "200062");
                mFs.setChannel("Hi-WiFi");
                mFs.setAdFsListener(HomeActivity.this);
                mFs.start();
            }
        };
        MPHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDisplayFullScreenAd() {

    }

    @Override
    public void onClickFullScreenAd() {

    }

    @Override
    public void onReceiveFullScreenAd() {
        // Shows the fallback as soon as it is loaded, if it still exists.
        if (mFs != null) {
            mFs.showFs();
        }
    }

    @Override
    public void onFinishFullScreenAd() {
        // Marks that an ad has been shown, which stops onStart from requesting another one.
        showCryital = true;
    }

    @Override
    public void onFailedToReceiveFullScreenAd() {

    }

    @Override
    public void onStartFullScreenLandPage() {

    }

    @Override
    public void onEndFullScreenLandpage() {

    }


    /**
     * Creates a new interstitial on every call and loads it asynchronously. Once loaded, it slides
     * in and the shown flag is set. On error, the fallback runs only for code 103 and only if no
     * ad has been shown yet; the interstitial is released either way.
     */
    private void showCryital() {
        mInterstitialAd = new InterstitialAd(HomeActivity.this, "OPEN_SPLASH");

        mInterstitialAd.setAdListener(new InterstitialAd.InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                L.s("showCryital.onError:" + error.toString());
                L.s("showCryital.error.getErrorCode():" + error.getErrorCode());
                if (error.getErrorCode() == 103 && !showCryital) {
                    showMP();
                }
                releaseInterstitialAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                L.s("showCryital.onAdLoaded");
                mInterstitialAd.show(R.anim.slide_in_from_bottom, R.anim.no_animation);
                showCryital = true;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing the ad releases it, so the next showCryital starts with a fresh
                // instance.
                releaseInterstitialAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdImpression(Ad ad) {

            }

            @Override
            public void onAdMute(Ad ad) {

            }

            @Override
            public void onAdUnmute(Ad ad) {

            }

            @Override
            public void onVideoStart(Ad ad) {

            }

            @Override
            public void onVideoProgress(Ad ad, int totalDuration, int currentPosition) {

            }

            @Override
            public void onVideoEnd(Ad ad) {

            }

        });

        mInterstitialAd.loadAd();
    }

    /**
     * Destroys and clears the interstitial, so repeated calls from error, dismiss and onDestroy do
     * nothing after the first.
     */
    private void releaseInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recorded here so onRestart measures the time spent away.
        stopTime = System.currentTimeMillis();
        I2WAPI.onActivityPause(getApplicationContext());
    }

    /**
     * Stops the timer, the service binding and the receiver before super.onDestroy. When the
     * inherited kill flag is set, the remaining activities are destroyed and the process is
     * killed.
     */
    @Override
    public void onDestroy() {
        L.e("home destroy");
        if (refreshMessage != null) {
            refreshMessage.cancel();
        }
        unbindDownloadService();
        if (mMyReceiver != null) {
            unregisterReceiver(mMyReceiver);
        }
        super.onDestroy();
        if (isNeedKillProcess) {
            destroyActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        releaseInterstitialAd();
    }

    // download Service
    protected void bindDownloadService() {
        // Starts the download service and then binds to it; the binding is undone in onDestroy.
        mDownloadManager.startService(this);
        mDownloadManager.bindService(this);
    }

    protected void unbindDownloadService() {
        // Exceptions are logged, so a failed unbind does not stop the rest of onDestroy.
        try {
            mDownloadManager.unbindService(this);
        } catch (Exception e) {
            logException(e);
        }
    }

    //查看新人开心赚奖励
    private void checkNewbieDays() {
        // Runs two chained calls. If the silent check reports check_today, left_count is kept and
        // the receive call is made. Its "msg" is then shown in a dialog on the UI thread. JSON
        // errors at either step are logged and no dialog is shown.
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_CHECK_NEWBIE_DAYS, null, new SilentCallback<String>() {

            @Override
            public void call(CallResult<String> result) {
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(result.getObj());
                        if (json.getBoolean("check_today")) {
                            final int leftCount = json.getInt("left_count");
                            ApiGlobal.executeApiForUI(ApiType.TYPE_GET_RECEIVE_NEWBIE_DAYS, null, new UICallback<String>() {

                                @Override
                                public void call(CallResult<String> result) {
                                    if (result.isSuccess()) {
                                        try {
                                            String msg = new JSONObject(result.getObj()).getString("msg");
                                            showDialogOfNewbieDays(leftCount, msg);
                                        } catch (JSONException e) {
                                            logException(e);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * The dialog title depends on the build. The message is left-aligned, and the dialog cannot be
     * closed by touching outside it. OK reloads user info so the reward is reflected. Failures to
     * create or show the dialog are logged instead of thrown.
     */
    private void showDialogOfNewbieDays(int leftCount, String msg) {
        DialogADView.Builder dialogBuild = new DialogADView.Builder(this);
        dialogBuild.setGravityLeft(true);
        dialogBuild.setTitle(AppUtils.isZentaria() ? "智联云网欢迎你" : "Hi-WiFi欢迎你");
        dialogBuild.setMessage(msg);

        dialogBuild.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new RefreshUserInfo().initialize();
            }
        });

        try {
            DialogADView dialog = dialogBuild.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * On each connectivity change it re-checks the network state, tells the network fragment if
     * its handler is registered, and tells the index fragment.
     */
    private class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            L.s("WifiReceiver.onReceive");
            NetCheck.getInstance().checkState(context);
            if (mCynotoHandler != null) {
                mCynotoHandler.sendEmptyMessage(CynoToFragment.NET_CHANGE);
            }
            mIndexFragment.notifyNetChange();
        }
    }

    public void onRefreshWifiStatus() {
        if (mIndexFragment != null) {
            mIndexFragment.onRefreshWifiStatus();
        }
    }

    public interface RefreshWifiStatus {
        public void onRefreshWifiStatus();
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included. For
     * example, a view at (0,1800) that is 200 wide and 120 high contains (150,1850) but not
     * (210,1850).
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return !(ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight()));
    }

    /**
     * Two-step guide. A click on the first image replaces it with the index guide. An ACTION_UP
     * inside the index radio then checks that tab, shows a toast and clears the guide. The touch
     * listener returns false, so events still reach click handling.
     */
    public void showGuide(final int resId) {

        if (mGuide != null) {
            mGuide.setImageResource(resId);
            mGuide.setVisibility(View.VISIBLE);
            mGuide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (resId == R.drawable.ic_guide_cynoto) {
                        clearGuide();
                        showGuide(R.drawable.ic_guide_index);
                    }
                }
            });
            mGuide.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (resId == R.drawable.ic_guide_index) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (inRangeOfView(mIndexRadio, event)) {
                                    mIndexRadio.setChecked(true);
                                    showToast(R.string.index_toast);
                                    clearGuide();
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Clears the drawable as well as hiding the view, so the image is released.
     */
    private void clearGuide() {
        mGuide.setImageDrawable(null);
        mGuide.setVisibility(View.INVISIBLE);
    }


    @Override
    public void showToast(int toast_id) {
        // Builds a custom view: text size in px from a dimen, 10 dp padding, white text on a
        // partly transparent dark background. It is shown centered for the long duration.
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.home_toast_text_size));
        textView.setText(toast_id);
        int padding = DensityUtils.dip2px(this, 10);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#bb444444"));
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Static entry that sets the game URL, checks the game tab and shows its fragment. The game
     * radio must already have been looked up in onCreate.
     */
    public static void openGameCenter(String url) {
        mGameWebviewUrl = url;
        mGameRadio.setChecked(true);
        switchFragment(mGameFragment);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each event before normal dispatch. Their return values
        // are ignored, so they cannot consume the event.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface MyOnTouchListener {
        public boolean dispatchTouchEvent(MotionEvent ev);
    }

    /**
     * Starts with capacity 10 and grows as needed. Duplicates are kept, and unregister removes
     * only the first match.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    public void registerMyOnTouchListener(MyOnTouchListener myTouchListener) {
        onTouchListeners.add(myTouchListener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myTouchListener) {
        onTouchListeners.remove(myTouchListener);
    }


}
