/*
 * Read-only accessors describing a placement: its names, ad source, size, campaign, label, limits,
 * enabled and optional flags, properties, source and priority.
 */
package com.elderix.sdk.handler;

import java.util.List;

import org.json.JSONObject;

public interface PlacementInfo {
	List<String> getPlacementNames();

	long getUpdatedTime();

	String getAdSourceId();

	String getAdSourceName();

	int getWidth();

	int getHeight();

	boolean isEnabled();

	String getCampaignId();

	String getLabel();

	int getMaxCount();

	boolean isOptional();

	JSONObject getProps();

	String getSource();

	int getPriority();
}
