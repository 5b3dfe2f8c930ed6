package com.elderix.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * View and bitmap helpers of the ad cards: background image loading with a small memory cache,
 * visibility and child helpers, press feedback and text styling.
 */
public class ImageLoader2 {
    private static final ExecutorService loader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader2");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Decodes the image at path (a file path, a file: URL or an http(s) URL) off the main thread
     * and sets it on view through handler. Bitmaps are cached under cacheKey; forceReload skips
     * the cache. The view's tag remembers the key, so a view reused for another image meanwhile
     * is not overwritten.
     */
    public static void loadImage(Context context, final Handler handler, final String path, final ImageView view, final String cacheKey, boolean forceReload) {
        if (view == null || path == null || handler == null) {
            return;
        }
        view.setTag(cacheKey);
        Bitmap cached = forceReload || cacheKey == null ? null : cache.get(cacheKey);
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }

        loader.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = decode(path);
                if (bitmap == null) {
                    return;
                }
                if (cacheKey != null) {
                    cache.put(cacheKey, bitmap);
                }
                handler.post(new Runnable() {
                    public void run() {
                        Object tag = view.getTag();
                        if (cacheKey == null || cacheKey.equals(tag)) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) {
        InputStream in = null;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                in = new URL(path).openStream();
                return BitmapFactory.decodeStream(in);
            }
            String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
            return BitmapFactory.decodeFile(file);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
                ;
            }
        }
    }

    /**
     * True when at least percent % of the view's area is on screen.
     */
    public static boolean isViewable(View view, int percent) {
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return false;
        }
        long shown = (long) visible.width() * visible.height();
        long total = (long) view.getWidth() * view.getHeight();
        return shown * 100 >= total * percent;
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Adds the views in order, skipping null ones.
     */
    public static void addViews(ViewGroup parent, View... views) {
        for (View view : views) {
            if (view != null) {
                parent.addView(view);
            }
        }
    }

    /**
     * The bitmap of the view's background, or null when it is not a bitmap.
     */
    public static Bitmap extractBitmap(View view) {
        if (view != null && view.getBackground() instanceof BitmapDrawable) {
            return ((BitmapDrawable) view.getBackground()).getBitmap();
        }
        return null;
    }

    public static Bitmap getBackgroundBitmap(View view) {
        return extractBitmap(view);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycle(Bitmap bitmap) {
        recycleBitmap(bitmap);
    }

    /**
     * Shows pressed as the background while the view is touched and normal otherwise. The touch
     * is not consumed, so click listeners still fire.
     */
    public static View.OnTouchListener createPressListener(final Drawable pressed, final Drawable normal) {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundDrawable(pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundDrawable(normal);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    public static View.OnTouchListener createPressedTouchListener(Drawable pressed, Drawable normal) {
        return createPressListener(pressed, normal);
    }

    /**
     * Sets id, text, size in pixels, color and style. maxLines 0 leaves the line count free.
     */
    public static void applyTextStyle(TextView view, int id, String text, float textSizePx, int color, boolean bold, boolean singleLine, int maxLines) {
        view.setId(id);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        view.setTextColor(color);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        view.setSingleLine(singleLine);
        if (maxLines > 0) {
            view.setMaxLines(maxLines);
        }
    }
}
