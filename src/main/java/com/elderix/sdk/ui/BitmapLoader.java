/*
 * Loads bitmaps from files off the caller's thread, with an in-memory LRU cache sized in bytes.
 * requestBitmap answers a cache hit at once; on a miss it shows a placeholder, queues the callback
 * and schedules a LoadRunnable on a single-thread executor. The runnable drains the shared queue,
 * decodes each file, caches the result and calls back. When the file is missing it asks the
 * callback to download it, once per numeric id across all loaders, through the static loadingIds
 * set.
 */
package com.elderix.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {

    /**
     * One runnable is scheduled per cache miss, but the executor runs them one after another, so a
     * later one often finds the queue already drained and returns at once.
     */
    class LoadRunnable implements Runnable{

        @Override
        public void run()
        {
            // Errors are swallowed and the queue keeps draining until it is empty.
            while(true)
            {
                try
                {
                    LoadCallback callback;
                    Bitmap bitmap;
                    String key;

                    while((callback = requests.poll()) != null)
                    {
                        key = callback.getKey();
                        // Checks the cache again, because an earlier request with the same key may
                        // have filled it after this callback was queued.
                        bitmap = getCachedBitmap(key);

                        if(bitmap == null)
                        {
                            bitmap = BitmapFactory.decodeFile(callback.getPath());
                            if(bitmap != null)
                            {
                                bitmapCache.put(key, bitmap);
                            }
                        }

                        if(bitmap != null)
                        {
                            callback.onLoaded(bitmap);
                        }
                        else
                        {
                            File file = new File(callback.getPath());
                            // Only a missing file leads to a download. A file that exists but
                            // fails to decode gets neither onLoaded nor a download request.
                            if(!file.exists() || !file.isFile())
                            {
                                // The key must start with a numeric id before the first
                                // underscore; for example, "42_thumb" gives 42. A non-numeric
                                // prefix throws NumberFormatException, which the outer catch
                                // absorbs: this already-polled callback is dropped and draining
                                // resumes with the next one.
                                String[] keys = key.split("_");
                                int id = Integer.parseInt(keys[0]);

                                // add returns false for an id that was already requested, so
                                // repeated misses for id 42 trigger only one onDownloadNeeded
                                // until clearLoadingIds runs.
                                if(loadingIds.add(id))
                                {
                                    callback.onDownloadNeeded(id, file.getName());
                                }
                            }
                        }
                    }

                    return;
                }
                catch(OutOfMemoryError e)
                {

                }
                catch(Exception e)
                {

                }
            }
        }
    }

    /**
     * getKey names both the cache entry and, through its prefix, the download id, and getPath is
     * the file to decode. onLoaded runs on the caller's thread for hits found by requestBitmap and
     * on the executor thread otherwise.
     */
    public interface LoadCallback{
        public String getKey();
        public String getPath();
        public void showPlaceholder();
        public void onLoaded(Bitmap bm);
        public void onDownloadNeeded(int bitmapid, String fileName);
    }


    public BitmapLoader(int sizeLimitInBytes)
    {
        requests = new ConcurrentLinkedQueue<LoadCallback>();

        // Integer.MIN_VALUE selects an eighth of the maximum heap
        if(sizeLimitInBytes == Integer.MIN_VALUE)
        {
            // For example, a 512 MB heap limit gives a 64 MB cache. The clamp keeps the result
            // within int range.
            long maxBytes = Runtime.getRuntime().maxMemory() / 8;
            sizeLimitInBytes = maxBytes > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxBytes;
        }

        bitmapCache = new LruCache<String, Bitmap>(sizeLimitInBytes)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value)
            {
                // Measures entries in bytes, so the limit is a byte budget; a bitmap with 400-byte
                // rows and 100 rows counts as 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };

        executor = Executors.newSingleThreadExecutor();
    }

    public synchronized void resizeCache(int sizeLimitInBytes)
    {
        // Integer.MIN_VALUE selects an eighth of the maximum heap
        if(sizeLimitInBytes == Integer.MIN_VALUE)
        {
            long maxBytes = Runtime.getRuntime().maxMemory() / 8;
            sizeLimitInBytes = maxBytes > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxBytes;
        }

        // Empties the old cache before replacing it, so resizing drops every cached bitmap instead
        // of carrying them over.
        bitmapCache.trimToSize(0);
        bitmapCache.evictAll();

        bitmapCache = new LruCache<String, Bitmap>(sizeLimitInBytes)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value)
            {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Static, so it resets download tracking for every loader; afterwards a missing file for an id
     * requested before triggers onDownloadNeeded again.
     */
    public static void clearLoadingIds()
    {
        loadingIds.clear();
    }

    public int getCacheSize()
    {
        return bitmapCache.size();
    }

    public long getCacheMaxSize()
    {
        return bitmapCache.maxSize();
    }

    private Bitmap getCachedBitmap(String key)
    {
        Bitmap bm = bitmapCache.get(key);

        // A recycled bitmap counts as a miss, so callers never receive it. The stale entry stays
        // until put replaces it or it is evicted.
        if(bm != null && bm.isRecycled())
        {
            return null;
        }

        return bm;
    }

    public synchronized void requestBitmap(LoadCallback callback)
    {
        Bitmap bm = getCachedBitmap(callback.getKey());

        if(bm != null)
        {
            // On a hit, onLoaded runs synchronously and nothing is queued.
            callback.onLoaded(bm);
            return;
        }
        else
        {
            callback.showPlaceholder();

            requests.add(callback);

            executor.execute(new LoadRunnable());
        }
    }

    public synchronized void cancelRequest(LoadCallback callback)
    {
        // Has no effect once the worker has already polled the callback.
        requests.remove(callback);
    }

    /**
     * Static and synchronized, so ids are shared by all loaders and safely updated from the worker
     * thread.
     */
    private static Set<Integer> loadingIds = Collections.synchronizedSet(new HashSet<Integer>());

    private ConcurrentLinkedQueue<LoadCallback> requests = null;

    private LruCache<String, Bitmap> bitmapCache = null;

    private ExecutorService executor = null;
}
