/*
 * Tracks downloaded media paths in a private preferences string set and prunes the files on
 * demand. cleanUp drops paths whose files no longer exist, deletes expired files, then deletes the
 * oldest files until the total fits, and stores only the survivors. A size or expiry of zero, the
 * default, switches that limit off.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ad media files the prefetcher downloaded (the storage directory also holds ad lists,
 * scripts and the asset pack, which are not touched). cleanUp removes media older than the
 * expiry, then the oldest media until the total fits the size limit.
 */
public class MediaCache {
    private final SharedPreferences prefs;
    private long size = 0;
    private long expiry = 0;

    public MediaCache(Context context) {
        this.prefs = context.getSharedPreferences("i2w_media", Context.MODE_PRIVATE);
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public synchronized void add(String path) {
        // The stored set is copied because the set returned by getStringSet must not be modified;
        // adding a path that is already there changes nothing.
        Set<String> files = new HashSet<String>(this.prefs.getStringSet("files", new HashSet<String>()));
        files.add(path);
        this.prefs.edit().putStringSet("files", files).apply();
    }

    public synchronized void cleanUp() {
        long now = System.currentTimeMillis();
        long total = 0;
        List<File> kept = new ArrayList<File>();
        for (String path : this.prefs.getStringSet("files", new HashSet<String>())) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            // Expiry is in milliseconds since the last modification.
            if (this.expiry > 0 && now - file.lastModified() > this.expiry) {
                file.delete();
            } else {
                kept.add(file);
                total += file.length();
            }
        }
        if (this.size > 0 && total > this.size) {
            Collections.sort(kept, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            // The kept files are sorted oldest first. For example, with a size limit of 100 and
            // files of 60 (older) and 50, the total is 110, so only the 60 is deleted.
            while (total > this.size && !kept.isEmpty()) {
                File oldest = kept.remove(0);
                total -= oldest.length();
                oldest.delete();
            }
        }
        // Paths are rebuilt from kept alone, so missing and deleted files leave the tracked set.
        Set<String> files = new HashSet<String>();
        for (File file : kept) {
            files.add(file.getPath());
        }
        this.prefs.edit().putStringSet("files", files).apply();
    }
}
