/*
 * Builds one Volley request queue and one image loader on first use and shares them. Each request
 * on the queue goes through rewriteUrl, which swaps the EncryptionUtils image hosts for the hosts
 * taken from string resources. Decoded bitmaps are kept in a memory cache of about 4 MB, keyed by
 * URL.
 */
package com.sollario.readersdk.components.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

/**
 * The reader's shared Volley queue and image loader. Requests for the image hosts named in
 * EncryptionUtils go to the hosts set in R.string.urls_imagesHost and
 * R.string.urls_secureImagesHost.
 */
public class RequestQueueSingleton {

    private static RequestQueueSingleton sInstance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;
    private final String mImagesHost;
    private final String mSecureImagesHost;

    /**
     * Synchronized so that concurrent first calls create only one instance. The instance is built
     * from ReaderManager's context, which must be set before the first call.
     */
    public static synchronized RequestQueueSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new RequestQueueSingleton(ReaderManager.getContext());
        }
        return sInstance;
    }

    private RequestQueueSingleton(Context context) {
        mImagesHost = context.getString(R.string.urls_imagesHost);
        mSecureImagesHost = context.getString(R.string.urls_secureImagesHost);
        // HurlStack passes each request URL through this rewriter before it connects.
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return RequestQueueSingleton.this.rewriteUrl(originalUrl);
            }
        }));
        // The limit is in bytes, because sizeOf returns each bitmap's byte count: 4 * 1024 * 1024
        // = 4194304 bytes, which is about four 512x512 ARGB_8888 bitmaps at 1 MB each.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /** The URL with an EncryptionUtils image host replaced by the configured one. */
    public String rewriteUrl(String url) {
        if (url == null) {
            return null;
        }
        // Only URLs that begin with exactly this scheme and host are rewritten, since matching is
        // done by string prefix.
        String imagesHost = hostOf(EncryptionUtils.GET_IMAGE_BASE_URL);
        String secureImagesHost = hostOf(EncryptionUtils.GET_ENCRYPTED_IMAGE_BASE_URL);
        if (url.startsWith(imagesHost)) {
            return mImagesHost + url.substring(imagesHost.length());
        }
        if (url.startsWith(secureImagesHost)) {
            return mSecureImagesHost + url.substring(secureImagesHost.length());
        }
        return url;
    }

    /** "https://host/" of a URL. */
    private static String hostOf(String url) {
        return url.substring(0, url.indexOf('/', url.indexOf("//") + 2) + 1);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
