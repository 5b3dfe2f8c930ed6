/*
 * Fetches ads for one ad slot and turns their materials into display-ready data that a subclass's
 * Handler receives. loadAd picks a debug path when a debug config file exists in the app
 * directory, otherwise the normal path. Both paths resolve init data, post an ad request with it,
 * parse the ad entity, build a Bundle of materials and post msgSuccess or msgFailure to handler
 * instead of returning a result. Init data is kept per ad id in a static map shared by all
 * controllers. start and stop flip the started flag that refresh callbacks check, and sendTrack
 * reports events with whatever init data and entity are current. A subclass must set handler
 * before loadAd runs.
 */
package cn.com.qualezo.sdk.show.ad;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MAdType;
import cn.com.qualezo.sdk.base.entity.MCacheResult;
import cn.com.qualezo.sdk.base.entity.MInitData;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.cache.CacheManager;
import cn.com.qualezo.sdk.location.LbsManager;
import cn.com.qualezo.sdk.net.RequestHelper;
import cn.com.qualezo.sdk.request.AdRequest;
import cn.com.qualezo.sdk.response.ResponseFacade;
import cn.com.qualezo.sdk.show.base.AdLifecycleListener;
import cn.com.qualezo.sdk.show.base.RefreshTimer;
import cn.com.qualezo.sdk.show.conListener.MplusViewStateListener;
import cn.com.qualezo.sdk.show.util.MraidHtmlUtil;
import cn.com.qualezo.sdk.show.views.MplusBrowserView;
import cn.com.qualezo.sdk.track.TrackManager;
import cn.com.qualezo.sdk.util.DeviceInfo;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.MplusManager;
import cn.com.qualezo.sdk.util.PermissionUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BaseController {
    /**
     * Matched with a case-sensitive contains, so a type of "JPG" is not treated as an image; image
     * materials are wrapped in one of the HTML templates below.
     */
    public static final List imageTypes = Arrays.asList("img", "jpg", "gif", "jpe", "png", "jpeg");
    /**
     * Video materials are kept as they are, with no HTML built for them.
     */
    public static final List videoTypes = Arrays.asList("video", "mp4");
    /**
     * Static, so every controller instance sees the same map: a second controller for the same ad
     * id reuses the stored init data without a network request.
     */
    protected static HashMap initDataCache = new HashMap();

    public static MplusBrowserView browserView;
    
    public static boolean debugEnabled = false;
    protected Context context;

    protected MAdType adType;
    protected String adId;

    protected Handler handler;
    protected AdLifecycleListener adListener;
    protected RefreshTimer refreshTimer;
    protected TrackManager trackManager;

    /**
     * Refilled from the display metrics on each requestAd unless setScreenSize has set
     * sizeCustomized; requestDebugAd sends them as they stand.
     */
    protected int screenWidth;
    protected int screenHeight;
    /**
     * 广告请求的超时时间
     */
    protected int requestTimeout;
    /**
     * 每次请求广告的个数
     */
    protected int adCount;

    /**
     * Stops this controller when a view reports a state change; subclasses attach it to the views
     * they create.
     */
    protected MplusViewStateListener viewStateListener;

    /**
     * Held around every read and write of initDataCache in requestAd.
     */
    protected final Object cacheLock = new Object();

    /**
     * started is set only by start and cleared by stop; refresh callbacks load an ad only while it
     * is true, and stop does nothing while hasError is set.
     */
    protected boolean started;
    protected boolean initialized;
    protected boolean loaded;
    protected boolean closed;
    protected boolean hasError;
    protected boolean destroyed;

    /**
     * Null until the first successful fetch; when an ad response sets its needReset flag, the next
     * requestAd drops the cached copy and fetches a fresh one.
     */
    protected MInitData initData;
    protected MAdEntity adEntity;
    /**
     * Both are String.format patterns; each %% yields a literal percent sign in the CSS, and the
     * %s slots take the encoded width, height and image source.
     */
    private final String htmlTemplate;
    private final String htmlTemplateDeviceWidth;

    protected boolean sizeCustomized;
    protected String adSpace;

    /**
     * Message codes for handler: a success message carries the material Bundle, a failure message
     * carries no data.
     */
    protected final int msgSuccess;
    protected final int msgFailure;

    /**
     * refreshTime is replaced from each parsed ad's rt field, with defaultRefreshTime as the
     * fallback.
     */
    protected final int defaultRefreshTime;
    protected int refreshTime;

    /**
     * clickPosition and clickDelay start empty and go into every track and the download-completed
     * event parameters; downloadTrack stays null until requestAd accepts an ad.
     */
    protected String clickPosition;
    protected String clickDelay;
    protected long showTime;
    protected String downloadTrack;

    
    protected BaseController(Context context, String adId, MAdType adType) {
        // Four slots: viewport width, image width, image height, image source; used below API 19,
        // where the viewport is pinned to the image width.
        this.htmlTemplate = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3" +
                ".org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><head><meta charset='UTF-8'/><meta name=\"viewport\"" +
                " content=\"width=%s,target-densitydpi=device-dpi,minimum-scale=0.1,maximum-scale=10," +
                "user-scalable=yes\"/><style type=\"text/css\">html,body{width:100%%;height:100%%}html{display:" +
                "table}body{display:table-cell;vertical-align:middle;text-align:center}*{margin:0;padding:0}" +
                "</style></head><body bgcolor='black'><img id='img' width='%s' height='%s' src=\"%s\"/></body></html>";

        // Three slots: image width, height and source; the viewport follows the device width.
        this.htmlTemplateDeviceWidth = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><head><meta charset='UTF-8'/><meta " +
                "name=\"viewport\" content=\"width=device-width,minimum-scale=0.1,maximum-scale=10,user-scalable=yes" +
                "\"/><style type=\"text/css\">html,body{width:100%%;height:100%%}html{display:table}body{display:" +
                "table-cell;vertical-align:middle;text-align:center}*{margin:0;padding:0}</style></head><body " +
                "bgcolor='black'><img id='img' width='%s' height='%s' src=\"%s\"/></body></html>";
        this.started = false;
        this.initialized = false;
        this.loaded = false;
        this.closed = false;
        this.hasError = false;
        this.destroyed = false;
        this.initData = null;
        this.adEntity = null;
        this.sizeCustomized = false;
        this.adSpace = "";

        this.msgSuccess = 1;
        this.msgFailure = 2;
        this.defaultRefreshTime = 30;
        this.refreshTime = 30;

        this.clickPosition = "";
        this.clickDelay = "";
        this.showTime = 0L;
        this.downloadTrack = null;
        this.context = context;
        this.adId = adId;
        this.adType = adType;

        // Each controller gets its own timer; subclasses attach its listener before start.
        this.refreshTimer = new RefreshTimer();
        this.trackManager = TrackManager.getInstance(context);
        this.viewStateListener = new BaseControllerStateListener(this);
    }

    /**
     * Drops the listener and ad data, so later tracks have nothing to act on. The timer is kept for
     * a later start; its ticks do nothing while the controller is stopped.
     */
    private void clearState() {
        this.adListener = null;
        this.initData = null;
        this.adEntity = null;
    }

    private void loadInitData(String adId, String url) {
        try {
            // Overwrites the controller's own id, so later requests and tracks use the id from the
            // debug config.
            this.adId = adId;
            String postParams = AdRequest.buildInitParams(this.context, this.adId);
            if (postParams == null) {
                throw new Exception("设置初始化参数出错");
            }
            String resp = RequestHelper.requestSync(url, postParams);
            this.initData = ResponseFacade.parseInitData(resp);
            // Runs only after a successful parse; any exception above leaves initData null, which
            // makes requestDebugAd fail.
            MraidHtmlUtil.updateMraid(this.context, this.initData);
        } catch (Exception e) {
            this.initData = null;
        }
    }

    /**
     * Returns null when the parameters are empty, the response is empty or any exception is
     * thrown; the first two are logged. It writes no fields, so the caller decides where the
     * result goes.
     */
    private MInitData requestInitData() {
        MInitData initData = null;
        try {
            String postData = AdRequest.buildInitParams(this.context, this.adId);
            if (StringUtil.isEmptyString(postData)) {
                MLogUtil.addErrorLog("设置初始化参数出错");
            } else {
                // Debug mode switches the server base; the init endpoint path is appended to
                // whichever base is chosen.
                String initUrl = MplusManager.ismDebugMode() ? "http://203.0.113.10:9200/" : "https://adserver.example/";
                String resp = RequestHelper.requestSync(initUrl + "minit.htm", postData);
                if (StringUtil.isEmptyString(resp)) {
                    MLogUtil.addErrorLog("初始化Server返回内容为空");
                } else {
                    initData = ResponseFacade.parseInitData(resp);
                }
            }
        } catch (Exception e) {
            return initData;
        }
        return initData;
    }

    private void requestAd() {
        try {
            Message msg;
            if (this.initData == null) {
                synchronized (cacheLock) {
                    // Resolution order is the field, then the shared cache, then the network; a
                    // needReset flag skips the first two and forces a network fetch.
                    initData = (MInitData) initDataCache.get(adId);
                }

                if (initData == null) {
                    initData = this.requestInitData();
                }
            } else if (this.initData.isNeedReset()) {
                synchronized (cacheLock) {
                    initDataCache.remove(this.adId);
                }
                this.initData = this.requestInitData();
            }

            // Null after every source was tried, so the catch below logs the error and posts a
            // failure.
            if (this.initData == null) {
                throw new Exception("No ads meet the needs of targeting condition");
            } else {
                synchronized (cacheLock) {
                    // Stored again on each success, so a freshly fetched copy replaces the one
                    // dropped because of needReset.
                    initDataCache.put(this.adId, this.initData);
                }

                MraidHtmlUtil.updateMraid(this.context, this.initData);
                // Display metrics are read only when the caller never set a custom size.
                if (!this.sizeCustomized) {
                    DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
                    this.screenWidth = dm.widthPixels;
                    this.screenHeight = dm.heightPixels;
                }

                String postParams = AdRequest.buildAdRequestParams(this.context, this.adType, this.initData.getPk(),
                        this.screenWidth, this.screenHeight, this.adSpace, this.requestTimeout, this.adCount);
                if (StringUtil.isEmptyString(postParams)) {
                    MLogUtil.addErrorLog("设置请求广告参数出错");
                    this.handler.sendEmptyMessage(this.msgFailure);
                } else {
                    String response = RequestHelper.requestSync(initData.getRequestUrl(), postParams);
                    this.adEntity = ResponseFacade.parseAdEntity(response);
                    // An ad is accepted only with a non-empty type that is not "unkown", compared
                    // ignoring case; any other outcome posts a failure.
                    if (this.adEntity != null && !StringUtil.isEmptyString(this.adEntity.getAdType()) && !this.adEntity.getAdType().equalsIgnoreCase("unkown")) {
                        this.adEntity.setAid(this.adId);
                        this.adEntity.setIspad(DeviceInfo.getTabletFlag(this.context));

                        this.refreshTime = Integer.valueOf(StringUtil.parseIntOrDefault(this.adEntity.getRt(), this.defaultRefreshTime));
                        // A value of "1" makes the next requestAd drop this init data from the
                        // cache and fetch it again.
                        this.initData.setNeedReset(this.adEntity.getNeedReset().equalsIgnoreCase("1"));
                        // Built before the success message is posted, so the handler reads this ad's
                        // downloadTrack. Example: track url "T", params "P", ad id "42"
                        // gives "T|||P|||42".
                        String param = AdRequest.buildEventParams(this.context, EtType.Download_completed.getValue(), this.adEntity.getGuid(), this.clickPosition, this.clickDelay);
                        // 下载完成上报: 上报地址|||参数|||广告位id
                        this.downloadTrack = String.format("%s%s%s%s%s", this.initData.getTrackUrl(), "|||", param, "|||", this.adId);
                        // Null when the ad has no materials or building them throws; either case
                        // is reported as a failure.
                        Bundle bundle = this.buildAdBundle();
                        if (bundle == null) {
                            this.handler.sendEmptyMessage(this.msgFailure);
                        } else {
                            msg = this.handler.obtainMessage();
                            msg.what = this.msgSuccess;
                            msg.setData(bundle);
                            this.handler.sendMessage(msg);
                        }
                    } else {
                        this.handler.sendEmptyMessage(this.msgFailure);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception clears adEntity so later tracks don't report a half-loaded ad, then
            // posts a failure if a handler exists.
            MLogUtil.addErrorLog(e.toString());
            this.adEntity = null;
            if (this.handler != null) {
                this.handler.sendEmptyMessage(this.msgFailure);
            }
        }
    }

    /**
     * Returns null when the material list is empty or an exception is thrown before the Bundle
     * exists; otherwise returns a Bundle holding "ad_type" and "ad_material", the keys
     * FocusMessageHandler reads.
     */
    private Bundle buildAdBundle() {
        MLogUtil.addLog("begin onGetImgMaterial");
        Bundle bundle = null;

        try {
            if (StringUtil.isEmptyCollection(this.adEntity.getMaterialList())) {
                return null;
            }

            // The list must be an ArrayList; any other list type throws, is caught, and null is
            // returned.
            ArrayList materialList = (ArrayList) this.adEntity.getMaterialList();
            ArrayList newMaterialList = new ArrayList();

            CacheManager cacheManager = new CacheManager(this.context);
            for (Object item : materialList) {
                MMaterial mMaterial = (MMaterial) item;
                MCacheResult result = cacheManager.getCachedResult(mMaterial.getUrl());
                // Materials with no cache result are left out of the new list.
                if (result != null) {
                    mMaterial.setLocalPath(result.getLocalPath());
                    String type = mMaterial.getType();

                    String url;
                    String html;

                    if (imageTypes.contains(type)) {
                        if (result.getStatus()) {
                            url = "file://" + result.getLocalPath();
                        } else {
                            url = mMaterial.getUrl();
                        }

                        // Values are HTML-encoded so quotes or angle brackets in them are escaped
                        // before they enter the img attributes.
                        String width = encodeAttribute(mMaterial.getWidth());
                        String height = encodeAttribute(mMaterial.getHeight());
                        String src = encodeAttribute(url);
                        // The older template needs the width twice, once for the viewport and once
                        // for the img tag.
                        if (Build.VERSION.SDK_INT < 19) {
                            html = String.format(this.htmlTemplate, width, width, height, src);
                        } else {
                            html = String.format(this.htmlTemplateDeviceWidth, width, height, src);
                        }
                        mMaterial.setcHtmlData(html);
                    } else if ("html".equalsIgnoreCase(type)) {
                        html = MraidHtmlUtil.injectScripts(this.context, mMaterial);
                        mMaterial.setcHtmlData(html);
                        // The material is marked MRAID only when the injected HTML contains
                        // "mraid.js".
                        if (html.contains("mraid.js")) {
                            mMaterial.setIsMraid(true);
                        }
                    } else if (!videoTypes.contains(type)) {
                        if (!"txt".equalsIgnoreCase(type)) {
                            MLogUtil.addErrorLog("material type is error");
                            break;
                        }

                        if (StringUtil.isEmptyString(mMaterial.getText())) {
                            break;
                        }
                    }
                    newMaterialList.add(mMaterial);
                }
            }

            // Built even when no material survived; FocusMessageHandler then reports the empty
            // list as a failure.
            bundle = new Bundle();
            bundle.putString("ad_type", this.adEntity.getAdType());
            bundle.putSerializable("ad_material", newMaterialList);
            return bundle;
        } catch (Exception e) {
            MLogUtil.addErrorLog(StreamUtil.buildString(new Object[]{"Failed to get ad material, err = ", e.toString()}));
            return bundle;
        } finally {
            MLogUtil.addLog("end onGetImgMaterial");
        }
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding.
     */
    private static String encodeAttribute(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Test-ad path driven by a key:value config file. It reads testiniturl, testurl, testid and
     * testtype, turns on log mode, and skips the shared cache, screen metrics and downloadTrack
     * that requestAd uses. Init data is fetched only while the field is null.
     */
    private void requestDebugAd() {
        String url = null;
        String initUrl = null;
        String adid = null;
        String adtype = null;
        File df = new File(String.format("%s/mplus_debug.cfg", StreamUtil.getAppDir(this.context)));

        try {
            if (df.exists()) {
                MplusManager.setLogMode(true);
                FileInputStream fis = new FileInputStream(df);
                InputStreamReader isr = new InputStreamReader(fis);
                // The whole file is read into one buffer sized by its byte length, with a single
                // read call.
                char[] buf = new char[(int) df.length()];
                isr.read(buf);
                isr.close();
                String cfg = new String(buf);
                // Carriage returns are removed so a file with CRLF line endings splits the same
                // way as one with LF.
                cfg = cfg.replace("\r", "");
                String[] lines = cfg.split("\n");

                // 每行格式为 key:value
                for (int j = 0; j < lines.length; ++j) {
                    String line = lines[j];
                    // The key is the text before the first separator and the value is the rest,
                    // which may contain more separators; lines without one are skipped, keys must
                    // match exactly, and values are trimmed.
                    int pos = line.indexOf(58);
                    if (pos > -1 && pos < line.length()) {
                        String key = line.substring(0, pos);
                        String value = line.substring(pos + 1);
                        if (key.equals("testiniturl")) {
                            initUrl = value.trim();
                        } else if (key.equals("testurl")) {
                            url = value.trim();
                        } else if (key.equals("testid")) {
                            adid = value.trim();
                        } else if (key.equals("testtype")) {
                            adtype = value.trim();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An empty or missing testid falls back to the controller's id, and a missing testiniturl
        // falls back to the normal init endpoint.
        if (adid == null || adid.length() == 0) {
            adid = this.adId;
        }

        if (initUrl == null || initUrl.length() == 0) {
            initUrl = MplusManager.ismDebugMode() ? "http://203.0.113.10:9200/" : "https://adserver.example/";
            initUrl = initUrl + "minit.htm";
        }

        try {
            if (this.initData == null) {
                this.loadInitData(adid, initUrl);
            }

            // testurl, when given, overrides the request URL carried in init data.
            if ((url == null || url.length() == 0) && this.initData != null) {
                url = this.initData.getRequestUrl();
            }

            if (this.initData == null) {
                throw new Exception("No ads meet the needs of targeting condition");
            }

            String postParams = AdRequest.buildAdRequestParams(this.context, this.adType,
                    this.initData.getPk(),
                    this.screenWidth, this.screenHeight, this.adSpace, this.requestTimeout, this.adCount);
            if (StringUtil.isEmptyString(postParams)) {
                throw new Exception("设置请求广告参数出错");
            }
            String response = RequestHelper.requestSync(url, postParams);
            this.adEntity = ResponseFacade.parseAdEntity(response);
            if (this.adEntity != null) {
                // Type checks run only when materials exist; a testtype that differs from the
                // returned type, ignoring case, posts a failure without building materials.
                if (this.adEntity.getMaterialList() != null && this.adEntity.getMaterialList().size() > 0) {
                    if (this.adEntity.getAdType() == null || this.adEntity.getAdType().length() == 0 || this.adEntity.getAdType().equalsIgnoreCase("unkown")) {
                        throw new Exception("Type of advertising is null or error!");
                    }
                    if (adtype != null && !this.adEntity.getAdType().equalsIgnoreCase(adtype)) {
                        MLogUtil.addErrorLog("测试adType不正确");
                        if (this.handler != null) {
                            this.handler.sendEmptyMessage(this.msgFailure);
                        }
                        return;
                    }
                }
                try {
                    // A non-numeric rt is logged and keeps the previous refreshTime; zero or a
                    // negative value becomes 30, so "-5" gives 30.
                    if (this.adEntity.getRt() != null) {
                        this.refreshTime = Integer.valueOf(this.adEntity.getRt());
                        if (this.refreshTime <= 0) {
                            this.refreshTime = 30;
                        }
                    }
                } catch (Exception ex) {
                    MLogUtil.addErrorLog("refreshTime is error");
                }

                // Same needReset rule as requestAd: "1" forces a fresh init fetch next time.
                if (this.adEntity.getNeedReset().equalsIgnoreCase("1")) {
                    this.initData.setNeedReset(true);
                } else {
                    this.initData.setNeedReset(false);
                }

                Bundle adBundle = this.buildAdBundle();
                if (adBundle != null) {
                    if (this.handler != null) {
                        Message msg = this.handler.obtainMessage();
                        msg.what = this.msgSuccess;
                        msg.setData(adBundle);
                        this.handler.sendMessage(msg);
                    }
                } else if (this.handler != null) {
                    this.handler.sendEmptyMessage(this.msgFailure);
                }
            } else if (this.handler != null) {
                this.handler.sendEmptyMessage(this.msgFailure);
            }
        } catch (Exception ex) {
            String msgText = ex.toString();
            MLogUtil.addErrorLog(msgText);
            this.adEntity = null;
            if (this.handler != null) {
                this.handler.sendEmptyMessage(this.msgFailure);
            }
        }
    }


    /**
     * Both sides must be positive, or the call is ignored; once set, sizeCustomized stays true and
     * display metrics are no longer read.
     */
    public void setScreenSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.screenWidth = width;
            this.screenHeight = height;
            this.sizeCustomized = true;
        }
    }


    /**
     * A type whose value is 0 sends nothing; otherwise the current initData and adEntity go with
     * the track and are null after stop.
     */
    protected void sendTrack(EtType type) {
        MLogUtil.addLog("SendTrack type==" + type);
        if (type.getValue() != 0) {
            this.trackManager.sendTrack(this.context, type.getValue(), this.adId, this.initData, this.adEntity, this.clickPosition, this.clickDelay);
        }
    }

    public void setAdSpace(String adSpace) {
        this.adSpace = adSpace;
    }

    /**
     * 设置请求超时时间
     * 小于等于0时为30
     *
     * @param requestTimeout 超时时间
     */
    public void setRequestTimeout(int requestTimeout) {
        if (requestTimeout > 0) {
            this.requestTimeout = requestTimeout;
        } else {
            this.requestTimeout = 30;
        }
    }

    /**
     * 设置每次请求广告的个数
     * 小于等于0时为1
     *
     * @param adCount 广告个数
     */
    public void setAdCount(int adCount) {
        if (adCount > 0) {
            this.adCount = adCount;
        } else {
            this.adCount = 1;
        }
    }

    /**
     * 停止广告刷新
     */
    public void stop() {
        // Does nothing unless the controller is started and has no error; the cached init data in
        // the shared map survives, so the next load can reuse it.
        if (!this.started || this.hasError) {
            MLogUtil.addLog("Adview cannot stop,it is already stop");
            return;
        }
        MLogUtil.addLog("baseController stop");
        this.clearState();
        this.started = false;
    }

    /**
     * 开始刷新广告
     */
    public void start() {
        // The timer is started on each change from stopped to started.
        if (this.started) {
            MLogUtil.addLog("Adview cannot start,it is already run");
        } else {
            this.started = true;
            this.refreshTimer.start();
            // Location tracking starts only when it is enabled, the permission is held and the
            // location manager is not already running.
            if (MplusManager.isEnableLbs() && PermissionUtil.hasLocationPermission(this.context) && !LbsManager.started) {
                LbsManager.getInstance(this.context);
            }

            // A temporary WebView exists only to read the default user agent for DeviceInfo and is
            // destroyed right away.
            WebView view = new WebView(this.context);
            DeviceInfo.setUserAgent(view.getSettings().getUserAgentString());
            view.destroy();
        }
    }

    /**
     * 刷新计时器的回调, 须在 start 之前设置
     */
    protected void registerStateListener(AdLifecycleListener listener) {
        this.refreshTimer.setListener(listener);
    }

    protected void loadAd() {
        // 存在调试配置文件时按配置请求测试广告
        File df = new File(String.format("%s/mplus_debug.cfg", StreamUtil.getAppDir(this.context)));
        // The file check repeats on every load, so creating or deleting the file switches paths
        // without a restart.
        if (df.exists()) {
            this.requestDebugAd();
        } else {
            this.requestAd();
        }

    }

}
