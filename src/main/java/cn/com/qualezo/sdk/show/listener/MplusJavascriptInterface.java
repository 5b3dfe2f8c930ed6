/*
 * Bridges calls from HTML ad creatives to the host. Most methods either forward a string argument
 * to an optional MplusWebOldSdkListener, or parse a JSON argument into a Bundle and post it on the
 * Handler under a fixed message code. Expand, resize and orientation settings are stored as raw
 * JSON strings by their setters and parsed only when expand, resize or getItstBundler runs. Until
 * those setters are called, expand and getItstBundler fall back to screen-size defaults, and
 * resize reports an error. Each stored string has its own lock object, and expand nests the
 * orientation lock inside the expand lock. Most parse failures are posted as a message carrying
 * error.Message and error.Action rather than thrown.
 */
package cn.com.qualezo.sdk.show.listener;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil;
import cn.com.qualezo.sdk.util.MLogUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes callbacks to the JavaScript of HTML creatives and forwards them to the handler.
 */
public final class MplusJavascriptInterface {
    /**
     * Receives every message this class posts. It must be non-null, since each handler-driven
     * method calls obtainMessage on it without a check.
     */
    Handler handler;
    /**
     * Used for the RECORD_AUDIO permission check in startblow and for screen metrics when no
     * expand properties are stored.
     */
    Context context;
    /**
     * Raw JSON strings from the three setters, kept unparsed until used. Each setter writes its
     * string while holding the paired lock object.
     */
    private String orientationProperties = null;
    private final Object orientationLock = new Object();
    private String expandProperties = null;
    private final Object expandLock = new Object();
    private String resizeProperties = null;
    private final Object resizeLock = new Object();
    /**
     * Optional. While it is null, every forwarding method only logs (and, for the decoding ones,
     * decodes) and then returns.
     */
    private MplusWebOldSdkListener webOldSdkListener;


    public MplusJavascriptInterface(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /**
     * URL-decodes the argument as UTF-8 before forwarding, so '+' becomes a space: 'a+b%20c'
     * reaches the listener as 'a b c'. A malformed escape such as a trailing '%' throws, is caught
     * here, and the listener is not called.
     */
    public void addbookmark(String encodedProperties) {
        MLogUtil.addLog("addbookmark rs=" + encodedProperties);
        try {
            encodedProperties = URLDecoder.decode(encodedProperties, "UTF-8");
            if (webOldSdkListener != null) {
                webOldSdkListener.addbookmark(encodedProperties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decode-then-forward pattern as addbookmark. Decoding runs even when no listener is set.
     */
    public void addcalendar(String encodedProperties) {
        MLogUtil.addLog("addcalendar rs=" + encodedProperties);
        try {
            String decodedPayload = URLDecoder.decode(encodedProperties, "UTF-8");
            if (webOldSdkListener != null) {
                webOldSdkListener.addcalendar(decodedPayload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addpicture(String encodedProperties) {
        MLogUtil.addLog("addpicture rs=" + encodedProperties);
        try {
            encodedProperties = URLDecoder.decode(encodedProperties, "UTF-8");
            if (webOldSdkListener != null) {
                webOldSdkListener.addpicture(encodedProperties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty 1001 message with no data. Synchronizing on this orders it with
     * createCalendarEvent, playVideo, storePicture and open, which lock the same instance.
     */
    public void close() {
        synchronized (this) {
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * The clienttype argument is not used here, nor in endblow, opensensor, startblow or supports.
     */
    public void closesensor(String clienttype) {
        MLogUtil.addLog("js closesensor");
        if (webOldSdkListener != null) {
            webOldSdkListener.closesensor();
        }
    }

    /**
     * Unlike the decoding methods, closeweb, adclick, openvideo and openweb pass their string to
     * the listener undecoded.
     */
    public void closeweb(String url) {
        MLogUtil.addLog("js closeweb");
        if (webOldSdkListener != null) {
            webOldSdkListener.closeweb(url);
        }
    }

    public void actevt(EtType type) {
        MLogUtil.addLog("js actevt");
        if (webOldSdkListener != null) {
            webOldSdkListener.actevt(type);
        }
    }


    public void adclick(String clickId) {
        MLogUtil.addLog("js adclick");
        if (webOldSdkListener != null) {
            webOldSdkListener.adClick(clickId);
        }
    }

    public void endblow(String clienttype) {
        MLogUtil.addLog("js endblow");
        if (webOldSdkListener != null) {
            webOldSdkListener.endblow();
        }
    }

    /**
     * Expects a JSON object. calendarParameteresToDataBundle copies its five fields into the 1008
     * message, using empty strings for absent ones. Input that is not a JSON object yields a 1010
     * message instead; its error.Action is createCalendarEvent and its text includes the raw
     * input.
     */
    public void createCalendarEvent(String eventJSON) {
        synchronized (this) {
            try {
                JSONObject eventProps = new JSONObject(eventJSON);
                Bundle data = calendarParameteresToDataBundle(eventProps);
                Message msg = handler.obtainMessage(1008);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (Exception e) {
                String errorMsg = "Exception creating calendar event javascript: " + e.getMessage() + " using: "
                        + eventJSON;
                Message msg = handler.obtainMessage(1010);
                Bundle data = new Bundle();
                data.putString("error.Message", errorMsg);
                data.putString("error.Action", "createCalendarEvent");
                msg.setData(data);
                handler.sendMessage(msg);
                MLogUtil.addErrorLog("createCalendarEvent error " + errorMsg);
            }
        }
    }


    /**
     * Reads the URL from the JSON field url and sends a 1004 message. The message combines the
     * stored expand dimensions, the two stored orientation fields when an orientation string is
     * set, and expand.Url when the decoded URL is non-empty. For src '{}' the url is '', so
     * expand.Url is left out but the message is still sent.
     */
    @SuppressWarnings({"unused"})
    public void expand(String src) {
        synchronized (expandLock) {
            try {
                JSONObject json = new JSONObject(src);
                String url = getJsonValue(json, "url");
                String sUrl = URLDecoder.decode(url, "utf-8");

                Message msg = handler.obtainMessage(1004);
                // Throws when the stored expand JSON has a missing or non-integer width or height.
                // The outer catch then sends a 1010 error and no 1004 message is posted.
                Bundle data = convertExpandDimensions(expandProperties);
                // Taken while expandLock is held. No method here acquires these two locks in the
                // opposite order.
                synchronized (orientationLock) {
                    try {
                        // A stored orientation string that is not valid JSON is skipped by the
                        // empty catch, so expand still proceeds without orientation keys.
                        if (orientationProperties != null) {
                            json = new JSONObject(orientationProperties);
                            if (json != null) {
                                String key = MplusMraidInterface.get_orientation_properties_name(MplusEnumUtil.ORIENTATION_PROPERTIES.allowOrientationChange);
                                data.putString(key, getJsonValue(json, key));
                                key = MplusMraidInterface.get_orientation_properties_name(MplusEnumUtil.ORIENTATION_PROPERTIES.forceOrientation);
                                data.putString(key, getJsonValue(json, key));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (sUrl != null && sUrl.length() > 0) {
                    data.putString("expand.Url", sUrl);
                }
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (Exception e) {
                // Invalid src JSON, a malformed URL escape and bad expand dimensions all end here,
                // reported with error.Action expand.
                String errorMsg = "Exception creating expand event javascript: "
                        + e.getMessage();
                Message msg = handler.obtainMessage(1010);
                Bundle data = new Bundle();
                data.putString("error.Message", errorMsg);
                data.putString("error.Action", "expand");
                msg.setData(data);
                handler.sendMessage(msg);
                MLogUtil.addErrorLog("expand error " + errorMsg);
            }
        }
    }

    /**
     * Decodes the argument as UTF-8 and forwards it. A malformed escape is caught and skips the
     * listener.
     */
    public void loadsdkinfo(String sdkInfoUrl) {
        MLogUtil.addLog("loadsdkinfo rs=" + sdkInfoUrl);
        try {
            String decodedPayload = URLDecoder.decode(sdkInfoUrl, "UTF-8");
            if (webOldSdkListener != null) {
                webOldSdkListener.loadsdkinfo(decodedPayload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openbysystem(String url) {
        MLogUtil.addLog("openbysystem rs=" + url);
        try {
            String decodedPayload = URLDecoder.decode(url, "UTF-8");
            if (webOldSdkListener != null) {
                webOldSdkListener.openbysystem(decodedPayload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void opensensor(String clienttype) {
        MLogUtil.addLog("js opensensor");
        if (webOldSdkListener != null) {
            webOldSdkListener.opensensor();
        }
    }

    public void openvideo(String url) {
        MLogUtil.addLog("js openvideo");
        if (webOldSdkListener != null) {
            webOldSdkListener.openvideo(url);
        }
    }


    public void openweb(String url) {    //open一个网页
        MLogUtil.addLog("js openweb");
        if (webOldSdkListener != null) {
            webOldSdkListener.openweb(url);
        }
    }

    /**
     * The argument is a JSON object with a url field, not a bare URL. A missing url still sends
     * 1007, with playback.Url set to ''. Unlike the other error paths, this one is not written to
     * the error log.
     */
    public void playVideo(String videoURL) {
        synchronized (this) {
            try {
                JSONObject json = new JSONObject(videoURL);
                String url = getJsonValue(json, "url");
                String sUrl = URLDecoder.decode(url, "utf-8");
                Message msg = handler.obtainMessage(1007);

                Bundle data = new Bundle();
                data.putString("playback.Url", sUrl);
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (Exception e) {
                String errorMsg = "Exception playVideo event javascript: "
                        + e.getMessage();
                Message msg = handler.obtainMessage(1010);
                Bundle data = new Bundle();
                data.putString("error.Message", errorMsg);
                data.putString("error.Action", "playVideo");
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Requires setResizeProperties to have stored a non-empty string first; otherwise a 1010 error
     * 'Resize parameters not set' is posted. The stored string is parsed on every call, so resize
     * can be repeated after a single setter call.
     */
    public void resize() {
        MLogUtil.addLog("resize");
        synchronized (resizeLock) {
            if (resizeProperties == null || resizeProperties.length() == 0) {
                Message msg = handler.obtainMessage(1010);
                Bundle data = new Bundle();
                data.putString("error.Message", "Resize parameters not set");
                data.putString("error.Action", "resize");
                msg.setData(data);
                handler.sendMessage(msg);
            } else {
                try {
                    Message msg = handler.obtainMessage(1000);
                    // Throws for invalid JSON, or if width, height, offsetX or offsetY is missing
                    // or not an integer. Any of these lands in the catch below, so no 1000 message
                    // is sent.
                    msg.setData(convertResizeDimensionsToPixels(resizeProperties));
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    String errorMsg = "Exception creating resize event javascript: "
                            + e.getMessage();
                    Message msg = handler.obtainMessage(1010);
                    Bundle data = new Bundle();
                    data.putString("error.Message", errorMsg);
                    data.putString("error.Action", "resize");
                    msg.setData(data);
                    handler.sendMessage(msg);
                    MLogUtil.addErrorLog("resize error " + errorMsg);
                }
            }
        }
    }

    public void setAdWebOldSdkListener(MplusWebOldSdkListener listener) {
        this.webOldSdkListener = listener;
    }

    /**
     * Only stores the string. It is not validated until expand or getItstBundler parses it, so bad
     * JSON surfaces there.
     */
    public void setExpandProperties(String encodedProperties) {
        MLogUtil.addLog("setExpandProperties = " + encodedProperties);
        synchronized (expandLock) {
            expandProperties = encodedProperties;
        }
    }

    /**
     * The string is stored before it is parsed, so invalid JSON is still kept (later ignored by
     * expand) while this call reports a 1010 error. Valid input is echoed at once as a 1011
     * message with the two orientation fields.
     */
    public void setOrientationProperties(String encodedProperties) {
        MLogUtil.addLog("setOrientationProperties = " + encodedProperties);
        synchronized (orientationLock) {
            try {
                orientationProperties = encodedProperties;
                Message msg = handler.obtainMessage(1011);
                msg.setData(convertOrientationProperties(orientationProperties));
                handler.sendMessage(msg);
            } catch (Exception e) {
                String errorMsg = "Exception creating setOrientationProperties event javascript: "
                        + e.getMessage();
                Message msg = handler.obtainMessage(1010);
                Bundle data = new Bundle();
                data.putString("error.Message", errorMsg);
                data.putString("error.Action", "setOrientationProperties");
                msg.setData(data);
                handler.sendMessage(msg);
                MLogUtil.addErrorLog("setOrientationProperties error " + errorMsg);
            }
        }
    }

    /**
     * Stores the string without validation; resize parses it each time it runs.
     */
    public void setResizeProperties(String encodedProperties) {
        MLogUtil.addLog("setResizeProperties encodedProperties =" + encodedProperties);
        synchronized (resizeLock) {
            resizeProperties = encodedProperties;
        }
    }

    /**
     * When RECORD_AUDIO is granted neither to the caller nor to this app, the request is dropped
     * with no message and no log beyond the entry line.
     */
    public void startblow(String clienttype) {
        MLogUtil.addLog("js startblow");
        int result = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO); // android.permission.RECORD_AUDIO
        boolean hasPermission = (result == PackageManager.PERMISSION_GRANTED);
        if (webOldSdkListener != null && hasPermission) {
            webOldSdkListener.startblow();
        }
    }

    /**
     * Saves on a separate named thread and returns true at once, so the result never reflects
     * whether the picture was stored.
     */
    public boolean storePicture(String url) {
        synchronized (this) {
            Thread storePictureThread = new StorePictureThread(this, url);
            storePictureThread.setName("[JavascriptInterface] storePicture");
            storePictureThread.start();
        }
        return true;
    }

    public void supports(String clienttype) {
        MLogUtil.addLog("js supports");
        if (webOldSdkListener != null) {
            webOldSdkListener.supports();
        }
    }

    public void vibrate(String encodedProperties) {
        MLogUtil.addLog("vibrate rs=  " + encodedProperties);
        try {
            encodedProperties = URLDecoder.decode(encodedProperties, "UTF-8");
            if (webOldSdkListener != null) {
                webOldSdkListener.vibrate(encodedProperties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns '' when the key is absent, because getString throws JSONException and the exception
     * is swallowed. Callers get an empty string rather than an exception, and the integer
     * conversions then turn that '' into a NumberFormatException.
     */
    static String getJsonValue(JSONObject json, String key) {
        String value = "";
        try {
            value = json.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * With no stored string (null or empty), returns screen defaults: on a 1080x1920 display,
     * width '1080', height '1920', useCustomClose 'false' and isModal 'true'. Otherwise width and
     * height must parse as integers and are re-rendered in canonical form, so '0320' becomes
     * '320'. useCustomClose and isModal are copied as strings, '' when absent.
     */
    private Bundle convertExpandDimensions(String rsproperties) throws JSONException {
        final String height = MplusMraidInterface.get_expandProperties_name(MplusEnumUtil.EXPAND_PROPERTIES.height);
        final String width = MplusMraidInterface.get_expandProperties_name(MplusEnumUtil.EXPAND_PROPERTIES.width);
        final String useCustomClose = MplusMraidInterface.get_expandProperties_name(MplusEnumUtil.EXPAND_PROPERTIES.useCustomClose);
        final String isModal = MplusMraidInterface.get_expandProperties_name(MplusEnumUtil.EXPAND_PROPERTIES.isModal);
        Bundle data = new Bundle();
        if (TextUtils.isEmpty(rsproperties)) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            data.putString(width, String.valueOf(dm.widthPixels));
            data.putString(height, String.valueOf(dm.heightPixels));
            data.putString(useCustomClose, "false");
            data.putString(isModal, "true");
        } else {
            JSONObject expandDimensions = new JSONObject(rsproperties);
            if (expandDimensions != null) {

                int h = Integer.valueOf(getJsonValue(expandDimensions, height)).intValue();
                data.putString(height, String.valueOf(h));
                int w = Integer.valueOf(getJsonValue(expandDimensions, width)).intValue();
                data.putString(width, String.valueOf(w));
                data.putString(useCustomClose,
                        getJsonValue(expandDimensions, useCustomClose));
                data.putString(isModal, getJsonValue(expandDimensions, isModal));
            }
        }
        return data;
    }

    /**
     * Copies allowOrientationChange and forceOrientation as strings, '' when absent. Only invalid
     * JSON throws.
     */
    private Bundle convertOrientationProperties(String encodedProperties)
            throws JSONException {
        Bundle data = new Bundle();
        JSONObject json = new JSONObject(encodedProperties);
        if (json != null) {
            String key = MplusMraidInterface.get_orientation_properties_name(MplusEnumUtil.ORIENTATION_PROPERTIES.allowOrientationChange);
            data.putString(key, getJsonValue(json, key));
            key = MplusMraidInterface.get_orientation_properties_name(MplusEnumUtil.ORIENTATION_PROPERTIES.forceOrientation);
            data.putString(key, getJsonValue(json, key));
        }
        return data;
    }

    /**
     * The four geometry fields must be integers: width '320' or offsetX '-10' pass through
     * unchanged, while '' or '12.5' throws NumberFormatException. Values are copied as given, with
     * no scaling. customClosePosition and allowOffscreen are copied as strings.
     */
    private Bundle convertResizeDimensionsToPixels(
            String encodedResizeProperties) throws JSONException {
        Bundle data = new Bundle();
        JSONObject json = new JSONObject(encodedResizeProperties);
        if (json != null) {
            String key = MplusMraidInterface.get_resize_properties_name(MplusEnumUtil.RESIZE_PROPERTIES.width);
            data.putString(key, String.valueOf(Integer.valueOf(getJsonValue(json, key)).intValue()));
            key = MplusMraidInterface.get_resize_properties_name(MplusEnumUtil.RESIZE_PROPERTIES.height);
            data.putString(key, String.valueOf(Integer.valueOf(getJsonValue(json, key)).intValue()));
            key = MplusMraidInterface.get_resize_properties_name(MplusEnumUtil.RESIZE_PROPERTIES.offsetX);
            data.putString(key, String.valueOf(Integer.valueOf(getJsonValue(json, key)).intValue()));
            key = MplusMraidInterface.get_resize_properties_name(MplusEnumUtil.RESIZE_PROPERTIES.offsetY);
            data.putString(key, String.valueOf(Integer.valueOf(getJsonValue(json, key)).intValue()));
            key = MplusMraidInterface.get_resize_properties_name(MplusEnumUtil.RESIZE_PROPERTIES.customClosePosition);
            data.putString(key, getJsonValue(json, key));
            key = MplusMraidInterface.get_resize_properties_name(MplusEnumUtil.RESIZE_PROPERTIES.allowOffscreen);
            data.putString(key, getJsonValue(json, key));
        }
        return data;
    }

    /**
     * Copies description, summary, location, start and end verbatim, without parsing start or end.
     * A null object yields an empty Bundle.
     */
    private Bundle calendarParameteresToDataBundle(JSONObject eventParams) {
        Bundle data = new Bundle();
        if (eventParams != null) {
            String key = MplusMraidInterface.get_calendar_event_parameters_name(MplusEnumUtil.CALENDAR_EVENT_PARAMETERS.description);
            data.putString(key, getJsonValue(eventParams, key));
            key = MplusMraidInterface.get_calendar_event_parameters_name(MplusEnumUtil.CALENDAR_EVENT_PARAMETERS.summary);
            data.putString(key, getJsonValue(eventParams, key));
            key = MplusMraidInterface.get_calendar_event_parameters_name(MplusEnumUtil.CALENDAR_EVENT_PARAMETERS.location);
            data.putString(key, getJsonValue(eventParams, key));
            key = MplusMraidInterface.get_calendar_event_parameters_name(MplusEnumUtil.CALENDAR_EVENT_PARAMETERS.start);
            data.putString(key, getJsonValue(eventParams, key));
            key = MplusMraidInterface.get_calendar_event_parameters_name(MplusEnumUtil.CALENDAR_EVENT_PARAMETERS.end);
            data.putString(key, getJsonValue(eventParams, key));
        }
        return data;
    }

    /**
     * A null argument returns silently. Unparseable JSON or a malformed URL escape is only logged,
     * with no 1010 message. issystem is passed through as a string under open.Type, '' when
     * absent.
     */
    public void open(String openparams) {
        MLogUtil.addLog("open url = " + openparams);
        synchronized (this) {
            if (openparams == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(openparams);
                String redirecturl = getJsonValue(jsonObject, "url");
                String issystem = getJsonValue(jsonObject, "issystem");
                redirecturl = URLDecoder.decode(redirecturl, "utf-8");
                Message msg = handler.obtainMessage(1006);
                Bundle b = new Bundle();
                b.putString("open.Url", redirecturl);
                b.putString("open.Type", issystem);
                msg.setData(b);
                handler.sendMessage(msg);
            } catch (Exception e) {
                MLogUtil.addErrorLog("open arg url is not json or has no url key");
            }
        }
    }

    /**
     * Builds the same dimension Bundle that expand uses, from the stored expand string or from
     * screen defaults. On a parse failure it posts a 1010 error with action itst and returns null,
     * so callers must check for null.
     */
    public Bundle getItstBundler() {
        Bundle data = null;
        try {
            data = convertExpandDimensions(expandProperties);
        } catch (Exception e) {
            String errorMsg = "Exception getItst event javascript: " + e.getMessage();
            Message msg = handler.obtainMessage(1010);
            Bundle databundle = new Bundle();
            databundle.putString("error.Message", errorMsg);
            databundle.putString("error.Action", "itst");
            msg.setData(databundle);
            handler.sendMessage(msg);
            MLogUtil.addErrorLog("itst error " + errorMsg);
        }

        return data;
    }

    /**
     * Returns the raw stored string, which is null until setExpandProperties is called.
     */
    public String getExpandProperties() {
        return expandProperties;
    }

}
