package com.elderix.sdk.util;

import android.content.Context;

import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Checks of a campaign's downloaded asset files in the storage directory.
 */
public class AdUtils {
    public static final int ASSET_NOT_FILE = 0;
    public static final int ASSET_MISSING = 2;
    public static final int ASSET_INCOMPLETE = 3;
    public static final int ASSET_READY = 4;

    /**
     * ASSET_READY when the file is there with its expected length (when known), ASSET_INCOMPLETE
     * when its length differs, ASSET_MISSING when it is absent, ASSET_NOT_FILE for texts.
     */
    public static int getAssetState(Context context, Asset asset) {
        String fileName;
        long length;
        if (asset instanceof ImageAsset) {
            fileName = ((ImageAsset) asset).getFileName();
            length = ((ImageAsset) asset).getContentLength();
        } else if (asset instanceof VideoAsset) {
            fileName = ((VideoAsset) asset).getFileName();
            length = ((VideoAsset) asset).getContentLength();
        } else {
            return ASSET_NOT_FILE;
        }
        File file = new File(DeviceInfoProvider.getInstance(context).getStoragePath() + fileName);
        if (!file.isFile()) {
            return ASSET_MISSING;
        }
        if (length > 0 && file.length() != length) {
            return ASSET_INCOMPLETE;
        }
        return ASSET_READY;
    }

    /**
     * True when every downloadable asset is ready.
     */
    public static boolean areAssetsReady(Context context, Map<AssetKey, Asset> assets) {
        if (context == null || assets == null) {
            return false;
        }
        for (Asset asset : assets.values()) {
            if (asset != null && asset.isDownloadable() && getAssetState(context, asset) != ASSET_READY) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllAssetsReady(Context context, Map<AssetKey, Asset> assets) {
        return areAssetsReady(context, assets);
    }

    /**
     * True when no downloadable asset is missing (a file whose length is unverified counts).
     */
    public static boolean areAssetsValid(Context context, Map<AssetKey, Asset> assets) {
        if (context == null || assets == null) {
            return false;
        }
        for (Asset asset : assets.values()) {
            if (asset != null && asset.isDownloadable() && getAssetState(context, asset) == ASSET_MISSING) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the specs leave out the kind of asset a unit brings: VIDEO for a video unit, IMAGE
     * otherwise.
     */
    public static boolean hasMatchingSpec(boolean hasVideo, List<Asset.AssetSpec> specs) {
        return specs != null && !specs.contains(hasVideo ? Asset.AssetSpec.VIDEO : Asset.AssetSpec.IMAGE);
    }
}
