package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners.Listener_ImageLoader;
import com.sollario.infinitypro.component.concurrent.BitmapWorkerTask;
import com.sollario.infinitypro.component.image.ImageCache;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads images into views. Remote images (http/https) are downloaded with Volley into mLocalCache,
 * a disk cache keyed by URL; local files, assets and data URIs are read directly. Decoding (and
 * decryption with the given key) runs in a BitmapWorkerTask; decoded images are kept in
 * mImageCache. Each load tags the view with its key (the URL or path), and only the view's latest
 * load may set its image.
 */
public class ImageHandler {

    private static ImageHandler instance;

    protected final Context mContext;
    public final ImageCache mImageCache;
    public final LocalCache mLocalCache;
    protected final RequestQueue mRequestQueue;
    /**
     * The placeholder image file (in the cache directory), shown while loads that ask for it run.
     */
    public String mPlaceHolderPath;
    protected Bitmap mPlaceHolderBitmap;
    protected final HashMap<String, ArrayList<Listener_ImageLoader>> mListeners = new HashMap<>();

    /**
     * The handler of the running application (a new application gets a new handler).
     */
    public static synchronized ImageHandler getInstance(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.mContext != appContext) {
            if (instance != null) {
                instance.mRequestQueue.stop();
            }
            instance = new ImageHandler(appContext);
        }
        return instance;
    }

    public static ImageHandler getInstance() {
        return getInstance(InfinityProApplication.getInstance());
    }

    protected ImageHandler(Context context) {
        mContext = context;
        BitmapWorkerTask.mResources = context.getResources();
        mImageCache = new ImageCache();
        mLocalCache = new LocalCache(new File(context.getCacheDir(), "images"), 20 * 1024 * 1024);
        mLocalCache.initialize();
        // EncryptionUtils' fixed image hosts are reached through the host settings, as the reader's queue does.
        mRequestQueue = new RequestQueue(mLocalCache, new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return RequestQueueSingleton.getInstance().rewriteUrl(originalUrl);
            }
        })));
        mRequestQueue.start();
        createPlaceHolder();
    }

    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, false, null, null);
    }

    public void loadImage(ImageView imageView, String url, boolean showPlaceHolder, byte[] decryptionKey) {
        loadImage(imageView, url, showPlaceHolder, null, decryptionKey);
    }

    /**
     * Loads url into imageView; the listener hears complete(url) or failed(url).
     *
     * @param showPlaceHolder show the placeholder image while loading
     * @param decryptionKey   AES key of an encrypted image, or null
     */
    public void loadImage(ImageView imageView, String url, boolean showPlaceHolder, Listener_ImageLoader listener, byte[] decryptionKey) {
        if (listener != null) {
            synchronized (mListeners) {
                ArrayList<Listener_ImageLoader> listeners = mListeners.get(url);
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    mListeners.put(url, listeners);
                }
                listeners.add(listener);
            }
        }
        if (imageView == null || TextUtils.isEmpty(url)) {
            notifyListeners(url, false);
            return;
        }
        load(imageView, url, showPlaceHolder, decryptionKey);
    }

    /**
     * Loads the saved copy at localPath if that file exists, otherwise url.
     */
    public void loadImage(ImageView imageView, String url, String localPath, byte[] decryptionKey) {
        if (imageView == null) {
            return;
        }
        if (!TextUtils.isEmpty(localPath) && new File(localPath.replace("file://", "")).exists()) {
            load(imageView, localPath, false, decryptionKey);
        } else if (!TextUtils.isEmpty(url)) {
            load(imageView, url, false, decryptionKey);
        }
    }

    /**
     * Loads a local file (a path or a file:// URL).
     */
    public void loadBitmap(String path, ImageView imageView) {
        loadBitmap(path, imageView, null);
    }

    public void loadBitmap(String path, ImageView imageView, byte[] decryptionKey) {
        if (imageView != null && !TextUtils.isEmpty(path)) {
            load(imageView, path, false, decryptionKey);
        }
    }

    /**
     * Downloads a remote image into the disk cache without showing it.
     */
    public void makeImageRequest(String url) {
        if (isRemote(url) && mImageCache.getBitmapFromMemCache(url) == null && !mLocalCache.hasEntry(url)) {
            mRequestQueue.add(new ImageBytesRequest(url, null, null));
        }
    }

    /**
     * Stops the view's running load, so it cannot set the view's image any more.
     */
    public void cancelLoading(ImageView imageView) {
        final BitmapWorkerTask task = getTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Tells the listeners waiting for key how its load ended; each listener hears once.
     */
    public void notifyListeners(String key, boolean success) {
        final ArrayList<Listener_ImageLoader> listeners;
        synchronized (mListeners) {
            listeners = mListeners.remove(key);
        }
        if (listeners != null) {
            for (Listener_ImageLoader listener : listeners) {
                try {
                    if (success) {
                        listener.complete(key);
                    } else {
                        listener.failed(key);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void addBitmapToMemoryCache(String key, BitmapDrawable bitmapDrawable) {
        mImageCache.addBitmapToCache(key, bitmapDrawable);
    }

    /**
     * Tags the view with key and shows the image: from memory at once, otherwise through a
     * BitmapWorkerTask, which for a remote image not yet on disk starts once Volley has fetched it.
     */
    protected void load(final ImageView imageView, final String key, boolean showPlaceHolder, byte[] decryptionKey) {
        cancelLoading(imageView);
        imageView.setTag(key);

        final BitmapDrawable cached = mImageCache.getBitmapFromMemCache(key);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            notifyListeners(key, true);
            return;
        }

        final BitmapWorkerTask task = new BitmapWorkerTask(imageView, mContext);
        task.mImageHandler = this;
        task.mDecryptionKey = decryptionKey;
        task.mImageWidth = imageView.getWidth();
        task.mImageHeight = imageView.getHeight();
        imageView.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(mContext.getResources(), showPlaceHolder ? mPlaceHolderBitmap : null, task));

        if (isRemote(key) && !mLocalCache.hasEntry(key)) {
            mRequestQueue.add(new ImageBytesRequest(key, new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    if (!task.isCancelled()) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!task.isCancelled()) {
                        notifyListeners(key, false);
                    }
                }
            }));
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
        }
    }

    protected static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private static BitmapWorkerTask getTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapWorkerTask.AsyncDrawable) {
                return ((BitmapWorkerTask.AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Draws the placeholder drawable into a file in the cache directory once, and keeps the bitmap.
     */
    private void createPlaceHolder() {
        try {
            final File file = new File(mContext.getCacheDir(), "imagePlaceHolder.png");
            mPlaceHolderPath = file.getAbsolutePath();
            if (file.exists()) {
                mPlaceHolderBitmap = BitmapFactory.decodeFile(mPlaceHolderPath);
            }
            if (mPlaceHolderBitmap == null) {
                final Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.placeholder);
                final int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100;
                final int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
                final FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                mPlaceHolderBitmap = bitmap;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Volley's disk cache, keyed by URL, with a presence test.
     */
    public static class LocalCache extends DiskBasedCache {
        public LocalCache(File rootDirectory, int maxCacheSizeInBytes) {
            super(rootDirectory, maxCacheSizeInBytes);
        }

        public boolean hasEntry(String key) {
            return get(key) != null;
        }
    }

    /**
     * Fetches an image's bytes; Volley stores the response in the cache under the URL.
     */
    private static class ImageBytesRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> mListener;

        ImageBytesRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            mListener = listener;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            if (mListener != null) {
                mListener.onResponse(response);
            }
        }
    }
}
