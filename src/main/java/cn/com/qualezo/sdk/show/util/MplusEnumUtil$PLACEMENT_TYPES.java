package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$PLACEMENT_TYPES {
    /**
     * 嵌入类型广告</br>
     * Inline ads
     */
    inline,

    /**
     * 插页类型广告</br>
     * Interstitial ads
     */
    interstitial;
}
