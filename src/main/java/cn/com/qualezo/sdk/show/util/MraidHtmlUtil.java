package cn.com.qualezo.sdk.show.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.com.qualezo.sdk.base.util.CacheConfig;
import cn.com.qualezo.sdk.base.util.FileUtil;
import cn.com.qualezo.sdk.base.util.StringUtil;
import cn.com.qualezo.sdk.base.entity.MAdEntity;
import cn.com.qualezo.sdk.base.entity.MInitData;
import cn.com.qualezo.sdk.base.entity.MMaterial;
import cn.com.qualezo.sdk.util.DeviceInfo;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class MraidHtmlUtil {
    /**
     * Matches a script tag whose src is exactly mraid.js, optionally preceded by a quoted
     * text/javascript type, ending either self-closed or with </script>; any other attribute or
     * extra spacing prevents a match.
     */
    private static final Pattern mraidScriptPattern = Pattern.compile("<script[ ]+(type=['\"]text/javascript['\"][ ]+)?src=['\"]mraid\\.js['\"](/>|></script>)");
    /**
     * Same shape as the mraid pattern but for mplus.js, and it matches only when the whole tag
     * sits inside an HTML comment.
     */
    private static final Pattern mplusScriptPattern = Pattern.compile("<!--[ ]*<script[ ]+(type=['\"]text/javascript['\"][ ]+)?src=['\"]mplus\\.js['\"](/>|></script>)[ ]*-->");

    /**
     * Filled with 24 positional %s values in the order both build methods pass them; the sysV
     * value ahead of the first %s is fixed when the class loads.
     */
    private static String sdkScriptTemplate = "<script type='text/javascript'>_acSDK={};_acSDK.display='android';_acSDK.sysV='" + Build.VERSION.SDK_INT + "';_acSDK.sensor=1;_acSDK.sdkV='2.0.1';_acSDK.lbs='%s';_acSDK.mpp='%s';_acSDK.sdkParam={sysV:'%s',sensor:1,sdkV:'%s',display:'android',lbs:{lat:'%s',lng:'%s',dfn:'%s',},adInfo:{mid:'%s',cid:'%s',aid:'%s',at:'%s',mpp:'%s',guid:'%s',mpid:'%s'},deviceID:{ut:'%s',muid:'%s',imei:'%s',mac:'%s',aaid:'%s'},deviceInfo:{net:'%s',bn:'%s',mnc:'%s',mn:'%s',pad:'%s'}};</script>";

    /**
     * Serialises updateMraid so two callers cannot download and rewrite mraid.js at the same time.
     */
    private static final Lock mraidLock = new ReentrantLock();

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to nearest, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int)(dp * density + 0.5f);
    }

    public static int multiplyRound(int a, float b) {
        // Multiplies in float and rounds, e.g. 7 * 1.5 = 10.5 gives 11.
        return Math.round((1.0f * a) * b);
    }

    public static int divideRound(int a, float b) {
        // Divides in float and rounds, e.g. 10 / 4.0 = 2.5 gives 3.
        return Math.round((1.0f * a) / b);
    }

    public static String injectScripts(Context context, MMaterial material) {
        // The context parameter is not used in this method.
        String data = material.getcHtmlData();

        if (mplusScriptPattern.matcher(data).find() && !data.contains("<base href=") && material.getcTargetUrl() != null) {
            String baseTag = "<base href=\"" + material.getcTargetUrl().substring(0, material.getcTargetUrl().lastIndexOf("/") + 1) + "\"/>";
            // Once this inserts a base tag, the mraid block below sees "<base href=" and adds no
            // second one.
            data = mplusScriptPattern.matcher(data).replaceAll("<!--<script src='mplus.js'></script>-->" + baseTag);
        }

        if (mraidScriptPattern.matcher(data).find() && !data.contains("<base href=") && material.getcTargetUrl() != null) {
            String baseTag = "<base href=\"" + material.getcTargetUrl().substring(0, material.getcTargetUrl().lastIndexOf("/") + 1) + "\"/>";
            data = mraidScriptPattern.matcher(data).replaceAll("<script src=\"mraid.js\"></script>" + baseTag);
        }
        return data;
    }

    public static String buildAdHtml(Context context, MMaterial material, MAdEntity mplusAdData) {
        String data = "";

        // Missing inputs give an empty string, whereas a missing mraid.js copy gives null.
        if (material == null || mplusAdData == null) {
            return data;
        }

        data = material.getcHtmlData();

        // Fallback coordinates come from CacheConfig, with offsetY as latitude and offsetX as
        // longitude, unless the ad entity supplies non-empty values.
        String _lat = String.valueOf(CacheConfig.offsetY);
        String _lng = String.valueOf(CacheConfig.offsetX);
        if (!TextUtils.isEmpty(mplusAdData.getLat())) {
            _lat = mplusAdData.getLat();
        }

        if (!TextUtils.isEmpty(mplusAdData.getLng())) {
            _lng = mplusAdData.getLng();
        }
        String _lbs = "lat=" + _lat + "&lng=" + _lng + "&dfn=" + mplusAdData.getDst();
        String sdkScript = sdkScriptTemplate;
        // If anything in this block throws, sdkScript stays the raw template with its %s
        // placeholders still in it.
        try {
            String macAddress = URLEncoder.encode(DeviceInfo.getMacAddress2(context), "utf-8");
            String imei = URLEncoder.encode(DeviceInfo.getImei(context), "utf-8");
            String androidId = URLEncoder.encode(DeviceInfo.getAndroidId(context), "utf-8");

            // ut names which identifier muid holds: mac first, then imei when the encoded MAC is
            // empty, then aaid when that is empty too.
            String ut = "mac";

            String muid = macAddress;

            if (TextUtils.isEmpty(macAddress)) {
                ut = "imei";
                muid = imei;
            }

            if (TextUtils.isEmpty(muid)) {
                ut = "aaid";
                muid = androidId;
            }

            // This value is the encoded network type and fills the net field of deviceInfo.
            String muidNew = URLEncoder.encode(DeviceInfo.getNetworkType(context), "utf-8");
            String bn = URLEncoder.encode(Build.BRAND.replaceAll(" ", ""), "utf-8");
            String mnc = URLEncoder.encode(DeviceInfo.getOperatorCode(context), "utf-8");
            String mn = URLEncoder.encode(Build.MODEL.replaceAll(" ", ""), "utf-8");


            // Arguments must match the template's placeholders one for one, so adding a field
            // means editing both the template and this call in both build methods.
            sdkScript = String.format(sdkScriptTemplate, _lbs, mplusAdData.getMpp(), Build.VERSION.SDK_INT, "2.0.1", _lat, _lng, mplusAdData.getDst(), mplusAdData.getAdMid(), mplusAdData.getAdCid(), mplusAdData.getAid(), "0", mplusAdData.getMpp(), mplusAdData.getGuid(), String.valueOf("200"), ut, muid, imei, macAddress, androidId, muidNew, bn, mnc, mn, mplusAdData.getIspad());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mraidScriptPattern.matcher(data).find()) {
            MLogUtil.addLog("ad is mraid. Utils708");
            material.setIsMraid(true);
            String filePath = null;
            // This is the same location that downloadMraid writes to.
            File file = new File(context.getFilesDir(), "mraid.js");
            if (!file.exists()) {
                MLogUtil.addErrorLog("mraid.js不存在");
                // Null tells the caller the page cannot be built because the local mraid script is
                // unavailable.
                return null;
            }
            try {
                filePath = file.getAbsolutePath();
            } catch (Exception e) {
                MLogUtil.addErrorLog(e.getMessage());
            }

            if (filePath != null && filePath.length() > 0) {
                String scriptHtml = "<script src=\"file://" + filePath + "\" type=\"text/javascript\"></script>";
                // Each mraid tag becomes the inline config script followed by the local mraid.js
                // script, and the result is placed inside a new html/head/body wrapper.
                data = wrapHtml(mraidScriptPattern.matcher(data).replaceAll(sdkScript + scriptHtml));
                // Replaces every mplusWidth token, including the one wrapHtml writes into the
                // viewport below API 19; a width of 0 leaves the tokens in the page.
                if (material.getWidth() != 0) {
                    int sdk = 0;
                    try {
                        sdk = Integer.valueOf(Build.VERSION.SDK).intValue();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }


                    if (sdk < 19) {

                        data = data.replace("mplusWidth", String.valueOf(material.getWidth()));

                    } else {
                        data = data.replace("mplusWidth", String.valueOf(material.getWidth()));
                    }

                }
            }


        }

        // Runs after the mraid step, so a creative with both tags gets both treatments; the whole
        // commented tag is replaced by the config script alone, without a base tag.
        if (mplusScriptPattern.matcher(data).find()) {
            MLogUtil.addLog("ad is mplusJS. Utils737");
            data = mplusScriptPattern.matcher(data).replaceAll(sdkScript);
        }
        return data;
    }

    /**
     * data, url and mplusAdData are dereferenced without null checks, so callers must supply them;
     * the base url comes from url instead of the material.
     */
    public static String buildAdHtmlWithUrl(Context context, String data, String url, Integer width, MAdEntity mplusAdData) {


        // Location and device fields are built exactly as in buildAdHtml.
        String _lat = String.valueOf(CacheConfig.offsetY);
        String _lng = String.valueOf(CacheConfig.offsetX);
        if (!TextUtils.isEmpty(mplusAdData.getLat())) {
            _lat = mplusAdData.getLat();
        }

        if (!TextUtils.isEmpty(mplusAdData.getLng())) {
            _lng = mplusAdData.getLng();
        }
        String _lbs = "lat=" + _lat + "&lng=" + _lng + "&dfn=" + mplusAdData.getDst();
        String sdkScript = sdkScriptTemplate;
        try {
            String macAddress = URLEncoder.encode(DeviceInfo.getMacAddress2(context), "utf-8");
            String imei = URLEncoder.encode(DeviceInfo.getImei(context), "utf-8");
            String androidId = URLEncoder.encode(DeviceInfo.getAndroidId(context), "utf-8");

            String ut = "mac";
            String muid = macAddress;
            if (TextUtils.isEmpty(macAddress)) {
                ut = "imei";
                muid = imei;
            }

            if (TextUtils.isEmpty(muid)) {
                ut = "aaid";
                muid = androidId;
            }

            String muidNew = URLEncoder.encode(DeviceInfo.getNetworkType(context), "utf-8");
            String bn = URLEncoder.encode(Build.BRAND.replaceAll(" ", ""), "utf-8");
            String mnc = URLEncoder.encode(DeviceInfo.getOperatorCode(context), "utf-8");
            String mn = URLEncoder.encode(Build.MODEL.replaceAll(" ", ""), "utf-8");

            sdkScript = String.format(sdkScriptTemplate, _lbs, mplusAdData.getMpp(), Build.VERSION.SDK_INT, "2.0.1", _lat, _lng, mplusAdData.getDst(), mplusAdData.getAdMid(), mplusAdData.getAdCid(), mplusAdData.getAid(), "0", mplusAdData.getMpp(), mplusAdData.getGuid(), String.valueOf("200"), ut, muid, imei, macAddress, androidId, muidNew, bn, mnc, mn, mplusAdData.getIspad());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mraidScriptPattern.matcher(data).find()) {
            String filePath = null;

            File file = new File(context.getFilesDir(), "mraid.js");
            if (!file.exists()) {
                // Returns null when the local copy is missing, without logging and without marking
                // anything as mraid.
                return null;
            }
            MLogUtil.addLog("mraid.js length = " + file.length());
            try {
                filePath = file.getAbsolutePath();
            } catch (Exception e) {
                MLogUtil.addErrorLog(e.getMessage());
            }
            if (filePath != null && filePath.length() > 0) {
                String scriptHtml = "<script src=\"file://" + filePath + "\" type=\"text/javascript\"></script>";

                // The base is url cut after its last slash, and wrapHtmlWithBase adds it only if
                // the page has no base tag already.
                data = wrapHtmlWithBase(mraidScriptPattern.matcher(data).replaceAll(sdkScript + scriptHtml), url.substring(0, url.lastIndexOf("/") + 1));
                if (data.contains("mplusWidth")) {
                    // width must be non-null whenever the page contains the token.
                    data = data.replace("mplusWidth", width.toString());
                }
            }
        }

        if (mplusScriptPattern.matcher(data).find()) {
            String base = "";
            // After the mraid branch the wrapped page may already hold a base tag, in which case
            // none is added here.
            if (!data.contains("<base href=")) {
                base = "<base href=\"" + url.substring(0, url.lastIndexOf("/") + 1) + "\"/>";
            }
            data = mplusScriptPattern.matcher(data).replaceAll(sdkScript + base);
        }
        return data;
    }

    /**
     * On API levels below 19 the viewport width is the literal mplusWidth token, which the caller
     * must replace; otherwise it is device-width.
     */
    private static String wrapHtml(String html) {
        StringBuffer ret = new StringBuffer();
        ret.append("<html><head>");

        int sdk = 0;

        try {
            // Build.VERSION.SDK is the string form of the API level; a parse failure leaves sdk at
            // 0 and selects the below-19 viewport.
            sdk = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (sdk < 19) {
            ret.append("<meta name=\"viewport\" content=\"width=mplusWidth,target-densitydpi=device-dpi,minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"><style>body{margin: 0px; padding: 0px;}</style>");
        } else {
            ret.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"><style>body{margin: 0px; padding: 0px;}</style>");
        }
        ret.append("</head><body>").append(html).append("</body></html>");
        return ret.toString();
    }

    /**
     * Unlike wrapHtml, both viewport variants carry the mplusWidth token, so the caller must
     * always replace it.
     */
    private static String wrapHtmlWithBase(String html, String base) {
        StringBuffer ret = new StringBuffer();
        ret.append("<html><head>");

        int sdk = 0;

        try {
            sdk = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (sdk < 19) {
            ret.append("<meta name=\"viewport\" content=\"width=mplusWidth,target-densitydpi=device-dpi,minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"><style>body{margin: 0px; padding: 0px;}</style>");
        } else {
            ret.append("<meta name=\"viewport\" content=\"width=mplusWidth,minimum-scale=0.1,maximum-scale=10,user-scalable=yes\"><style>body{margin: 0px; padding: 0px;}</style>");
        }
        // The base tag goes inside head after the viewport meta and style, and only when the body
        // has none.
        if (html != null && base != null && !html.contains("<base href=")) {
            ret.append("<base href=\"" + base + "\"/>");
        }
        ret.append("</head><body>").append(html).append("</body></html>");
        return ret.toString();
    }

    public static void updateMraid(Context context, MInitData mplusOnlineData) {
        try {
            mraidLock.lock();
            if (StringUtil.isEmptyString(mplusOnlineData.getmRraidV())
                    || StringUtil.isEmptyString(mplusOnlineData.getmRraidUrl())) {
                return;
            }

            String newMraidVersion = mplusOnlineData.getmRraidV();

            if (newMraidVersion != null && newMraidVersion.length() > 0) {
                // Downloads when the server version differs from the last recorded one, ignoring
                // letter case; after a successful download the file exists, so the check below
                // does not download again.
                if (!newMraidVersion.equalsIgnoreCase(CacheConfig.version)) {
                    downloadMraid(context, mplusOnlineData);
                }
            }

            File mraidfile = context.getFileStreamPath("mraid.js");
            // Covers a matching version whose file was deleted: the version test above passes, so
            // only this branch restores the file.
            if (!mraidfile.exists()) {
                downloadMraid(context, mplusOnlineData);
            }
        } catch (Exception e) {
            // Errors from either download are logged and swallowed, so the caller gets no signal
            // and the build methods return null while the file is absent.
            MLogUtil.addErrorLog("下载mraid.js文件失败，error = " + e.toString());
            e.printStackTrace();
        } finally {
            mraidLock.unlock();
        }
    }

    private static void downloadMraid(Context context, MInitData mplusOnlineData) throws Exception {
        String url = mplusOnlineData.getmRraidUrl();
        // A non-200 response yields null here, and the String conversion then throws, so the
        // existing file and the recorded version stay as they were.
        byte[] data = CookieHttpLoader.loadBytesWithCookies(url);
        String str = new String(data);
        File mraidfile = new File(context.getFilesDir(), "mraid.js");
        if (mraidfile.exists()) {
            mraidfile.delete();
        }

        FileUtil.writeBytesToFile(data, mraidfile);
        // The version is recorded only after the write call returns, so a failed write leaves the
        // old version and the next updateMraid tries again.
        CacheConfig.version = mplusOnlineData.getmRraidV();


    }
}
