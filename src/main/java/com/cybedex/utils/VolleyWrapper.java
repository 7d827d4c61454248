package com.cybedex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * Loads the mylets' icons through one Volley queue, keeping the decoded ones in memory.
 */
public class VolleyWrapper {
    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;

    private VolleyWrapper() {
        // This is a utility class
    }

    /**
     * Must run before getImage, which uses the loader built here.
     */
    public static void init(Context context) {
        // Built by hand rather than with Volley.newRequestQueue, whose fallback for old Android
        // versions needs android.net.http.AndroidHttpClient, which newer ones no longer have.
        sRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // The queue's dispatch threads start here. Requests added before this call would wait.
        sRequestQueue.start();
        // An eighth of the heap, counted in kilobytes.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // Worked example: a 256 MB heap gives 262144 KB / 8 = 32768 KB of bitmaps.
        sImageLoader = new ImageLoader(sRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counted in kilobytes, like cacheSize. Past that size, the least recently
                    // used bitmaps are evicted.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                // ImageLoader passes its cache key, built from the url and the requested size,
                // under this name.
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * Sets the image at the url on the view once loaded; the view keeps what it shows until then
     * and on an error. Must be called on the main thread.
     */
    public static ImageLoader.ImageContainer getImage(String url, ImageView imageView) {
        // Keep the returned container to cancel the request, e.g. when a list row's view is
        // reused.
        return sImageLoader.get(url, ImageLoader.getImageListener(imageView, 0, 0));
    }
}
