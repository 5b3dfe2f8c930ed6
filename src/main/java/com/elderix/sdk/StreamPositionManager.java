/*
 * Tracks the positions used to place stream ads: the visible window, the serving range, the last
 * index each placement filled, whether each placement has requested yet, and a running ad place
 * counter. The controller writes the visible window from scroll events and reads it back when
 * choosing targets. resetPosition restores everything except the serving range.
 */
package com.elderix.sdk;

import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.StreamHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain fields and HashMaps with no synchronization.
 */
public class StreamPositionManager implements StreamHelper.IStreamPositionManager {

    private Map<String, Boolean>  mFirstRequest = new HashMap<String, Boolean>();
    /**
     * Starts at 1 and grows by one per delivered ad; resetPosition sets it back to 1.
     */
    private int       mAdPlace = 1;
    private int       mMinServingPosition = 999;//big the mMaxServingPosition, then not serving
    private int       mMaxServingPosition = -1;
    private Map<String, Integer> mLastAddedPosition = new HashMap<String, Integer>();
    private int       mLastVisiblePosition = -1;
    private int       mFirstVisiblePosition = -1;

    /**
     * Null request info, null rule ranges or a null rule set give -1. For a deferred request with
     * last visible 10, last placed 8 and frequency 3, the target is max(11, 8+3+1=12) = 12, kept
     * only if requestInfo.isInRange(12).
     */
    @Override
    public int getTargetIndex(RequestInfo requestInfo) {
        int target;

        if (requestInfo == null ||
            requestInfo.getRulePositionRanges() == null ||
            requestInfo.getRulePositionSet() == null) {
            target = -1;
        } else {
            String placement = requestInfo.getPlacement();
            int lastPlacedPosition = this.getLastAddedPosition(placement);
            // Blocking requests use the index they were requested at, ignoring spacing.
            if (requestInfo.isBlocking()) {
                target = requestInfo.getRequestPositionIndex();
            } else {
                // Without any visible-window information yet, a deferred ad has no target.
                if (this.mLastVisiblePosition == -1) {
                    target = -1;
                } else {
                    target = this.mLastVisiblePosition + 1;
                    if (lastPlacedPosition != -1) {
                        target = Math.max(target, lastPlacedPosition + requestInfo.getPlacementServingFrequency() + 1);// for frequency
                    }
                    if (!requestInfo.isInRange(target)) {
                        target = -1;
                    }
                }
            }
        }
        return target;
    }

    /**
     * Positions arrive zero-based and the range is one-based; with min 2 and max 5, positions 1 to
     * 4 pass.
     */
    @Override
    public boolean isInStreamServingRange(int position) {
        int insPos = position+1;
        return (insPos >= this.mMinServingPosition &&
                insPos <= this.mMaxServingPosition);
    }

    /**
     * Placements with no ad yet count as -1, so with a gap of 3 any request at position 2 or later
     * passes.
     */
    @Override
    public boolean isOverLastAddPosition(String placement, int requestPosition, int gapSize) {
        int lastPlacePos = this.getLastAddedPosition(placement);
        return requestPosition >= (lastPlacePos + gapSize);
    }

    @Override
    public void increaseAdPlace() {
        this.mAdPlace++;
    }

    @Override
    public int getAdPlace() {
        return this.mAdPlace;
    }

    @Override
    public void resetPosition() {
        this.mAdPlace = 1;
        this.mFirstVisiblePosition = -1;
        this.mLastVisiblePosition = -1;
        this.mLastAddedPosition.clear();
        this.mFirstRequest.clear();
    }

    @Override
    public void setStreamMinimumServingPosition(int minimumServingPosition) {
        this.mMinServingPosition = minimumServingPosition;
    }

    @Override
    public void setStreamMaximumServingPosition(int maximumServingPosition) {
        this.mMaxServingPosition = maximumServingPosition;
    }

    @Override
    public void setLastAddedPosition(String placement, int position) {
        if (placement != null) {
            this.mLastAddedPosition.put(placement, position);
        }
    }

    @Override
    public void setFirstVisiblePosition(int position) {
        this.mFirstVisiblePosition = position;
    }

    @Override
    public void setLastVisiblePosition(int position) {
        this.mLastVisiblePosition = position;
    }

    /**
     * Returns -1 for a null placement or for one that has never had an ad added.
     */
    @Override
    public int getLastAddedPosition(String placement) {
        if (placement != null &&
            this.mLastAddedPosition.containsKey(placement)) {
            return this.mLastAddedPosition.get(placement);
        }
        return -1;
    }

    @Override
    public int getFirstVisiblePosition() {
        return this.mFirstVisiblePosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return this.mLastVisiblePosition;
    }

    @Override
    public int getStreamMinimumServingPosition() {
        return this.mMinServingPosition;
    }

    @Override
    public int getStreamMaximumServingPosition() {
        return this.mMaxServingPosition;
    }

    @Override
    public String toString() {
        StringBuilder contentMsg = new StringBuilder();

        contentMsg.append("Place[").append(this.mAdPlace).append("]");
        contentMsg.append("FirstV[").append(this.mFirstVisiblePosition).append("]");
        contentMsg.append("LastV[").append(this.mLastVisiblePosition).append("]");

        return contentMsg.toString();
    }

    /**
     * Unknown placements count as a first request until setFirstRequest stores false for them.
     */
    @Override
    public boolean isFirstRequest(String placement) {
        if (this.mFirstRequest.containsKey(placement)) {
            return this.mFirstRequest.get(placement);
        }
        return true;
    }
    @Override
    public void setFirstRequest(String placement, boolean mirst) {
        this.mFirstRequest.put(placement, mirst);
    }

}
