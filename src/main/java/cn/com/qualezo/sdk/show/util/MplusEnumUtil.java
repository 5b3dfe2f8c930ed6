package cn.com.qualezo.sdk.show.util;

public class MplusEnumUtil {
}
