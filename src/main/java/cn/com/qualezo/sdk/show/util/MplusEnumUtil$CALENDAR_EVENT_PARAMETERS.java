package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$CALENDAR_EVENT_PARAMETERS {
    description,
    location,
    summary,
    start,
    end;
}
