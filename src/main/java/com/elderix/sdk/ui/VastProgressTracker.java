/*
 * Turns player callbacks into VAST-style tracking notifications on an AdViewEvents.Listener.
 * Quartile thresholds come from the duration, and setPosition fires first quartile, midpoint and
 * third quartile once each as the position passes them, plus any progress URLs whose offsets have
 * been reached. Other callbacks map onto events: pauseAt fires video start, play fires rewind, and
 * onSeek fires complete and stops most later events. onPause and onResumeAt fire pause and resume.
 * Flags keep the one-shot events from repeating until pause() clears them.
 */
package com.elderix.sdk.ui;

import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.display.InstreamAdController;
import com.elderix.sdk.ui.view.card.AdViewEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VastProgressTracker implements InstreamAdController.AdRenderer {

    private AdViewEvents.Listener listener = null;

    /**
     * Set by integer division of the duration: 10000 gives 2500, 5000 and 7500.
     */
    private int firstQuartileThreshold;
    private int midpointThreshold;
    private int thirdQuartileThreshold;

    private boolean paused = false;
    private boolean startSent = false;
    private boolean firstQuartileSent = false;
    private boolean midpointSent = false;
    private boolean thirdQuartileSent = false;
    private boolean completed = false;
    private boolean rewound = false;

    /**
     * Indices into progressOffsets already handled, so each offset is reported once even when
     * setPosition is called again and again past it.
     */
    private Set<Integer> firedIndices = new HashSet<>();

    private long[] progressOffsets;
    private String[] progressUrls;
    /**
     * Set once every offset index has fired, which lets setPosition skip the progress loop.
     */
    private boolean progressSent = false;

    @Override
    public void pause() {
        // Clears every flag and fired index, including paused, without notifying the listener.
        // After this, start, quartile, progress, rewind and complete can all fire again.
        paused = false;
        startSent = false;
        firstQuartileSent = false;
        midpointSent = false;
        thirdQuartileSent = false;
        completed = false;
        rewound = false;
        progressSent = false;
        firedIndices.clear();
    }

    public VastProgressTracker(int displayDuration, AdViewEvents.Listener listener,
                               long[] progressOffsets, String[] progressUrls) {
        this.firstQuartileThreshold = displayDuration / 4;
        this.midpointThreshold = displayDuration / 2;
        this.thirdQuartileThreshold = displayDuration * 3 / 4;
        this.listener = listener;
        this.progressOffsets = progressOffsets;
        this.progressUrls = progressUrls;
    }

    public static VastProgressTracker create(AdModel ad, AdViewEvents.Listener listener) {
        // Needs a trigger response from getTriggerResponse for "*" and PROGRESS; its offsets and
        // values become progressOffsets and progressUrls, paired by index.
        TriggerResponse trackingHandler = ad.getTriggerResponse("*", AdEventType.PROGRESS);
        // The ad must carry a VideoAsset under AssetKey.VIDEO, whose duration sets the quartile
        // thresholds.
        VideoAsset videoAsset = (VideoAsset)ad.getAsset(AssetKey.VIDEO);
        return new VastProgressTracker(videoAsset.getDuration(), listener, trackingHandler.getOffsets(), trackingHandler.getValues());
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void play() {
        // Fires onVastRewind at most once between resets, and not after completion.
        if(!(this.completed || this.rewound)) {
            this.rewound = true;
            if(this.listener != null) {
                this.listener.onVastRewind();
            }
        }
    }

    @Override
    public void setDuration(int duration) {
        // Recomputes the thresholds without touching the sent flags, so a quartile that already
        // fired does not fire again for the new duration.
        this.firstQuartileThreshold = duration / 4;
        this.midpointThreshold = duration / 2;
        this.thirdQuartileThreshold = duration * 3 / 4;
    }

    @Override
    public boolean isPlaying() {
        // Returns the flag set by setPaused.
        return this.paused;
    }

    @Override
    public void pauseAt(int position) {
        // Start fires only once between resets, and never after completion.
        if(!this.completed && !this.startSent) {
            if(this.listener != null) {
                this.listener.onVastVideoStart();
            }

            this.startSent = true;
        }
    }

    @Override
    public void setPosition(int position) {
        if(!this.completed) {
            // The comparisons are strict: with a 10000 duration, position 2500 does not fire the
            // first quartile but 2501 does. A single jump can fire several quartiles in one call.
            if(position > this.firstQuartileThreshold && !this.firstQuartileSent) {
                if(this.listener != null) {
                    this.listener.onVastVideoFirstQuartile();
                }

                this.firstQuartileSent = true;
            }

            if(position > this.midpointThreshold && !this.midpointSent) {
                if(this.listener != null) {
                    this.listener.onVastVideoMidpoint();
                }

                this.midpointSent = true;
            }

            if(position > this.thirdQuartileThreshold && !this.thirdQuartileSent) {
                if(this.listener != null) {
                    this.listener.onVastVideoThirdQuartile();
                }

                this.thirdQuartileSent = true;
            }

            if ((progressOffsets != null) && (progressOffsets.length > 0) && !progressSent) {
                int index = 0;

                ArrayList<String> urlsFired = new ArrayList<>();
                for (; index < progressOffsets.length; index++) {
                    // Every offset passed so far is gathered in one call. With offsets {5000,
                    // 15000} and urls {a, b}, position 6000 reports [a], while a jump from 0 to
                    // 16000 reports [a, b] together.
                    if (!firedIndices.contains(index) && position >= progressOffsets[index]) {
                        firedIndices.add(index);
                        // An index is marked fired even when its offset is negative or it has no
                        // matching URL, so it still counts toward progressSent but reports
                        // nothing.
                        if (progressOffsets[index] >= 0 && progressUrls != null &&
                                index < progressUrls.length) {
                            urlsFired.add(progressUrls[index]);
                        }
                    }
                }

                if (listener != null && urlsFired.size() > 0) {
                    listener.onVastVideoProgress(urlsFired);
                }

                // Compares the count of fired indices with the offset count; with two offsets,
                // progressSent turns true on the call that fires the second.
                if (firedIndices.size() == progressOffsets.length) {
                    progressSent = true;
                }
            }
        }
    }

    @Override
    public void onSeek(int position) {
        if(!this.completed) {
            // Once completed, setPosition, pauseAt, play, onPause and onResumeAt stop notifying,
            // and complete cannot fire twice until pause() resets.
            if(this.listener != null) {
                this.listener.onVastVideoComplete();
            }

            this.completed = true;
        }
    }

    @Override
    public void onPause(int position) {
        // Pause and resume have no sent flag, so each call before completion notifies the
        // listener.
        if(!this.completed) {
            if(this.listener != null) {
                this.listener.onVastVideoPause();
            }

        }
    }

    @Override
    public void onResumeAt(int position) {
        if(!this.completed) {
            if(this.listener != null) {
                this.listener.onVastVideoResume();
            }

        }
    }
}
