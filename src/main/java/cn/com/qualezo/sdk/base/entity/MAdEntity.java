/*
 * Carries one ad as a set of plain fields behind getters and setters: user location, creative and
 * campaign ids, click and destination URLs, a raw list of materials, a raw map of tracking URLs,
 * and flags. No setter validates anything, so any reference field may be null until it is set.
 * MParserResult wraps one of these together with a status and an error code.
 */
package cn.com.qualezo.sdk.base.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 广告实体类
 */
public class MAdEntity implements Serializable {

    /**
     * Fixed serial id; Java serialization succeeds only if the objects placed in materialList and
     * trackingList are themselves serializable.
     */
    private static final long serialVersionUID = 1L;
    private String lng;//用户位置经度
    private String lat;//用户位置纬度
    /**
     * The four confirm values are kept as strings, not numbers, so callers must parse them and
     * handle null or non-numeric text.
     */
    private String confirmX;
    private String confirmY;
    private String confirmWidth;
    private String confirmHeight;
    private String adCid;//广告创意id
    private String rt;//推广类型
    private String adType;//广告投放类型
    private String clickUrl;
    private String adMid;//广告活动id
    /**
     * Raw List; the setter stores the caller's reference and the getter returns that same object,
     * so changes made on either side are seen by both.
     */
    private List materialList;//广告素材列表
    private Map trackingList;//监测URL列表
    private String baseTrackUrl;

    private String mpp;
    private String dst;//目标地址
    /**
     * Kept as a String, unlike the boolean needReset in MInitData, so callers convert it
     * themselves.
     */
    private String needReset;
    private String guid;
    /**
     * Primitive, so it reads false until setIsOpenSys is called.
     */
    private boolean isOpenSys = false; //default is false
    private String aid;
    /**
     * Starts as an empty string rather than null, so getIspad returns a non-null value until null
     * is explicitly set.
     */
    private String ispad="";

    public String getAdCid() {
        return adCid;
    }

    public String getAdMid() {
        return adMid;
    }

    public String getAdType() {
        return adType;
    }

    public String getAid() {
        return aid;
    }

    public String getBaseTrackUrl() {
        return baseTrackUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getConfirmHeight() {
        return confirmHeight;
    }

    public String getConfirmWidth() {
        return confirmWidth;
    }

    public String getConfirmX() {
        return confirmX;
    }

    public String getConfirmY() {
        return confirmY;
    }

    public String getDst() {
        return dst;
    }

    public String getGuid() {
        return guid;
    }

    public String getIspad() {
        return ispad;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public List getMaterialList() {
        return materialList;
    }

    public String getMpp() {
        return mpp;
    }

    public String getNeedReset() {
        return needReset;
    }

    public String getRt() {
        return rt;
    }

    public Map getTrackingList() {
        return trackingList;
    }

    public boolean isOpenSys() {
        return isOpenSys;
    }

    public void setAdCid(String adCid) {
        this.adCid = adCid;
    }

    public void setAdMid(String adMid) {
        this.adMid = adMid;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setBaseTrackUrl(String baseTrackUrl) {
        this.baseTrackUrl = baseTrackUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setConfirmHeight(String confirmHeight) {
        this.confirmHeight = confirmHeight;
    }

    public void setConfirmWidth(String confirmWidth) {
        this.confirmWidth = confirmWidth;
    }

    public void setConfirmX(String confirmX) {
        this.confirmX = confirmX;
    }

    public void setConfirmY(String confirmY) {
        this.confirmY = confirmY;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Bean tools derive the property name isOpenSys from this setter but openSys from the getter
     * isOpenSys(), so they treat the two as different properties.
     */
    public void setIsOpenSys(boolean isOpenSys) {
        this.isOpenSys = isOpenSys;
    }

    public void setIspad(String ispad) {
        this.ispad = ispad;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setMaterialList(List materialList) {
        this.materialList = materialList;
    }

    public void setMpp(String mpp) {
        this.mpp = mpp;
    }

    public void setNeedReset(String needReset) {
        this.needReset = needReset;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public void setTrackingList(Map trackingList) {
        this.trackingList = trackingList;
    }

}
