package com.torrobex.sdk;

import android.content.Context;
import android.view.View;

import com.elderix.sdk.StreamAdController;
import com.elderix.sdk.model.AdModel;

/**
 * Places ads into a list for one placement. The work is done by StreamAdController; a helper made
 * with the constructor serves a placement tag (PlacementConverter), one made with
 * getFixPositionStreamHelper a single placement with fixed positions (StreamPlacementConverter).
 */
public class StreamHelper {

    private StreamAdController controller = null;

    public StreamHelper(Context context, String placement) {
        this.controller = new StreamAdController(this, context, null, placement);
    }

    private StreamHelper(Context context, String pid, String placement) {
        this.controller = new StreamAdController(this, context, pid, placement);
    }

    public static StreamHelper getFixPositionStreamHelper(Context context, String placement) {
        return new StreamHelper(context, placement, null);
    }

    public void setListener(ADListener listener) {
        this.controller.setAdListener(listener);
    }

    public void setListener(StreamHelperListener listener) {
        this.controller.setStreamListener(listener);
    }

    public void setIsVideoAutoRepeat(boolean autoRepeat) {
        this.controller.setAutoRepeat(autoRepeat);
    }

    public View getAD(int position) {
        return this.controller.getAdView(position);
    }

    public View getAD(int position, int width) {
        return this.controller.getAdView(position, width);
    }

    public View getAD(int position, boolean autoPlay) {
        return this.controller.getAdView(position, autoPlay);
    }

    public View getAD(int position, boolean autoPlay, long timeout) {
        return this.controller.getAdView(position, autoPlay, timeout);
    }

    public View getAD(int position, long timeout) {
        return this.controller.getAdView(position, timeout);
    }

    public View getAD(int position, int width, long timeout) {
        return this.controller.getAdView(position, width, timeout);
    }

    /**
     * The helper key: the placement (or tag) and the creation time, unique per helper.
     */
    public String getKey() {
        return this.controller.getHelperKey();
    }

    /**
     * Called when this helper becomes the active one; starts the visible ads if the list is idle.
     */
    public void checkIdle() {
        this.controller.refresh();
    }

    /**
     * Called when another helper becomes active and the pooled views are reset, so the visible ad
     * here is started again, not skipped as already played, when this helper is active again.
     */
    public void inactive() {
        this.controller.resetLastPlayed();
    }

    public interface ADListener {
        /**
         * Returns the position the ad was put at, or -1 to drop it.
         */
        int onADLoaded(int position);
    }

    public interface StreamHelperListener {
        /**
         * Returns the position the ad was put at, or -1 to drop it.
         */
        int onADLoaded(int position, Ad ad);
    }

    /**
     * Listener passed along with a blocking ad request.
     */
    public interface StreamAdListener {
    }

    public interface IStreamPlacementConverter {

        RequestInfo getRequestInfo(int position);

        String createHelperKey();

        int getServingFrequency();

        int getStreamMinimumServingPosition();

        int getStreamMaximumServingPosition();

        String[] getAllPlacements();
    }

    public interface IStreamPositionManager {

        int getTargetIndex(RequestInfo requestInfo);

        boolean isInStreamServingRange(int position);

        boolean isOverLastAddPosition(String placement, int requestPosition, int gapSize);

        void increaseAdPlace();

        int getAdPlace();

        void resetPosition();

        void setStreamMinimumServingPosition(int minimumServingPosition);

        void setStreamMaximumServingPosition(int maximumServingPosition);

        void setLastAddedPosition(String placement, int position);

        void setFirstVisiblePosition(int position);

        void setLastVisiblePosition(int position);

        int getLastAddedPosition(String placement);

        int getFirstVisiblePosition();

        int getLastVisiblePosition();

        int getStreamMinimumServingPosition();

        int getStreamMaximumServingPosition();

        boolean isFirstRequest(String placement);

        void setFirstRequest(String placement, boolean firstRequest);
    }

    /**
     * A loaded ad kept for a list position until its view is built.
     */
    public static class ADHolder {
        public AdModel mProfile = null;
        public TransientProperties mProps = null;

        public ADHolder(AdModel profile, TransientProperties props) {
            this.mProfile = profile;
            this.mProps = props;
        }
    }

    /**
     * Where and for which request an ad is shown: placement, helper key, request token, list
     * position and ad place (1 for the first ad of the helper).
     */
    public static class TransientProperties {
        private String placement = null;
        private String key = null;
        private String token = null;
        private int position = -1;
        private int place = 0;
        private boolean engaged = false;
        private boolean videoAutoRepeat = true;

        public TransientProperties(String placement, String key, String token, int position, int place) {
            this.placement = placement;
            this.key = key;
            this.token = token;
            this.position = position;
            this.place = place;
        }

        public String getPlacement() {
            return this.placement;
        }

        public String getKey() {
            return this.key;
        }

        public String getToken() {
            return this.token;
        }

        public int getPosition() {
            return this.position;
        }

        public int getPlace() {
            return this.place;
        }

        public boolean isEngaged() {
            return this.engaged;
        }

        public boolean isVideoAutoRepeat() {
            return this.videoAutoRepeat;
        }

        public void setIsVideoAutoRepeat(boolean videoAutoRepeat) {
            this.videoAutoRepeat = videoAutoRepeat;
        }
    }
}
