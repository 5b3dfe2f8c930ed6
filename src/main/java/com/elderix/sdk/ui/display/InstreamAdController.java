/*
 * Tracks the lifecycle of one in-stream ad and forwards its events to an AdViewEvents listener
 * and, when sampled, to a MoatAdTracker. It covers impression timing, on-screen and off-screen
 * state, video progress, volume polling and repeat cycles. The constructor picks the ad type and
 * its impression threshold and delay from AdConfig, then draws once at random whether the tracker
 * may be built; setActivity can build it later if no Activity was known. Playback calls fan out to
 * every AdRenderer in the shared renderers list, and all timers run as Runnables on a main-looper
 * Handler. shouldFire lets each one-time event through once per cycle, and onOffScreenTimeout
 * clears it when the ad repeats. destroy must come last because it nulls the handler, context and
 * activity.
 */
package com.elderix.sdk.ui.display;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.util.DeviceInfo;
import com.elderix.sdk.util.DeviceUtils2;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdModelUtils;
import com.elderix.sdk.ui.VastProgressTracker;
import com.elderix.sdk.ui.view.card.AdPlayerView;
import com.elderix.sdk.ui.view.card.AdViewEvents;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class InstreamAdController implements AdPlayerView {

    /**
     * VIDEO when the card type is a video type, WEBVIEW when the card type's string contains
     * "WEBVIEW", otherwise the IMAGE default.
     */
    public enum AdType {
        VIDEO,
        IMAGE,
        WEBVIEW;
    }

    /**
     * Playback callbacks that the controller forwards to each entry of renderers, such as the
     * VastProgressTracker for video cards and the MoatAdTracker once it is built.
     */
    public interface AdRenderer {

        void play();

        void setDuration(int duration);

        void pause();

        void pauseAt(int pos);

        boolean isPlaying();

        void setPosition(int pos);

        void onSeek(int pos);

        void onPause(int pos);

        void onResumeAt(int pos);
    }

    /**
     * Invoked by onOffScreenTimeout before the final progress report and the repeat reset.
     */
    public interface TimeoutListener {
        void onTimeout();
    }

    /**
     * One-time event types already fired in the current viewing cycle; shouldFire adds to it and a
     * repeat cycle clears it so they can fire again.
     */
    private Set<AdEventType> firedEvents = new HashSet<>();

    private AdModel adData = null;

    private Handler handler = null;

    private Context context = null;

    private Activity activity = null;

    // ad type
    private AdType adType = AdType.IMAGE;

    // listener
    private AdViewEvents.Listener listener = null;

    // moat tracker
    private MoatAdTracker moatTracker = null;

    // progress tracker
    private VastProgressTracker videoRenderer = null;

    // timeout listener
    private TimeoutListener timeoutListener = null;

    // renderers
    private List<AdRenderer> renderers = null;

    // ad tracking
    private String token = null;
    /**
     * Prefix of token, which is baseKey + "_" + the two-digit repeatIndex.
     */
    private String baseKey = null;

    // extra info
    private String extraInfo = null;

    // tag info
    private String tagInfo = null;

    // impression threshold
    private int threshold = 50;

    // video progress
    private int position = 0;
    /**
     * -1 means unknown; onOffScreenTimeout and seekTo report progress only when it is above 0,
     * which also keeps reportProgress from dividing by zero.
     */
    private int duration = -1;

    // ad sequence index per ad request
    private int sequence = 1;

    // repeat index for ad view on repeat state
    private int repeatIndex = 0;

    // flush timeout
    private long flushInterval = 0L;

    // impression delay
    private long timeoutMs = 2000L;

    /**
     * Last volume sent to the tracker, or -1 for none; stopPollTimer and onOffScreenTimeout reset
     * it so the next reading is compared afresh.
     */
    private double volume = -1;
    private boolean pollingActive = false;
    private boolean repeat = false;
    private boolean impressionOnStart = true;
    /**
     * Drawn once in the constructor; canStartMoat refuses to build the tracker unless it is true.
     */
    private boolean sampled = false;
    private boolean impressionTimerActive = false;
    private boolean flushed = false;
    /**
     * Cleared by a non-repeating off-screen timeout, by a seek on a non-repeating ad, or by
     * destroy; onViewStart then no longer starts the tracker.
     */
    private boolean keepAlive = true;
    private boolean destroyed = false;
    private boolean debugEnabled = SdkConfig.DEBUG && SdkConfig.VERBOSE;

    // on/off screen flags
    private boolean onScreen = false;

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onStop() {

    }

    /**
     * The tracker is built from an Activity, so all three conditions are needed: sampled, the
     * tracker SDK available, and an Activity known.
     */
    private boolean canStartMoat() {
        return sampled && MoatAdTracker.isSdkAvailable() && activity != null;
    }

    public boolean hasMoatTracker() {
        return moatTracker != null;
    }

    /**
     * Video cards get a VastProgressTracker as the first renderer, paused from the start when the
     * ad repeats, and use the video threshold and delay; other cards use the general ones. The
     * ad's own sampling rate replaces the config's unless it is -1.0.
     */
    public InstreamAdController(Context context, AdConfig config, AdModel adData, AdViewEvents.Listener listener) {

        this.context = context;

        if (this.context instanceof Activity) {
            this.activity = (Activity)this.context;
        }

        this.adData = adData;
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
        this.repeat = this.adData.isRepeat();
        this.renderers = new ArrayList<>();

        if (AdModelUtils.CardType.isVideo(this.adData.getCardType())) {
            this.adType = AdType.VIDEO;
            this.videoRenderer = VastProgressTracker.create(this.adData, this.listener);
            this.videoRenderer.setPaused(this.repeat);
            this.renderers.add(this.videoRenderer);
            this.threshold = config.getVideoImpressionThreshold();
            this.timeoutMs = config.getVideoImpressionDelay();
        } else {

            String type = this.adData.getCardType().toString();
            if (type.indexOf("WEBVIEW") != -1) {
                this.adType = AdType.WEBVIEW;
            }

            this.threshold = config.getImpressionThreshold();
            this.timeoutMs = config.getImpressionDelay();
        }

        this.impressionOnStart = config.isImpressionOnStart();

        double rate = config.getSamplingRate();

        if (this.adData.getSamplingRate() != -1.0) {
            rate = this.adData.getSamplingRate();
        }

        Random r = new Random();
        // For a rate of 0.25, nextDouble in [0, 1) falls below it about a quarter of the time; a
        // rate of 0 never samples and a rate of 1 always does.
        this.sampled = (r.nextDouble() < rate);

        // Tracking sampling
        if (canStartMoat()) {
            initMoatTracker();
        }
    }

    public void setFlushInterval(long interval) {
        this.flushInterval = interval;
    }

    /**
     * The config's "viewability" section overrides what the constructor took from "impression",
     * with the same key names; a missing section or key keeps the current value.
     */
    public void applyConfig(JSONObject viewability) {
        if (viewability == null) {
            return;
        }

        if (adType == AdType.VIDEO) {
            this.threshold = viewability.optInt("video_threshold", this.threshold);
            this.timeoutMs = viewability.optLong("video_delay", this.timeoutMs);
        } else {
            this.threshold = viewability.optInt("threshold", this.threshold);
            this.timeoutMs = viewability.optLong("delay", this.timeoutMs);
        }

        // The flush interval applies to every ad type.
        this.flushInterval = viewability.optLong("flush_interval", this.flushInterval);
    }

    public void setTimeoutListener(TimeoutListener listener) {
        this.timeoutListener = listener;
    }

    /**
     * The token is rebuilt with the current repeat index, so a base key "abc" at index 0 gives
     * "abc_00".
     */
    public void setBaseKey(String baseKey) {
        this.baseKey = baseKey;
        this.token = buildToken();
    }

    public String getToken() {
        return this.token;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }


    /**
     * Ends one viewing cycle. For a video with a known duration, it reports the last progress and
     * tells the tracker the position. A repeating ad that is not destroyed pauses its playing
     * renderers and clears the fired events and the flushed flag, so the impression and the video
     * view can fire again. It then advances repeatIndex, so the token changes; otherwise
     * keep-alive ends.
     */
    public void onOffScreenTimeout() {

        try {

            if (debugEnabled) {
                Logger.debug(toString() + "offScreenTimeout");
            }

            if (timeoutListener != null) {
                timeoutListener.onTimeout();
            }

            if (adType == AdType.VIDEO && duration > 0) {
                reportProgress(position);
                notifyMoatPosition();
            }

            position = 0;

            if (repeat && !destroyed) {

                for (AdRenderer r : renderers) {

                    if (r.isPlaying()) {
                        r.pause();
                    }
                }

                firedEvents.clear();
                flushed = false;

                // we support maximum 99 repeat
                if ((++repeatIndex) > 99) {
                    repeatIndex = 0;
                }

                // rebuild ad token
                this.token = buildToken();
            } else {
                keepAlive = false;
            }

            volume = -1;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * "%02d" pads the index, so 7 becomes "07".
     */
    private String buildToken() {
        return (baseKey + "_" + String.format("%02d", repeatIndex));
    }

    /**
     * VIDEO_VIEW is not repeatable, so this reports at most once per cycle. The percentage is
     * rounded up: pos 3100 of duration 10000 gives 31.0, which is 31, while pos 3101 gives 31.01,
     * which becomes 32. Callers check that duration is above 0 first.
     */
    private void reportProgress(int pos) {

        if (context == null || !shouldFire(AdEventType.VIDEO_VIEW)) {
            return ;
        }

        int progress = (int)Math.ceil(100.0F * pos / duration);

        AdManager2.getInstance(context)
        .trackVideoView(token, extraInfo, flushed, adData, sequence, pos, progress, hasMoatTracker());
    }

    /**
     * The stored position is what later reports, pauses, resumes and tracker calls use.
     */
    @Override
    public void onProgress(int pos) {

        position = pos;

        for (AdRenderer r : renderers) {
            r.setPosition(position);
        }
    }

    public void onPlayStart() {

        for (AdRenderer r : renderers) {
            r.pauseAt(position);
        }
    }

    /**
     * Volume polling only runs while playing, so pausing stops it and resuming restarts it.
     */
    public void onPlayPause() {
        for (AdRenderer r : renderers) {
            r.onPause(position);
        }
        stopPollTimer();
    }

    public void onPlayResume() {
        for (AdRenderer r : renderers) {
            r.onResumeAt(position);
        }
        startPollTimer();
    }

    public void stopTracking() {
        if (this.moatTracker != null) {
            this.moatTracker.trackVideo();
        }
    }

    /**
     * With impressionOnStart false, the view start counts as on-screen and notifyImpression fires
     * the impression right away. Otherwise notifyImpression does nothing, and impressionRunnable
     * fires it after the timer delay. The tracker is attached and started only once, and only
     * while keepAlive holds; image ads call trackImage on every start.
     */
    public void onViewStart(View view) {

        if (listener != null) {
            listener.onStart();
        }

        if (!impressionOnStart) {
            onScreenStart();
        }

        if (moatTracker != null) {

            if (!moatTracker.isStarted() && keepAlive) {
                moatTracker.setAdView(view);
                moatTracker.play();
            }

            if (adType == AdType.IMAGE) {
                moatTracker.trackImage();
            }
        }

        notifyImpression();
    }

    /**
     * Mirrors onViewStart: it either ends the on-screen state, which can end the cycle at once
     * when flushInterval is 0, or cancels the impression timer. Polling is cancelled without the
     * volume reset that stopPollTimer does.
     */
    public void onViewStop() {
        if (listener != null) {
            listener.onStop();
        }

        if (!impressionOnStart) {
            onScreenEnd();
        } else {
            stopImpressionTimer();
        }

        if (pollingActive) {
            handler.removeCallbacks(pollRunnable);
            pollingActive = false;
        }
    }

    public void attachWebView(WebView webview) {

        if (moatTracker != null) {
            moatTracker.setAdView(webview);
            moatTracker.trackWebView();
        }
    }

    private void notifyMoatPosition() {
        if(moatTracker != null) {
            moatTracker.onSeek(position);
        }
    }

    /**
     * With a known duration, the position is clamped and reported: seeking to 12000 with duration
     * 10000 reports 10000, which is 100%. Renderers receive the clamped position; with an unknown
     * duration nothing is reported and they receive it unchanged.
     */
    public void seekTo(int pos) {

        if (duration > 0) {
            if (pos > duration) {
                pos = duration;
            }

            reportProgress(pos);
        }

        for (AdRenderer r : renderers) {
            r.onSeek(pos);
        }

        stopPollTimer();

        // Seeking ends keep-alive for a non-repeating ad, so a later onViewStart no longer
        // attaches and starts the Moat tracker.
        if (!repeat) {
            keepAlive = false;
        }
    }

    /**
     * The volume resets even when no poll was pending.
     */
    private void stopPollTimer() {

        if (handler != null && pollingActive) {
            handler.removeCallbacks(pollRunnable);
            pollingActive = false;
        }

        volume = -1;
    }

    /**
     * The first poll runs after 500 ms; the pollingActive guard keeps a second runnable from being
     * queued alongside a pending one.
     */
    @SuppressWarnings("all")
    public void startPollTimer() {

        if (handler == null || pollingActive) {
            return;
        }

        pollingActive = true;
        handler.postDelayed(pollRunnable, 500L);
    }

    public void notifyMute() {
        if (listener != null) {
            listener.onMute(token);
        }
    }

    public void notifyUnmute() {
        if (listener != null) {
            listener.onUnmute(token);
        }
    }

    /**
     * The tracker is told 0.0 and then the device's actual volume at the current position; unmute
     * does the same with 1.0. Neither does anything without a tracker.
     */
    public void mute() {
        if(moatTracker != null) {
            moatTracker.onVolumeChange(position, 0.0);
            volume = DeviceInfo.getVolume(context);
            moatTracker.onVolumeChange(position, volume);
        }
    }

    public void unmute() {
        if (moatTracker != null){
            moatTracker.onVolumeChange(position, 1.0);
            volume = DeviceInfo.getVolume(context);
            moatTracker.onVolumeChange(position, volume);
        }
    }

    /**
     * Forwards a reading only when it differs from the last one sent.
     */
    private void setVolume(double volume) {

        if (moatTracker != null && this.volume != volume) {
            this.volume = volume;
            moatTracker.onVolumeChange(position, this.volume);
        }
    }

    public void notifyClick() {
        if (listener != null) {
            listener.onClick(token);
        }
    }

    public void replay() {

        if (listener != null) {
            listener.onReplay(token);
        }

        for (AdRenderer r : renderers) {
            r.play();
        }
    }

    public boolean isImpressionOnStart() {
        return impressionOnStart;
    }

    /**
     * Only used in impressionOnStart mode. Removing before posting leaves exactly one pending
     * runnable, which fires the impression after timeoutMs unless stopImpressionTimer or
     * onScreenEnd removes it first.
     */
    @SuppressWarnings("all")
    public void startImpressionTimer() {

        if (handler == null || !impressionOnStart || impressionTimerActive) {
            return ;
        }

        impressionTimerActive = true;
        handler.removeCallbacks(impressionRunnable);
        handler.postDelayed(impressionRunnable, timeoutMs);
    }

    public void stopImpressionTimer() {
        if (handler != null && impressionTimerActive) {
            handler.removeCallbacks(impressionRunnable);
            impressionTimerActive = false;
        }
    }

    /**
     * Only fires in the mode where impressionOnStart is false; shouldFire limits it to once per
     * cycle.
     */
    public void notifyImpression() {
        if (!impressionOnStart && listener != null && shouldFire(AdEventType.IMPRESSION)) {
            listener.onImpression(token);
        }
    }

    /**
     * Lets the tracker be built late when the constructor's context was not an Activity and
     * sampling allowed it.
     */
    public void setActivity(Activity activity) {

        this.activity = activity;

        // Tracking sampling
        if (canStartMoat()) {
            initMoatTracker();
        }
    }

    /**
     * The tracker is created at most once and added to renderers so it receives playback calls;
     * running this again only reapplies extraInfo and tagInfo.
     */
    private void initMoatTracker() {

        if (moatTracker == null) {
            moatTracker =
            new MoatAdTracker(activity, adData, DeviceUtils2.getActivityInfo(activity),
                              DeviceUtils2.getAppInfo(context), adType);
            renderers.add(moatTracker);
        }

        if (extraInfo != null) {
            moatTracker.setPlacement(extraInfo);
        }

        if (tagInfo != null) {
            moatTracker.setSlicer2(tagInfo);
        }
    }

    public int getThreshold() {
        return threshold;
    }

    public long getTimeout() {
        return timeoutMs;
    }

    public boolean isFlushed() {
        return flushed;
    }

    public void setFlushed(boolean flushed) {
        this.flushed = flushed;
    }

    /**
     * Renderers get the duration that reportProgress divides by.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        for (AdRenderer r : renderers) {
            r.setDuration(this.duration);
        }
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        if (moatTracker != null && this.extraInfo != null) {
            this.moatTracker.setPlacement(this.extraInfo);
        }
    }

    public void setTagInfo(String tagInfo) {
        this.tagInfo = tagInfo;
        if (moatTracker != null && this.tagInfo != null) {
            this.moatTracker.setSlicer2(this.tagInfo);
        }
    }

    /**
     * Repeated calls do nothing. Removing a pending offScreenTimer means returning within
     * flushInterval keeps the current cycle alive.
     */
    public void onScreenStart() {

        if (!onScreen) {

            onScreen = true;

            if (debugEnabled) {
                Logger.debug(toString() + "onScreen");
            }

            if (handler != null) {
                handler.removeCallbacks(offScreenTimer);
            }
        }
    }

    /**
     * The pending impression is dropped. A flushInterval of 0 ends the cycle now; 3000 ends it
     * after three seconds off screen unless onScreenStart comes first.
     */
    public void onScreenEnd() {

        if (onScreen) {

            onScreen = false;

            if (debugEnabled) {
                Logger.debug(toString() + "onOffScreen");
            }

            if (handler != null) {
                handler.removeCallbacks(impressionRunnable);
            }

            if (flushInterval == 0L) {
                onOffScreenTimeout();
            } else {
                if (handler != null) {
                    handler.postDelayed(offScreenTimer, flushInterval);
                }
            }
        }
    }

    /**
     * The steps run in this order. Setting destroyed first makes onOffScreenTimeout take the
     * non-repeat branch, and that call runs while the context is still set so the last progress
     * can be reported. Afterwards, the timer methods return early because the handler is null.
     */
    public void destroy() {

        destroyed = true;

        keepAlive = false;

        // remove all pending messages
        if (handler != null) {
            handler.removeCallbacks(offScreenTimer);
            handler.removeCallbacks(impressionRunnable);
            stopPollTimer();
        }

        // trigger offscreen timeout immediately
        onOffScreenTimeout();

        // release MoatAdTracker
        if (moatTracker != null) {
            moatTracker.release();
            moatTracker = null;
        }

        renderers.clear();

        // release handler and context
        this.context = null;
        this.activity = null;
        this.handler = null;
    }

    /**
     * The first call for a type records it and returns true. Later calls return true only for
     * MUTE, UNMUTE, CLICK and CLICK_TRACKING. For example, IMPRESSION gives true, then false until
     * a repeat cycle clears firedEvents.
     */
    public boolean shouldFire(AdEventType type) {

        boolean valid = true;

        if (!firedEvents.contains(type)) {
            firedEvents.add(type);
        } else {
            // some ad events can be fired more than once ...
            valid = isRepeatable(type);
        }

        return valid;
    }

    private boolean isRepeatable(AdEventType type) {

        boolean valid = false;

        switch (type) {
        case MUTE:
        case UNMUTE:
        case CLICK:
        case CLICK_TRACKING:
            valid = true;
            break;
        default:
            valid = false;
            break;
        }

        return valid;
    }

    /**
     * Used as a prefix for debug logs; empty when adData is null. The id is the ad id unless that
     * is -1, in which case the creative id is used.
     */
    @Override
    public String toString() {

        String desc = "";

        if (adData != null) {

            int id = (adData.getAdId() != -1) ? adData.getAdId() : adData.getCreativeId();

            desc += ("ID[" + id + "]");
            desc += ("TYPE[" + adType + "]");
            desc += ("MOAT[" + (moatTracker != null) + "]");
            desc += ("FLUSH[" + flushInterval + "]");
            desc += ("REPEAT[" + repeat + "]");
            desc += ("DESTROY[" + destroyed + "]");
            desc += ("TKN[" + token + "]");
            desc += "=>\t";
        }

        return desc;
    }

    /**
     * Posted by onScreenEnd when flushInterval is above 0.
     */
    private Runnable offScreenTimer = new Runnable() {

        @Override
        public void run() {

            if (debugEnabled) {
                Logger.debug(toString() + "mOffScreenTimer timeout");
            }

            onOffScreenTimeout();
        }
    };

    /**
     * While the tracker is started, this reads the device volume every 500 ms. When the volume
     * rises from 0, it sends 1.0 before the new reading, and it forwards only readings that
     * changed. It stops rescheduling and clears pollingActive when the context is gone, polling
     * was turned off, the tracker is missing or not started, or an exception occurs.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                if (context != null && pollingActive) {

                    float vol = DeviceInfo.getVolume(context);

                    if (InstreamAdController.this.volume == 0 && vol > 0.0f) {
                        moatTracker.onVolumeChange(position, 1.0);
                    }

                    setVolume(vol);

                    if (moatTracker != null && moatTracker.isStarted()) {
                        handler.postDelayed(this, 500);
                    } else {
                        pollingActive = false;
                    }
                } else {
                    pollingActive = false;
                }
            } catch (Exception e) {
                Logger.error(e);
                pollingActive = false;
            }
        }
    };

    /**
     * shouldFire lets the impression through only once per cycle.
     */
    private Runnable impressionRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                if (shouldFire(AdEventType.IMPRESSION) && listener != null) {
                    listener.onImpression(token);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };
}
