package com.elderix.sdk.manager;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the ad views in pixels, computed from the screen. Each key holds its size on a 720 px
 * wide portrait screen; getSize scales it to this screen's portrait width, so a card looks the same
 * on every device whatever the orientation.
 */
public class SizeConfig {

    /**
     * Screen aspect ratios (long side over short side) an ad layout is designed for.
     */
    public enum AdRatio {
        RATIO_133(4f / 3f),
        RATIO_150(3f / 2f),
        RATIO_160(16f / 10f),
        RATIO_167(5f / 3f),
        RATIO_178(16f / 9f);

        private final float value;

        AdRatio(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    public enum SizeKey {
        // screen, taken from the display rather than scaled
        SCREEN_W(-1),
        SCREEN_H(-1),

        // icons and tags
        AD_ICON_SIZE(40),
        AD_SPONSOR_ICON_W(90),
        AD_SPONSOR_ICON_H(30),
        AD_SPONSOR_ICON_MG(10),
        M_TAG_W(60),
        MQ_TAG_H(30),
        G_SKIP_WIDTH(60),
        G_SKIP_HEIGHT(60),
        WATCH_AGAIN_WIDTH(120),
        WATCH_AGAIN_HEIGHT(120),
        CLICK_RANGE(20),

        // banner
        BANNER_WIDTH(720),
        BANNER_HEIGHT(112),
        BANNER_VIDEO_WIDTH(720),
        BANNER_VIDEO_HEIGHT(405),
        BANNER_VIDEO_MARGIN(10),

        // card
        CARD_BD_W(680),
        CARD_BORDER_SZ(2),
        CARD_L_R_PD(20),
        CARD_T_BTM_PD(20),
        CARD_EC_BODY_HEIGHT(383),
        CARD_EC_PICTURE_INTERVAL(10),
        CARD_V_COUNTDOWN_T_MG(12),
        CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT(360),

        // expandable app card
        EXPANDABLE_APPCARD_CARD_HEIGHT(140),
        EXPANDABLE_APPCARD_TEXT_AREA_WIDTH(400),
        EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN(20),
        EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE(30),
        EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE(24),

        // expandable brand card
        EXPANDABLE_BRANDCARD_CARD_HEIGHT(120),
        EXPANDABLE_BRANDCARD_ICON_SIZE(80),
        EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN(20),
        EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN(20),
        EXPANDABLE_BRANDCARD_TEXT_WIDTH(480),
        EXPANDABLE_BRANDCARD_TEXT_SIZE(28),

        // video countdown
        EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH(120),
        EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE(24),
        EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN(12),

        // flip (VIEW) ads
        FLIP_BD_W(640),
        FLIP_BD_H(1040),
        FLIP_SIDE_MG(40),
        FLIP_VERTICAL_MG(60),
        FLIP_VIDEO_APPCARD_BODY_HEIGHT(360),
        FLIP_VIDEO_APPCARD_CARD_HEIGHT(180),

        // multi-offer ads
        MO_BD_W(620),
        MO_BD_H(960),
        MO_PAGE_IDX_ICON_SZ(16),
        MO_PAGE_IDX_ICON_MG(8),
        MO_VIDEO_APPCARD_BODY_HEIGHT(349),
        MO_VIDEO_APPCARD_CARD_HEIGHT(170),

        // single-offer (splash, interstitial) ads
        SO_BD_W(640),
        SO_BD_H(1040),
        SO_BD_SIDE_MG(40),
        SO_VIDEO_APPCARD_BODY_HEIGHT(360),
        SO_VIDEO_APPCARD_CARD_HEIGHT(180),

        // splash app card
        SPLASH_APPCARD_TEXT_AREA_WIDTH(400),
        SPLASH_APPCARD_APPNAME_LEFT_MARGIN(20),
        SPLASH_APPCARD_APPNAME_TEXT_SIZE(30),
        SPLASH_APPCARD_APPDESC_TEXT_SIZE(24),

        // native video
        NATIVE_VIDEO_SPEAKER_SIZE(60),
        NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT(60),
        NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN(72),
        NATIVE_VIDEO_COUNTDOWN_MARGIN(12),
        NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN(12),
        NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN(12),

        // panoramic
        PANORAMIC_AUTO_ROTATE_X_DISTANCE(2),
        PANORAMIC_COMPASS_SIZE(80),
        PANORAMIC_COMPASS_RIGHT_MARGIN(20),
        PANORAMIC_INDICATOR_WIDTH(240),
        PANORAMIC_INDICATOR_HEIGHT(80),
        PANORAMIC_INDICATOR_TEXT_SIZE(28),
        PANORAMIC_INDICATOR_TEXT_STROKE_WIDTH(2),
        PANORAMIC_INDICATOR_CIRCLE_STROKE_WIDTH(3),
        PANORAMIC_INDICATOR_SHADOW_SIZE(4),

        // stream audio wave
        STREAM_AUDIO_WAVE_HEIGHT(40),
        STREAM_AUDIO_WAVE_MARGIN_LEFT(12),
        STREAM_AUDIO_WAVE_MARGIN_TOP(12),
        STREAM_AUDIO_LONG_BAR_WIDTH(5),
        STREAM_AUDIO_LONG_BAR_MIN_HEIGHT(6),
        STREAM_AUDIO_LONG_BAR_MAX_HEIGHT(30),
        STREAM_AUDIO_LONG_BAR_SHADOW_SIZE(2),
        STREAM_AUDIO_LONG_BAR_INNER_MARGIN(3);

        private final int base;

        SizeKey(int base) {
            this.base = base;
        }
    }

    /**
     * Width of the portrait screen the key sizes are given for.
     */
    private static final int DESIGN_WIDTH = 720;

    private static SizeConfig instance = null;

    private final Context context;

    private SizeConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SizeConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SizeConfig(context);
        }
        return instance;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * For example SO_BD_W (640) is 960 on a 1080 x 1920 screen.
     */
    public int getSize(SizeKey key) {
        switch (key) {
        case SCREEN_W:
            return getScreenWidth();
        case SCREEN_H:
            return getScreenHeight();
        default:
            return Math.round(key.base * (float) getPortraitWidth() / DESIGN_WIDTH);
        }
    }

    /**
     * Current screen width, which follows the orientation.
     */
    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The short side of the screen.
     */
    public int getPortraitWidth() {
        return Math.min(metrics().widthPixels, metrics().heightPixels);
    }

    /**
     * The long side of the screen.
     */
    public int getPortraitHeight() {
        return Math.max(metrics().widthPixels, metrics().heightPixels);
    }

    public int getLandscapeWidth() {
        return getPortraitHeight();
    }

    public int getLandscapeHeight() {
        return getPortraitWidth();
    }

    /**
     * The width a full-width view has in portrait, against which card widths are compared.
     */
    public int getBaseWidth() {
        return getPortraitWidth();
    }

    public float getScale() {
        return (float) getBaseWidth();
    }

    /**
     * The listed ratio closest to the screen's, e.g. 1080 x 1920 (1.78) gives RATIO_178.
     */
    public AdRatio getRatio() {
        float r = (float) getPortraitHeight() / getPortraitWidth();
        AdRatio best = AdRatio.RATIO_178;
        float bestDiff = Float.MAX_VALUE;
        for (AdRatio ratio : AdRatio.values()) {
            float diff = Math.abs(ratio.getValue() - r);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = ratio;
            }
        }
        return best;
    }
}
