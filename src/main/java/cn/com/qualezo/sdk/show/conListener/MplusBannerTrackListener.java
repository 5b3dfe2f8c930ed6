/*
 * Callbacks a banner invokes to record each of its events, one method per event kind, from show
 * and click through area-click confirm and cancel. The interface extends Serializable, so
 * implementations must be serialisable too.
 */
package cn.com.qualezo.sdk.show.conListener;

import java.io.Serializable;

/**
 * This listener sends the tracks of a banner's events.
 */
public interface MplusBannerTrackListener extends Serializable {
    public void trackShow();

    public void trackClick();

    public void trackCall();

    public void trackEmail();

    public void trackSms();

    public void trackOpenVideo();

    public void trackCalendar();

    public void trackStorePicture();

    public void trackResize();

    public void trackExpand();

    public void trackInAreaClick();

    public void trackOutAreaClick();

    public void trackAreaClickConfirm();

    public void trackAreaClickCancel();
}
