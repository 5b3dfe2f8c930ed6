package com.elderix.sdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.elderix.sdk.util.DeviceInfoProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's images (icons, buttons, shadows, masks), read by file name from the asset zip that
 * ConfigUpdater unzips next to DeviceInfoProvider.getFilePrefix(). Decoded bitmaps are kept; each
 * call returns a new drawable, since one drawable cannot back several views.
 */
public class AssetProvider {

    private static AssetProvider instance = null;

    private final Context context;

    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private AssetProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AssetProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AssetProvider(context);
        }
        return instance;
    }

    /**
     * Null when the file is missing (assets not downloaded yet) or cannot be decoded. A compiled
     * nine-patch ("*.9.png" carrying its chunk) becomes a NinePatchDrawable.
     */
    public synchronized Drawable getDrawable(String fileName) {
        Bitmap bitmap = bitmaps.get(fileName);

        if (bitmap == null) {
            File file = new File(DeviceInfoProvider.getInstance(context).getFilePrefix() + fileName);
            if (!file.exists()) return null;

            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) return null;

            bitmaps.put(fileName, bitmap);
        }

        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), fileName);
        }

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
