package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$STATES {
    /**
     * 加载中</br>
     * Loading
     */
    loading,

    /**
     * 默认</br>
     * Default
     */
    DEFAULT,

    /**
     * 展开</br>
     * Expand
     */
    expanded,

    /**
     * 已调整大小</br>
     * Resized
     */
    resized,

    /**
     * 隐藏</br>
     * Hide
     */
    hidden;

}
