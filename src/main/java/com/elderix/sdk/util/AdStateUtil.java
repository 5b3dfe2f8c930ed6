package com.elderix.sdk.util;

import android.net.ConnectivityManager;

import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.config.AdChannel;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.Asset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Prefetch and background-fetch decisions taken against the serving channel.
 */
public class AdStateUtil {
    /**
     * True when nothing more should be prefetched now: no network, a mobile network while the
     * channel allows prefetching only on Wi-Fi, or a storage directory already holding the
     * channel's cache limit.
     */
    public static boolean isOverLimit(int networkType, AdCore sdk, AdChannel channel) {
        if (networkType == -1) {
            return true;
        }
        if (networkType != ConnectivityManager.TYPE_WIFI && !channel.isMobilePrefetchEnabled()) {
            return true;
        }
        long limit = channel.getCacheLimit();
        return limit > 0L && directorySize(new File(DeviceInfoProvider.getInstance(sdk.getContext()).getStoragePath())) >= limit;
    }

    private static long directorySize(File dir) {
        long size = 0L;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? directorySize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * The asset kinds to prefetch: the SDK's supported ones, narrowed to the channel's when it
     * names any.
     */
    public static List<Asset.AssetSpec> getAssetSpecs(AdChannel channel, List<Asset.AssetSpec> supported) {
        List<Asset.AssetSpec> result = new ArrayList<Asset.AssetSpec>();
        if (supported == null) {
            return result;
        }
        List<Asset.AssetSpec> allowed = channel != null ? channel.getAssetSpecs() : null;
        for (Asset.AssetSpec spec : supported) {
            if (allowed == null || allowed.contains(spec)) {
                result.add(spec);
            }
        }
        return result;
    }

    /**
     * True when any downloadable asset of the creative is of a kind the specs leave out.
     */
    public static boolean matchesSpecs(List<Asset.AssetSpec> specs, AdModel creative) {
        if (specs == null || creative == null || creative.getAssets() == null) {
            return false;
        }
        for (Asset asset : creative.getAssets().values()) {
            if (asset != null && asset.isDownloadable() && !specs.contains(asset.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when pending events may wait: there are none, or the session is open (state 1) and
     * the channel is still valid, so they go out with the session.
     */
    public static boolean check(int state, AdCore core, AdChannel channel) {
        return !core.hasPendingEvents() || (state == 1 && channel.isValid());
    }
}
