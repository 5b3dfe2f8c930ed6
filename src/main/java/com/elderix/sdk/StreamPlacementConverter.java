/*
 * Supplies a StreamHelper with fixed serving rules for a single placement. The constructor reads
 * the serving frequency and the minimum and maximum stream positions from I2WAPI. getRequestInfo
 * packs them into a new RequestInfo for each requested ad index, and every RequestInfo shares the
 * same rule-set instances.
 */
package com.elderix.sdk;

import android.content.Context;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.StreamHelper;

import java.util.HashSet;
import java.util.Set;

public class StreamPlacementConverter implements StreamHelper.IStreamPlacementConverter {

	private Context context = null;
	
	private String placement = null;
	
	private String[] allPlacements = null;
	
	/**
	 * These defaults remain only when the placement is null; otherwise the constructor replaces
	 * them.
	 */
	private int servingFrequency = 7;
	private int minServingPosition = 2;
	private int maxServingPosition = 1000000;
	
	private Set<Integer> rulePositions = null;
	
	private Set<Integer[]> rulePositionRanges = null;
	
	public StreamPlacementConverter(final Context context, final String placement) {
		this.context = context;
		this.placement = placement;
		
		// With a null placement, allPlacements and both rule sets stay null, and getRequestInfo
		// passes those nulls on.
		if (this.placement != null) {
			this.allPlacements = new String[] { this.placement };

			this.servingFrequency = I2WAPI.getServingFreq(this.context, this.placement);
			this.minServingPosition = I2WAPI.getMinStreamPos(this.context, this.placement);
			this.maxServingPosition = I2WAPI.getMaxStreamPos(this.context, this.placement);
			this.rulePositions = new HashSet<Integer>();
			this.rulePositionRanges = new HashSet<Integer[]>();
			// The only range is [min, max], e.g. min 2 and max 1000000 give {2, 1000000};
			// rulePositions stays empty.
			this.rulePositionRanges.add(new Integer[]{this.minServingPosition, this.maxServingPosition});
		}
	}
	
	@Override
	public RequestInfo getRequestInfo(final int adIndex) {

		final RequestInfo requestInfo = new RequestInfo();
		requestInfo.setPlacement(placement);
		requestInfo.setRulePositionSet(rulePositions);
		requestInfo.setRulePositionRanges(rulePositionRanges);
		requestInfo.setPlacementServingFrequency(servingFrequency);
		requestInfo.setRequestPositionIndex(adIndex);

		return requestInfo;
	}
	
	@Override
	public String createHelperKey() {
		// The key is the placement, an underscore and the current time in milliseconds, so two
		// keys made within the same millisecond are equal.
		return new StringBuilder()
		.append(placement)
		.append("_")
		.append(System.currentTimeMillis() + "")
		.toString();
	}
	
	@Override
	public int getServingFrequency() {
		return servingFrequency;
	}
	
	@Override
	public int getStreamMinimumServingPosition() {
		return minServingPosition;
	}
	
	@Override
	public int getStreamMaximumServingPosition() {
		return maxServingPosition;
	}
	
	@Override
	public String[] getAllPlacements() {
		return allPlacements;
	}
	
	@Override
	public String toString() {
		// With placement feed, min 2, max 50 and frequency 7, this prints
		// placement[feed]min[2]max[50]freq[7].
		StringBuilder sb = new StringBuilder();
		
		sb.append("placement[").append(placement).append("]")
		.append("min[").append(minServingPosition).append("]")
		.append("max[").append(maxServingPosition).append("]")
		.append("freq[").append(servingFrequency).append("]");
		
		return sb.toString();
	}

}
