package cn.com.qualezo.sdk.base.entity;

public enum MAdType {
    Banner,        // banner类型
    FullScreen,    // 全屏类型
    Itst,        // 软件墙类型
    Video,        // 视频类型
    Focus,        // 图文类型
    Audio        // 音频类型
}
