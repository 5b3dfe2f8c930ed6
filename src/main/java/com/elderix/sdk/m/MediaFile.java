package com.elderix.sdk.m;

/**
 * One <MediaFile> of a VAST linear creative.
 */
public class MediaFile {
    public String url;
    public String type;
    public int width;
    public int height;
    public int bitrate;
}
