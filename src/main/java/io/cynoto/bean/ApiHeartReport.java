/*
 * HeartBeatReport subtype for one API call record, holding a start value, the api string and a
 * duration.
 */
package io.cynoto.bean;

public class ApiHeartReport extends HeartBeatReport {

    /**
     * Tags each instance with HeartBeatReport.api as soon as it is built, so callers never set the
     * type.
     */
    public ApiHeartReport() {
        setType(HeartBeatReport.api);
    }

    private long start;
    private String api;
    private long dur;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setDur(long dur) {
        this.dur = dur;
    }

    public long getDur() {
        return dur;
    }

    /**
     * Prints only this class's three fields; the inherited type is not shown.
     */
    @Override
    public String toString() {
        return "{start=" + start + ", api=" + api + ", dur=" + dur + "}";
    }

}
