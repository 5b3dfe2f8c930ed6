/*
 * Holds an HTTP call's outcome as three plain strings: an error description, the URL and a header
 * value, each null until set.
 */
package cn.com.qualezo.sdk.base.entity;

/**
 * 联网返回对象
 */
public class MHttpResult {
    private String errorString;//错误描述信息
    private String url;
    private String headerVk;

    public String getErrorString() {
        return errorString;
    }

    public String getHeaderVk() {
        return headerVk;
    }

    public String getUrl() {
        return url;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public void setHeaderVk(String headerVk) {
        this.headerVk = headerVk;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
