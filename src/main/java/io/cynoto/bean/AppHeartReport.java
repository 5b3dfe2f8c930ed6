/*
 * HeartBeatReport subtype for one act record, holding a start value and a duration.
 */
package io.cynoto.bean;

public class AppHeartReport extends HeartBeatReport {

    /**
     * Sets the inherited type to HeartBeatReport.app, so each instance is tagged when it is built.
     */
    public AppHeartReport() {
        setType(HeartBeatReport.app);
    }

    private String act;
    private long start;
    private long dur;

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setDur(long dur) {
        this.dur = dur;
    }

    public long getDur() {
        return dur;
    }

    /**
     * Prints act, dur and start only; the inherited type is left out.
     */
    @Override
    public String toString() {
        return "{act=" + act + ", dur=" + dur + ", start=" + start + "}";
    }

}
