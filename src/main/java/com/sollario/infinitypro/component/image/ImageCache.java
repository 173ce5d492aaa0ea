package com.sollario.infinitypro.component.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Memory cache of decoded images, keyed by the image's URL or path. Mutable bitmaps pushed out of
 * the cache are kept softly so a later decode can reuse their memory (inBitmap), unless their key is
 * in mIgnoredRecycler.
 */
public class ImageCache {

    /**
     * Keys whose bitmaps must not be reused for other images. Also the lock for its own use.
     */
    public final Set<String> mIgnoredRecycler = Collections.synchronizedSet(new HashSet<String>());
    protected final Set<SoftReference<Bitmap>> mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    protected final LruCache<String, BitmapDrawable> mMemoryCache;

    public ImageCache() {
        // An eighth of the heap, counted in kilobytes.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                final Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                final Bitmap bitmap = oldValue.getBitmap();
                if (bitmap != null && bitmap.isMutable() && !mIgnoredRecycler.contains(key)) {
                    mReusableBitmaps.add(new SoftReference<>(bitmap));
                }
            }
        };
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null && drawable.getBitmap() != null) {
            mMemoryCache.put(key, drawable);
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /**
     * A kept bitmap large enough to decode the image described by options into, removed from the
     * set; null if there is none.
     */
    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        synchronized (mReusableBitmaps) {
            final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
            while (iterator.hasNext()) {
                final Bitmap item = iterator.next().get();
                if (item != null && item.isMutable()) {
                    if (canUseForInBitmap(item, options)) {
                        iterator.remove();
                        return item;
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return null;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options options) {
        final int sampleSize = Math.max(1, options.inSampleSize);
        final int width = options.outWidth / sampleSize;
        final int height = options.outHeight / sampleSize;
        final Bitmap.Config config = candidate.getConfig() == null ? Bitmap.Config.ARGB_8888 : candidate.getConfig();
        final int bytesPerPixel = config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444 ? 2 : (config == Bitmap.Config.ALPHA_8 ? 1 : 4);
        return width * height * bytesPerPixel <= candidate.getAllocationByteCount();
    }
}
