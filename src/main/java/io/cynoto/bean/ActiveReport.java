/*
 * Mutable holder for one report record: an action string, a package name, start, end and install
 * times as longs, and an int code. Each value is read and written through its own accessor.
 */
package io.cynoto.bean;

public class ActiveReport {

    private String action;
    private String packageName;
    private long startTime;
    private long endTime;
    private int code;
    private long installTime;
    
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The accessor names lowercase the second word (Packagename, Starttime, Endtime) while the
     * fields keep camel case; getInstallTime does not.
     */
    public String getPackagename() {
        return packageName;
    }

    public void setPackagename(String packageName) {
        this.packageName = packageName;
    }

    public long getStarttime() {
        return startTime;
    }

    public void setStarttime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndtime() {
        return endTime;
    }

    public void setEndtime(long endTime) {
        this.endTime = endTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    
}
