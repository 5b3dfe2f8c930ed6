package io.cynoto.bean;

/**
 * A heartbeat statistics entry (POST /user/heartbeat-statis): its type says which kind of report it
 * is, "api" (ApiHeartReport) or "app" (AppHeartReport).
 */
public class HeartBeatReport {

    public static final String api = "api";
    public static final String app = "app";

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
