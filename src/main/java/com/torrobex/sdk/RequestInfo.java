package com.torrobex.sdk;

import java.util.Arrays;
import java.util.Set;

/**
 * One stream ad request: the placement, where in the list the ad may go, and the token and size
 * the request is sent with. Built by the placement converters and filled in by StreamAdController.
 */
public class RequestInfo {

    private String          placement = null;
    private String          token = null;
    private int             width = Integer.MIN_VALUE;
    private boolean         hasBackground = true;
    private boolean         blocking = false;
    private int             placementServingFrequency = 0;
    private int             requestPositionIndex = -1;
    /**
     * Serving positions are one-based, like the converters' minimum and maximum serving positions.
     */
    private Set<Integer>    rulePositionSet = null;
    private Set<Integer[]>  rulePositionRanges = null;

    public String getPlacement() {
        return this.placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    public boolean isBlocking() {
        return this.blocking;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    public int getPlacementServingFrequency() {
        return this.placementServingFrequency;
    }

    public void setPlacementServingFrequency(int placementServingFrequency) {
        this.placementServingFrequency = placementServingFrequency;
    }

    public int getRequestPositionIndex() {
        return this.requestPositionIndex;
    }

    public void setRequestPositionIndex(int requestPositionIndex) {
        this.requestPositionIndex = requestPositionIndex;
    }

    public Set<Integer> getRulePositionSet() {
        return this.rulePositionSet;
    }

    public void setRulePositionSet(Set<Integer> rulePositionSet) {
        this.rulePositionSet = rulePositionSet;
    }

    public Set<Integer[]> getRulePositionRanges() {
        return this.rulePositionRanges;
    }

    public void setRulePositionRanges(Set<Integer[]> rulePositionRanges) {
        this.rulePositionRanges = rulePositionRanges;
    }

    /**
     * position is a zero-based list index, so position 1 is serving position 2. It is in range when
     * the rule set lists it or one of the [min, max] ranges holds it, both ends inclusive.
     */
    public boolean isInRange(int position) {
        int servingPosition = position + 1;
        if (this.rulePositionSet != null && this.rulePositionSet.contains(servingPosition)) {
            return true;
        }
        if (this.rulePositionRanges != null) {
            for (Integer[] range : this.rulePositionRanges) {
                if (servingPosition >= range[0] && servingPosition <= range[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("placement[").append(this.placement).append("]");
        sb.append("token[").append(this.token).append("]");
        sb.append("blocking[").append(this.blocking).append("]");
        sb.append("index[").append(this.requestPositionIndex).append("]");
        sb.append("freq[").append(this.placementServingFrequency).append("]");
        sb.append("width[").append(this.width).append("]");
        if (this.rulePositionRanges != null) {
            sb.append("ranges[");
            for (Integer[] range : this.rulePositionRanges) {
                sb.append(Arrays.toString(range));
            }
            sb.append("]");
        }
        return sb.toString();
    }
}
