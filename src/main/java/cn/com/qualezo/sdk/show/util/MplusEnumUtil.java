package cn.com.qualezo.sdk.show.util;

public class MplusEnumUtil {

    public enum CALENDAR_EVENT_PARAMETERS {
        description,
        location,
        summary,
        start,
        end;
    }

    public enum EVENTS {

    	/**
    	 * 广告加载/创建完成通知</br>
    	 * Notify web ad loaded or created finish
    	 */
    	ready,

    	/**
    	 * ad caught error
    	 */
    	error,

    	/**
    	 * ad caught state changed
    	 */
    	stateChange,

    	/**
    	 * ad caught isviewable changed
    	 */
    	viewableChange,

    	/**
    	 * 添加日历事件完成通知</br>
    	 * Notify calendar add success
    	 */
    	calendarAddedEvent,

    	/**
    	 * 照片添加到相册完成通知</br>
    	 * Notify web picture add to album success
    	 */
    	pictureAdded,

    	/**
    	 * 返回广告宽高变更</br>
    	 * Notify web width-height changed
    	 */
    	sizeChange;

    }

    public enum EXPAND_PROPERTIES {

    	/**
    	 * 展开宽度，有效数字字符</br>
    	 * Expand width
    	 */
    	width,

    	/**
    	 * 展开高度，有效数字字符</br>
    	 * Expand height
    	 */
    	height,

    	/**
    	 * 是否使用自定义关闭按钮</br>
    	 * Whether use custom close button
    	 */
    	useCustomClose,

    	/**
    	 * 是否为modal
    	 */
    	isModal;
    }

    public enum FEATURES {

    	/**
    	 * 是否支持短信（send）</br>
    	 * Whether support SMS (send)
    	 */
    	sms,
    	/**
    	 * 是否支持电话（call）</br>
    	 * Whether support calling (call)
    	 */
    	tel,
    	/**
    	 * 是否支持日历（create）</br>
    	 * Whether support calendar (create)
    	 */
    	calendar,
    	/**
    	 * 是否支持存照片（存到android系统相册）</br>
    	 * Whether support placing picture (put into album)
    	 */
    	storePicture,
    	/**
    	 * 是否支持播放视频（播放器播放）</br>
    	 * Whether support playing video(android player)
    	 */
    	inlineVideo;
    }

    public enum FORCE_ORIENTATION_PROPERTIES {

    	/**
    	 * 竖向</br>
    	 * Portrait
    	 */
    	portrait,

    	/**
    	 * 横向</br>
    	 * Landscape
    	 */
    	landscape,

    	/**
    	 * 不强制方向</br>
    	 * No forced orientation
    	 */
    	none;
    }

    public enum ORIENTATION_PROPERTIES {

    	/**
    	 * 是否允许转向</br>
    	 * Whether orientation change is allowed
    	 */
    	allowOrientationChange,

    	/**
    	 * 强制转向</br>
    	 * Forced orientation
    	 */
    	forceOrientation;
    }

    public enum PLACEMENT_TYPES {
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

    public enum RESIZE_CUSTOM_CLOSE_POSITION {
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

    public enum RESIZE_PROPERTIES {

    	/**
    	 * 调整后的宽度</br>
    	 * Resized width
    	 */
    	width,

    	/**
    	 * 调整后的高度</br>
    	 * Resized height
    	 */
    	height,

    	/**
    	 * 关闭按钮位置</br>
    	 * Close button position
    	 */
    	customClosePosition,

    	/**
    	 * x轴偏移量</br>
    	 * The offset of the X axis
    	 */
    	offsetX,

    	/**
    	 * y轴偏移量</br>
    	 * y offsets
    	 */
    	offsetY,

    	allowOffscreen;
    }

    public enum STATES {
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
}
