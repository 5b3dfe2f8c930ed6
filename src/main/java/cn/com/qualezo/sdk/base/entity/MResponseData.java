/*
 * Holds one HTTP response as a status code and the raw body bytes. The setters store the values as
 * given and the getters return those same references, with nothing copied or checked.
 */
package cn.com.qualezo.sdk.base.entity;

/**
 * HTTP 返回数据: 状态码和内容
 */
public class MResponseData {
    private int statusCode;
    private byte[] data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
