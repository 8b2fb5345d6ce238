/*
 * Keeps a lazily created, process-wide cache of bitmaps keyed by URL, together with one Volley
 * ImageLoader built on it. Both are created on first use under the class lock. Sizes are counted
 * in kilobytes on both sides, so the limit and sizeOf must keep using the same unit.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obsalio.bbclearningenglish.manager.RequestQueueHolder;

/**
 * The app's in-memory bitmap cache, keyed by image URL and sized to an eighth of the heap, and
 * the shared Volley image loader that uses it.
 */
public final class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static BitmapCache cache;
    private static ImageLoader imageLoader;

    private BitmapCache(int maxKilobytes) {
        super(maxKilobytes);
    }

    public static synchronized BitmapCache getCache(Context context) {
        if (cache == null) {
            // maxMemory is in bytes. A 256 MB heap gives 262144 KB, and an eighth of that is a
            // 32768 KB limit.
            cache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return cache;
    }

    /**
     * The shared image loader, on the shared request queue (made here when nothing made it yet).
     */
    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            // The shared request queue is created here only when no other code has made it yet,
            // and it uses the application context.
            if (RequestQueueHolder.requestQueue == null) {
                RequestQueueHolder.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            imageLoader = new ImageLoader(RequestQueueHolder.requestQueue, getCache(context));
        }
        return imageLoader;
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // Must use kilobytes to match the limit; counting bytes would make the cache hold 1024
        // times fewer images.
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
