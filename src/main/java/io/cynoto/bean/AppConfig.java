/*
 * Configuration holder for server endpoints, heartbeat settings, ad refresh time, API type and
 * wifi tags. Eight getters (api, mobile, proxy, payUrl, eulaUrl, protocolUrl, robotUrl,
 * platformApi) pass the stored string through HUriUtils.getUri on every read. All other getters
 * return their field unchanged. Setters always store the raw input, so for those eight fields a
 * get after a set need not return what was set.
 */
package io.cynoto.bean;

import com.google.gson.annotations.SerializedName;

import io.cynoto.utils.HUriUtils;
import io.cynoto.utils.L;

import java.util.List;

public class AppConfig {

    private String api;

    private String dafengUserAgent;

    private String dafengWifiTag;

    private int heartInterval;

    private String heartUrl;

    private String mobile;

    private String pay;

    private String proxy;

    /**
     * The Gson annotation maps the JSON key "static" to this field, since static is a reserved
     * word and cannot be a Java field name.
     */
    @SerializedName("static")
    private String staticNormal;

    private String staticCdn;

    private String payUrl;

    private String activityCenter;

    private int adRefreshTime;

    private int apiType;

    private String eulaUrl;

    private String protocolUrl;

    private String robotUrl;

    private List<String> wifiTag;
    
    private String platformApi;
    
    /**
     * Reads the raw robotUrl through HUriUtils.getUri each time, rather than once when the value
     * is stored.
     */
    public String getRobotUrl() {
        return HUriUtils.getUri(robotUrl);
    }

    public void setRobotUrl(String robotUrl) {
        this.robotUrl = robotUrl;
    }

    /**
     * Unlike the URL getters around it, this returns the raw value with no HUriUtils pass.
     */
    public String getActivityCenter() {
        return activityCenter;
    }

    public void setActivityCenter(String activityCenter) {
        this.activityCenter = activityCenter;
    }

    public String getProtocolUrl() {
        return HUriUtils.getUri(protocolUrl);
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public int getApiType() {
        return apiType;
    }

    public void setApiType(int apiType) {
        this.apiType = apiType;
    }

    public int getAdRefreshTime() {
        return adRefreshTime;
    }

    public void setAdRefreshTime(int adRefreshTime) {
        this.adRefreshTime = adRefreshTime;
    }

    public String getEulaUrl() {
        return HUriUtils.getUri(eulaUrl);
    }

    public void setEulaUrl(String eulaUrl) {
        this.eulaUrl = eulaUrl;
    }

    public String getPayUrl() {
        return HUriUtils.getUri(payUrl);
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    /**
     * Base API address. It goes through HUriUtils.getUri on each read, so changes to that
     * conversion apply without resetting the field.
     */
    public String getApi() {
        return HUriUtils.getUri(api);
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getDafengUserAgent() {
        return dafengUserAgent;
    }

    public void setDafengUserAgent(String dafengUserAgent) {
        // Logs the incoming value through L.e on every call, before storing it.
        L.e("dafengUserAgent = " + dafengUserAgent);
        this.dafengUserAgent = dafengUserAgent;
    }

    public int getHeartInterval() {
        return heartInterval;
    }

    public void setHeartInterval(int heartInterval) {
        this.heartInterval = heartInterval;
    }

    /**
     * Returned as stored, without the HUriUtils pass that the api getter applies.
     */
    public String getHeartUrl() {
        return heartUrl;
    }

    public void setHeartUrl(String heartUrl) {
        this.heartUrl = heartUrl;
    }

    public String getMobile() {
        return HUriUtils.getUri(mobile);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getStaticNormal() {
        return staticNormal;
    }

    public void setStaticNormal(String staticNormal) {
        this.staticNormal = staticNormal;
    }

    public String getStaticCdn() {
        return staticCdn;
    }

    public void setStaticCdn(String staticCdn) {
        this.staticCdn = staticCdn;
    }

    /**
     * Returns the list reference itself, which stays null until setWifiTag or deserialization
     * fills it.
     */
    public List<String> getWifiTag() {
        return wifiTag;
    }

    public void setWifiTag(List<String> wifiTag) {
        this.wifiTag = wifiTag;
    }

    public String getDafengWifiTag() {
        return dafengWifiTag;
    }

    public void setDafengWifiTag(String dafengWifiTag) {
        this.dafengWifiTag = dafengWifiTag;
    }

    public String getProxy() {
        return HUriUtils.getUri(proxy);
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }
    
    public String getPlatformApi() {
        return HUriUtils.getUri(platformApi);
    }

    public void setPlatformApi(String platformApi) {
        this.platformApi = platformApi;
    }

    /**
     * Prints the raw stored fields, not the HUriUtils-processed values that the getters return.
     */
    @Override
    public String toString() {
        return "AppConfig [api=" + api + ", dafengUserAgent=" + dafengUserAgent + ", dafengWifiTag=" + dafengWifiTag
                + ", heartInterval=" + heartInterval + ", heartUrl=" + heartUrl + ", mobile=" + mobile + ", pay="
                + pay + ", proxy=" + proxy + ", staticNormal=" + staticNormal + ", staticCdn=" + staticCdn
                + ", payUrl=" + payUrl + ", activityCenter=" + activityCenter + ", adRefreshTime=" + adRefreshTime
                + ", apiType=" + apiType + ", eulaUrl=" + eulaUrl + ", protocolUrl=" + protocolUrl + ", robotUrl="
                + robotUrl + ", wifiTag=" + wifiTag + ", platformApi=" + platformApi + "]";
    }
}
