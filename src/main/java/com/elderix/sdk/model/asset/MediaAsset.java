package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/**
 * An image or video file: {"url": ..., "width": ..., "height": ..., "size": ...,
 * "updated_time": ...}. Remote files are cached under the storage path by getFileName().
 */
abstract class MediaAsset extends Asset {
    protected final String url;
    protected int width;
    protected int height;
    protected final long size;
    protected final long updatedTime;

    MediaAsset(int adId, String key, JSONObject json) {
        super(adId, key, json);
        this.url = json.optString("url", "");
        this.width = json.optInt("width", 0);
        this.height = json.optInt("height", 0);
        this.size = json.optLong("size", -1);
        this.updatedTime = json.optLong("updated_time", 0);
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Declared file size in bytes; -1 when unknown.
     */
    public long getContentLength() {
        return size;
    }

    public boolean isRemote() {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    @Override
    public boolean isDownloadable() {
        return isRemote();
    }

    /**
     * File name relative to the storage path. A remote file is stored as
     * "<ad id>_<key>_<updated time>.<extension of the URL>"; a local ("file://") asset keeps its
     * own file name.
     */
    public String getFileName() {
        String path = url;
        int query = path.indexOf('?');
        if (query != -1) {
            path = path.substring(0, query);
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (!isRemote()) {
            return last;
        }
        int dot = last.lastIndexOf('.');
        String ext = dot != -1 ? last.substring(dot) : "";
        return adId + "_" + key + "_" + updatedTime + ext;
    }

    /**
     * One-line description for download logs.
     */
    public String getSummary() {
        return String.format("%s[%s] %dx%d %d bytes", key, url, width, height, size);
    }
}
