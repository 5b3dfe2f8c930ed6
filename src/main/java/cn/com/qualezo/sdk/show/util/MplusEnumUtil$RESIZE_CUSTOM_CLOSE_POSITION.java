package cn.com.qualezo.sdk.show.util;

public enum MplusEnumUtil$RESIZE_CUSTOM_CLOSE_POSITION {
    /**
     * 左上角</br>
     * Upper left corner
     */
    top_left,

    /**
     * 右上角</br>
     * Upper right corner
     */
    top_right,

    top_center,

    center,

    /**
     * 左下角</br>
     * Lower left corner
     */
    bottom_left,

    /**
     * 右下角</br>
     * Lower right corner
     */
    bottom_right,

    bottom_center;
}
