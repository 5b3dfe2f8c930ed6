/*
 * Holds endpoint settings: request and tracking URLs, pk, and the mraid version and URL, plus a
 * needReset flag. The constructor fills the five strings, while needReset starts false and changes
 * only through setNeedReset.
 */
package cn.com.qualezo.sdk.base.entity;

public class MInitData {
    private String requestUrl;
    private String trackUrl;
    private String pk;
    private String mraidVersion;
    private String mraidUrl;
    private boolean needReset = false;

    public MInitData(String requestUrl,
                     String trackUrl,
                     String pk,
                     String mraidVersion,
                     String mraidUrl) {
        this.requestUrl = requestUrl;
        this.trackUrl = trackUrl;
        this.pk = pk;
        this.mraidVersion = mraidVersion;
        this.mraidUrl = mraidUrl;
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

    /**
     * getmRraidUrl and setmRraidUrl read and write mraidUrl, and getmRraidV and setmRraidV read
     * and write mraidVersion, despite the differing names.
     */
    public String getmRraidUrl() {
        return mraidUrl;
    }

    public String getmRraidV() {
        return mraidVersion;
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

    public void setmRraidUrl(String mraidUrl) {
        this.mraidUrl = mraidUrl;
    }

    public void setmRraidV(String mraidVersion) {
        this.mraidVersion = mraidVersion;
    }
}
