/*
 * Holds two lookup arrays from MplusEnumUtil enum ordinals to small case numbers, filled once when
 * the class loads. Each array has one slot per enum constant, and a constant not assigned below
 * reads 0.
 */
package cn.com.qualezo.sdk.show.views;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil;

class EnumSwitchMap
{

    /**
     * Six close positions map to 1 through 6 in the order they are set below.
     */
    static final int resizeCustomClosePositionMap[] = new int[MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.values().length];
    static final int forceOrientationPropertiesMap[] = new int[MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES.values().length];

    static 
    {
        // Each assignment sits in its own try, so a NoSuchFieldError, thrown if that constant is
        // missing from the enum at run time, skips only that entry and leaves it 0.
        try
        {
            resizeCustomClosePositionMap[MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.top_left.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            resizeCustomClosePositionMap[MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.top_center.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            resizeCustomClosePositionMap[MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.center.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            resizeCustomClosePositionMap[MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.bottom_left.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            resizeCustomClosePositionMap[MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.bottom_right.ordinal()] = 5;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            resizeCustomClosePositionMap[MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.bottom_center.ordinal()] = 6;
        }
        catch(NoSuchFieldError _ex) { }
        
        try
        {
            // portrait maps to 1 and landscape to 2.
            forceOrientationPropertiesMap[MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES.portrait.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            forceOrientationPropertiesMap[MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES.landscape.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
