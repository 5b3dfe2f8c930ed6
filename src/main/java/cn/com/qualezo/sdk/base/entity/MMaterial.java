/*
 * Describes one ad material: its type, size and duration, HTML or text content, remote URL and
 * local path, click target and a few flags. Every field is set through a setter that does no
 * validation.
 */
package cn.com.qualezo.sdk.base.entity;

import java.io.Serializable;

/**
 * 素材对象
 */
public class MMaterial implements Serializable {

    /**
     * Every field is a String, int or boolean, so serialization needs no extra handling.
     */
    private static final long serialVersionUID = 1L;
    private String type;//素材类型
    /**
     * Width, height and length are ints, so they read 0 until set.
     */
    private int width;//素材宽度
    private int height;//素材高度
    private int length;//素材时长
    private String cHtmlData;//广告Html
    private String text;//文字
    private String url;//资源下载、服务器图片地址
    private String localPath;//本地存储路径
    private String cTargetUrl;//非重定向前的点击连接
    /**
     * mst, mMraid and mTransparent are primitives that read false until set.
     */
    private boolean mst = false;

    private boolean mMraid = false; // is mraid ad
    private String mLandscape;
    private boolean mTransparent;

    public String getType() {
        return type;
    }

    public String getcHtmlData() {
        return cHtmlData;
    }

    public int getHeight() {
        return height;
    }

    public int getLength() {
        return length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public boolean ismMraid() {
        return mMraid;
    }

    public boolean ismTransparent() {
        return mTransparent;
    }

    public String getcTargetUrl() {
        return cTargetUrl;
    }

    public String getmLandscape() {
        return mLandscape;
    }

    public boolean isMst() {
        return mst;
    }

    public void setMst(boolean mst) {
        this.mst = mst;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Pairs with ismMraid(), so bean tools derive different property names for the getter and the
     * setter.
     */
    public void setIsMraid(boolean mraid) {
        mMraid = mraid;
    }

    public void setcHtmlData(String cHtmlData) {
        this.cHtmlData = cHtmlData;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setcTargetUrl(String cTargetUrl) {
        this.cTargetUrl = cTargetUrl;
    }

    public void setmLandscape(String mLandscape) {
        this.mLandscape = mLandscape;
    }

    public void setmTransparent(boolean mTransparent) {
        this.mTransparent = mTransparent;
    }
}
