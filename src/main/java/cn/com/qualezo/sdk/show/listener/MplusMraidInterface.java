/*
 * Pushes native ad state into the web view's mraid JavaScript object: each setter and fire method
 * builds a call such as mraid.setState("expanded") and passes it to MplusWebView.injectJavascript.
 * Static helpers turn the MplusEnumUtil enums into the names the script receives, and map names
 * back with a fallback for unknown input. Sizes and positions are divided by the web view's scale
 * before sending, and free-form text goes through escapeJsString. State, placement type and the
 * feature checker are held here under the instance lock so other threads can read them.
 */
package cn.com.qualezo.sdk.show.listener;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil;
import android.content.Context;

import cn.com.qualezo.sdk.show.util.MplusEnumUtil.CALENDAR_EVENT_PARAMETERS;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.EVENTS;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.EXPAND_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.FEATURES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.ORIENTATION_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.PLACEMENT_TYPES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.RESIZE_PROPERTIES;
import cn.com.qualezo.sdk.show.util.MplusEnumUtil.STATES;
import cn.com.qualezo.sdk.show.util.MraidHtmlUtil;
import cn.com.qualezo.sdk.show.views.FeatureSupportChecker;
import cn.com.qualezo.sdk.show.views.MplusWebView;

import java.util.Locale;

public final class MplusMraidInterface {
    
    /**
     * Used only to build the FeatureSupportChecker in setDeviceFeatures.
     */
    private final Context context;
    /**
     * Null until setDeviceFeatures has run; read through getDeviceFeatures.
     */
    private FeatureSupportChecker deviceFeatures;
    /**
     * Native copy of the ad state, starting at loading; only setState changes it,
     * fireStateChangeEvent does not.
     */
    private MplusEnumUtil.STATES state;
    private MplusEnumUtil.PLACEMENT_TYPES placementType;
    private final MplusWebView webView;

    public static String get_events_name(MplusEnumUtil.EVENTS events){
        return events.toString();
    }

    public static String get_features_name(MplusEnumUtil.FEATURES features){
        return features.toString();
    }

    /**
     * Lowercased so that DEFAULT is sent as "default"; the other constants are already lowercase.
     */
    public static String get_states_name(MplusEnumUtil.STATES state){
        return state.toString().toLowerCase(Locale.getDefault());
    }

    public static String get_placement_types_name(MplusEnumUtil.PLACEMENT_TYPES placementType) {
        return placementType.toString();
    }


    public static String get_orientation_properties_name(MplusEnumUtil.ORIENTATION_PROPERTIES orientationProperties){
        return orientationProperties.toString();
    }

    public static String get_force_orientation_properties_name(MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES forceOrientationProperties){
        return forceOrientationProperties.toString();
    }

    /**
     * Looks up the force-orientation value by name, ignoring case; falls back to none.
     */
    public static MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES get_force_orientation_properties__by_name(String forceOrientationProperties){
        // A null name skips the loop and also yields none.
        MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES result = MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES.none;
        if(forceOrientationProperties != null){
            for(MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES objectEnum : MplusEnumUtil.FORCE_ORIENTATION_PROPERTIES.values()){
                if(get_force_orientation_properties_name(objectEnum).equalsIgnoreCase(forceOrientationProperties)){
                    result = objectEnum;
                    break;
                }
            }
        }
        return result;
    }

    public static String get_expandProperties_name(MplusEnumUtil.EXPAND_PROPERTIES expandProperties){
        return expandProperties.toString();
    }

    public static String get_resize_properties_name(MplusEnumUtil.RESIZE_PROPERTIES resizeProperties){
        return resizeProperties.toString();
    }

    /**
     * Position name as used by the web side, e.g. "top-right".
     */
    public static String get_resize_custom_close_position_name(MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION resize_custom_close_position){
        return resize_custom_close_position.toString().replace("_", "-");
    }

    /**
     * Reverse of the name mapping above, matched exactly and case-sensitively: "bottom-left" gives
     * bottom_left, while "top_left", "Top-Left", null or an unknown name all give top_right.
     */
    public static MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION get_RESIZE_CUSTOM_CLOSE_POSITION_by_name(String resize_custom_close_position){
        MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION result = MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.top_right;
        if(resize_custom_close_position != null){
            for(MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION objectEnum : MplusEnumUtil.RESIZE_CUSTOM_CLOSE_POSITION.values()){
                if(get_resize_custom_close_position_name(objectEnum).equals(resize_custom_close_position)){
                    result = objectEnum;
                    break;
                }
            }
        }
        return result;
    }

    public static String get_calendar_event_parameters_name(MplusEnumUtil.CALENDAR_EVENT_PARAMETERS calendarEventParameters){
        return calendarEventParameters.toString();
    }


    /**
     * Only sets the starting values loading and inline; nothing reaches the script until the
     * setters are called.
     */
    public MplusMraidInterface(Context context, MplusWebView webView) {
        this.webView = webView;
        this.context = context;
        state = MplusEnumUtil.STATES.loading;
        placementType = MplusEnumUtil.PLACEMENT_TYPES.inline;
    }


    public void close(){
        webView.injectJavascript("mraid.close();");
    }

    /**
     * result must not be null; it is sent as the quoted string "true" or "false".
     */
    public void fireCalendarAddedEvent(Boolean result){
        String events = get_events_name(MplusEnumUtil.EVENTS.calendarAddedEvent);
        webView.injectJavascript("mraid.fireCalendarAddedEvent(\"" + result.toString() + "\");");
    }

    /**
     * Both strings are escaped so that a quote, backslash or line break in the message cannot end
     * the JavaScript string literal early.
     */
    public void fireErrorEvent(String message, String action){
        webView.injectJavascript("mraid.fireErrorEvent(\"" + escapeJsString(message) + "\",\""+ escapeJsString(action) +"\");");
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == ',' || c == '.' || c == ':' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                // Four hex digits hold any Java char because a char is 16 bits; a character
                // outside that range arrives as two surrogate chars and so as two escapes, which
                // JavaScript joins back.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public void firePictureAddedEvent(Boolean success){
        String events = get_events_name(MplusEnumUtil.EVENTS.pictureAdded);
        webView.injectJavascript("mraid.firePictureAdded(\"" + success.toString() + "\");");
    }

    public void fireReadyEvent() {
        webView.injectJavascript("mraid.fireReadyEvent" + "(\"\");");
    }

    /**
     * Raw sizes are divided by webView.getScale() through divideRound, so the script sees scaled
     * sizes; unlike the position setters, they are sent as bare numbers, not quoted strings.
     */
    public void fireSizeChangeEvent(int width, int height) {
        width = MraidHtmlUtil.divideRound(width, webView.getScale());
        height = MraidHtmlUtil.divideRound(height, webView.getScale());
        webView.injectJavascript("mraid.fireSizeChangeEvent(" + width + ", " + height + ");");
    }


    /**
     * Only notifies the script; the stored state stays as it was, so use setState when the field
     * must change too.
     */
    public void fireStateChangeEvent(MplusEnumUtil.STATES states) {
        String state = get_states_name(states);
        webView.injectJavascript("mraid.fireStateChangeEvent(\"" + state + "\");");
    }

    /**
     * Sent as a bare true/false literal, unlike setViewable which sends a quoted string.
     */
    public void fireViewableChangeEvent(boolean isViewable) {
        webView.injectJavascript("mraid.fireViewableChangeEvent(" + isViewable + ");");
    }


    public synchronized FeatureSupportChecker getDeviceFeatures() {
        return deviceFeatures;
    }

    public MplusEnumUtil.PLACEMENT_TYPES getPlacementType() {
        synchronized(this) {
            return placementType;
        }
    }


    public MplusEnumUtil.STATES getState() {
        synchronized(this) {
            return state;
        }
    }

    /**
     * All four values are scaled by the web view's scale the same way and sent as quoted strings.
     */
    public synchronized void setCurrentPosition(int x,int y,int width,int height){
        x = MraidHtmlUtil.divideRound(x, webView.getScale());
        y = MraidHtmlUtil.divideRound(y, webView.getScale());
        width = MraidHtmlUtil.divideRound(width, webView.getScale());
        height = MraidHtmlUtil.divideRound(height, webView.getScale());
        webView.injectJavascript("mraid.setCurrentPosition('"+x+"','"+y+"','"+width+"','"+height+"');");
    }

    /**
     * Only useCustomClose is free text, so only it is escaped; the two sizes are scaled like the
     * other setters.
     */
    public synchronized void setDefaultExpandProperties(int width,int height,String useCustomClose){
        width = MraidHtmlUtil.divideRound(width, webView.getScale());
        height = MraidHtmlUtil.divideRound(height, webView.getScale());
        webView.injectJavascript("mraid.setDefaultExpandProperties('" + width + "','" + height + "','" + escapeJsString(useCustomClose) + "');");
    }


    public synchronized void setDefaultPosition(int x,int y,int width,int height){
        x = MraidHtmlUtil.divideRound(x, webView.getScale());
        y = MraidHtmlUtil.divideRound(y, webView.getScale());
        width = MraidHtmlUtil.divideRound(width, webView.getScale());
        height = MraidHtmlUtil.divideRound(height, webView.getScale());
        webView.injectJavascript("mraid.setDefaultPosition('"+x+"','"+y+"','"+width+"','"+height+"');");
    }

    public synchronized void setDefaultVP(){
        webView.injectJavascript("mraid.setDefaultVP();");
    }

    /**
     * Each call builds a fresh checker, replacing the previous one, then sends one setSupports
     * call per FEATURES constant, five in all (sms, tel, calendar, storePicture, inlineVideo),
     * each with a bare boolean.
     */
    public synchronized void setDeviceFeatures() {
        deviceFeatures = new FeatureSupportChecker(context);
        for(MplusEnumUtil.FEATURES features : MplusEnumUtil.FEATURES.values()){
            String name = get_features_name(features);

            webView.injectJavascript("mraid.setSupports(\"" + name + "\", " + deviceFeatures.isSupported(features) + ");");
        }
    }


    public synchronized void setMaxSize(int width,int height) {
        width = MraidHtmlUtil.divideRound(width, webView.getScale());
        height = MraidHtmlUtil.divideRound(height, webView.getScale());
        webView.injectJavascript("mraid.setMaxSize('" + width + "','" + height + "');");
    }

    /**
     * Field update and injection share the lock, so concurrent calls reach the script in the same
     * order in which they set the field.
     */
    public void setPlacementType(MplusEnumUtil.PLACEMENT_TYPES placementType) {
        synchronized(this) {
            this.placementType = placementType;
            String placement = get_placement_types_name(placementType);
            webView.injectJavascript("mraid.setPlacementType(\"" + placement + "\");");
        }
    }
        
    public synchronized void setScreenSize(int width,int height) {
        width = MraidHtmlUtil.divideRound(width, webView.getScale());
        height = MraidHtmlUtil.divideRound(height, webView.getScale());
        webView.injectJavascript("mraid.setScreenSize('" + width + "','" + height + "');");
    }

    /**
     * The script is told first and the field is updated afterwards under the lock; the injection
     * itself runs outside the lock.
     */
    public void setState(MplusEnumUtil.STATES state) {
        String states = get_states_name(state);
        webView.injectJavascript("mraid.setState(\"" + states + "\");");
        setStateInternal(state);
    }
    private void setStateInternal(MplusEnumUtil.STATES state) {
        synchronized(this) {
            this.state = state;
        }
    }


    /**
     * value must not be null; it is sent as the quoted string "true" or "false".
     */
    public void setViewable(Boolean value){
        String boolVale = value.toString();
        webView.injectJavascript("mraid.setViewable(\"" + boolVale + "\");");

    }

}
