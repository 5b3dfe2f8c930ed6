/*
 * Resolves image keys to bitmaps, drawables or raw streams by first checking a process-wide table
 * of key-to-resource-id entries, then falling back to the app's assets with the key as the asset
 * path. Errors are swallowed and come back as null results.
 */
package cn.com.qualezo.sdk.show.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.InputStream;
import java.util.Hashtable;

public class ResourceImageCache {
    /**
     * Raw Hashtable shared by all callers through getResourceIds; values must be Integer resource
     * ids, since lookups cast them.
     */
    private static Hashtable resourceIds = new Hashtable();

    /**
     * Loads from a registered resource id first, then from assets.
     */
    public static Bitmap getBitmap(Context context, String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {

            // A registered id is used only if StreamUtil.hasResource confirms it exists; otherwise
            // the lookup falls through to assets.
            if (getResourceIds().containsKey(url)) {
                int resourceId = (Integer) getResourceIds().get(url);
                if (StreamUtil.hasResource(context.getResources(), resourceId)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                }
            }
            // Also reached when the resource exists but decoding it gave null.
            if (bitmap == null){
                in = openAsset(context, url);
                bitmap = StreamUtil.streamToBitmap(in);
            }

        } catch (Exception e) {
        } finally {
        	// Runs on success and on exception; the asset stream is opened and closed inside this
        	// call.
        	StreamUtil.closeQuietly(in);
        }
        return bitmap;
    }

    /**
     * Returns the live table, so entries one caller puts in are seen by every later lookup.
     */
    public static Hashtable getResourceIds() {
        return resourceIds;
    }

    /**
     * Null when neither a registered resource nor an asset yields a bitmap.
     */
    public static Drawable getDrawable(Context context, String url) {
        Drawable drawable = null;
        Bitmap bitmap = getBitmap(context, url);
        if (bitmap != null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }


    /**
     * Same lookup order as getBitmap, but the caller owns the returned stream and must close it;
     * null when neither source opens.
     */
    public static InputStream openStream(Context context, String url){
        InputStream is = null;
        try{

            if(getResourceIds().containsKey(url)){
                int resourceId =(Integer) getResourceIds().get(url);
                if(StreamUtil.hasResource(context.getResources(), resourceId)){
                    is = context.getResources().openRawResource(resourceId);
                }
            }
            if(is == null){
                is = openAsset(context, url);
            }
        }catch (Exception e){
        }
        return is;
    }



    /**
     * Any failure, such as a missing asset, gives null instead of throwing.
     */
    private static InputStream openAsset(Context context, String url) {
        InputStream in = null;
        try {
            in  = context.getAssets().open(url);
        } catch (Exception e) {
        }
        return in;
    }
}
