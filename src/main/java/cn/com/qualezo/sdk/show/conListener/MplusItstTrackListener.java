/*
 * Interstitial counterpart of the banner tracking callbacks, with one method per event to record.
 * As a Serializable subtype, any implementation must be serialisable as well.
 */
package cn.com.qualezo.sdk.show.conListener;

import java.io.Serializable;

/**
 * This listener sends the tracks of an interstitial's events.
 */
public interface MplusItstTrackListener extends Serializable {
    public void trackShow();

    public void trackClick();

    public void trackCall();

    public void trackEmail();

    public void trackSms();

    public void trackOpenVideo();

    public void trackCreateCalendar();

    public void trackCustomClose();

    public void trackStorePicture();
}
