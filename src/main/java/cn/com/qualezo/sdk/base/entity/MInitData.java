package cn.com.qualezo.sdk.base.entity;

public class MInitData {
    private String requestUrl;
    private String trackUrl;
    private String pk;
    private String mRraidV;
    private String mRraidUrl;
    private boolean needReset = false;

    public MInitData(String requestUrl,
                     String trackUrl,
                     String pk,
                     String mRraidV,
                     String mRraidUrl) {
        this.requestUrl = requestUrl;
        this.trackUrl = trackUrl;
        this.pk = pk;
        this.mRraidV = mRraidV;
        this.mRraidUrl = mRraidUrl;
    }

    public String getPk() {
        return pk;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getmRraidUrl() {
        return mRraidUrl;
    }

    public String getmRraidV() {
        return mRraidV;
    }

    public boolean isNeedReset() {
        return needReset;
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public void setmRraidUrl(String mRraidUrl) {
        this.mRraidUrl = mRraidUrl;
    }

    public void setmRraidV(String mRraidV) {
        this.mRraidV = mRraidV;
    }
}
