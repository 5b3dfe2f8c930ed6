/*
 * Records in shared preferences when a cache key was last saved, and compares that age against a
 * cache time in milliseconds.
 */
package io.cynoto.data.loader.strategy;

import io.cynoto.utils.SharedPreferencesUtils;

public class ExpireChecker {

    private final String key;
    private final long cacheTime;

    ExpireChecker(String key, long cacheTime) {
        this.key = key;
        this.cacheTime = cacheTime;
    }

    private String getSaveTimeKey() {
        // For example, key "taskList" becomes "_taskList_s_t"; strategies built with the same key
        // share this timestamp.
        final String saveTimeKey = "_" + key + "_s_t";
        return saveTimeKey;
    }

    private long getSaveTime() {
        return SharedPreferencesUtils.getValueLong(getSaveTimeKey());
    }

    protected boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // The comparison is strict: with 1,800,000 ms, exactly thirty minutes after saving is not
        // yet expired.
        return (currentTime - getSaveTime() > cacheTime);
    }

    public void setSaveTime() {
        SharedPreferencesUtils.setKeyValue(getSaveTimeKey(), System.currentTimeMillis());
    }

}
