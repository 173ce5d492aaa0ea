/*
 * Loads an image in the background for an ImageView from a source string: an entry in the
 * ImageHandler's local cache, a "data:image" base64 string, an Android asset, or a file path. When
 * mDecryptionKey is set, the bytes are AES-decrypted unless they already form a valid image.
 * Decoding runs in two passes: bounds only first, then a full decode downsampled to mImageWidth
 * and mImageHeight. The result goes into the handler's memory cache, and onPostExecute sets it on
 * the view with a fade, but only if the view still shows this task's AsyncDrawable and its tag
 * equals the source. The caller must set mImageHandler and the static mResources before execute();
 * listeners are then told whether the load worked.
 */
package com.sollario.infinitypro.component.concurrent;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.infinitypro.component.image.ImageCache;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {

    public static final String TAG = BitmapWorkerTask.class.getSimpleName();
    /**
     * Static, so one Resources object is shared by every task; bitmapLoaded wraps each decoded
     * bitmap with it.
     */
    public static Resources mResources;
    /**
     * Must be set before execute(): doInBackground uses its local cache without a null check, and
     * an exception there is caught and ends the task with null.
     */
    public ImageHandler mImageHandler;
    protected Context mContext;
    /**
     * With either dimension left at 0, the image is decoded at full size.
     */
    public int mImageWidth = 0;
    public int mImageHeight = 0;
    private final IvParameterSpec ivParameterSpec;
    /**
     * Bytes found in the first pass (from the cache, base64 or a decrypted file); the second pass
     * decodes from them instead of reading the source again.
     */
    protected byte[] byteArray;

    public byte[] mDecryptionKey;
    /**
     * The source string; onPostExecute compares it with the view's tag and passes it to the
     * listeners.
     */
    public String data;
    public Cache.Entry cachedEntry;

    /**
     * Weak reference, so a pending task does not keep the view alive; if the view has been
     * collected, no work is done.
     */
    private final WeakReference<ImageView> imageViewReference;

    public BitmapWorkerTask(ImageView imageView, Context context) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        mContext = context;
        // Built once per task; every attemptDecryption call by this task uses this same IV.
        ivParameterSpec = new IvParameterSpec(EncryptionUtils.hexStringToByteArray("00000000000000000000000000000000"));
    }

    @Override
    protected BitmapDrawable doInBackground(String... params) {
        try {
            Bitmap bitmap = null;
            // A collected view skips all loading and returns null, which onPostExecute reports as
            // a failure.
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                data = params[0];
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass: only outWidth and outHeight are filled, which calculateInSampleSize
                // needs.
                options.inJustDecodeBounds = true;

                // The cache is checked before anything else, so a cached entry wins over every
                // other kind of source.
                if (mImageHandler.mLocalCache.hasEntry(data)) {
                    cachedEntry = mImageHandler.mLocalCache.get(data);
                }
                if (cachedEntry != null) {
                    // First check if this stream has already been decoded

                    if (this.mDecryptionKey != null) {
                        // Returns the input unchanged if it is already an image, or null if
                        // decryption throws; a null result skips the bounds decode.
                        byteArray = attemptDecryption(mDecryptionKey, cachedEntry.data);
                    } else {
                        byteArray = cachedEntry.data;
                    }
                    if (byteArray != null) {
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    }
                } else if (data.startsWith("data:image")) { // base64 encoded string data
                    // For "data:image/png;base64,AAAA" the part after the first comma, "AAAA", is
                    // the payload; without a comma byteArray stays null.
                    String[] splitInput = data.split(",");
                    if (splitInput.length > 1) {
                        byteArray = Base64.decode(splitInput[1], Base64.DEFAULT);
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    }
                } else if (data.startsWith("file:///android_asset") || data.startsWith("/android_asset/")) {
                    AssetManager assetManager = mContext.getAssets();
                    InputStream istr = null;
                    String fileToLoad = data.replace("file:///android_asset/", "").replace("/android_asset/", "");
                    try {
                        istr = assetManager.open(fileToLoad);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Unable to open asset [" + fileToLoad + "]");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    BitmapFactory.decodeStream(istr, null, options);
                    if (istr != null) {
                        istr.close();
                    }
                } else if (data.startsWith("file://") || data.startsWith("/")) {
                    File file = new File(data.replace("file://", ""));
                    if (file != null && file.exists()) {
                        byte[] bytes = EncryptionUtils.fileToByteArray(file);
                        if (this.mDecryptionKey != null) {
                            byteArray = attemptDecryption(mDecryptionKey, bytes);
                            if (byteArray != null) {
                                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                            }
                        } else {
                            BitmapFactory.decodeFile(file.getPath(), options);
                        }
                    } else {
                        // A missing file ends the task with null, so listeners get a failure.
                        return null;
                    }

                }

                // Second pass: a real decode; inSampleSize keeps its default of 1 unless both
                // sizes are set.
                options.inJustDecodeBounds = false;
                // A view that has its size is given an image downsampled from the bounds decoded above.
                if (mImageWidth > 0 && mImageHeight > 0) {
                    options.inSampleSize = calculateInSampleSize(options, mImageWidth, mImageHeight);
                }
                synchronized (mImageHandler.mImageCache.mIgnoredRecycler) {
                    if (!mImageHandler.mImageCache.mIgnoredRecycler.contains(data)) {
                    }
                }

                try {
                    // Order of choice: bytes from the first pass, then the asset, then the raw
                    // path.
                    if (byteArray != null) {
                        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    } else if (data.startsWith("file:///android_asset") || data.startsWith("/android_asset/")) {
                        AssetManager assetManager = mContext.getAssets();
                        InputStream istr = null;
                        String fileToLoad = data.replace("file:///android_asset/", "").replace("/android_asset/", "");
                        try {
                            istr = assetManager.open(fileToLoad);
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, "Unable to open asset [" + fileToLoad + "]");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        bitmap = BitmapFactory.decodeStream(istr, null, options);
                        if (istr != null) {
                            istr.close();
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(data.replace("file://", ""), options);
                    }

                    if (bitmap != null) {
                        return bitmapLoaded(bitmap, data);
                    } else {
                        // If the decode produced nothing while a key was set, the file is decoded
                        // again as plain bytes; bitmapLoaded returns null if that fails as well.
                        if (mDecryptionKey != null) {
                            File file = new File(data.replace("file://", ""));
                            if (file != null && file.exists()) {
                                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                                return bitmapLoaded(bitmap, data);
                            }
                        }
                    }
                } catch(OutOfMemoryError oomEx){
                    oomEx.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(BitmapDrawable bmd) {
        try {
            // A cancelled task is treated as a failure, so its listeners still get false.
            if (isCancelled()) {
                bmd = null;
            }

            if (bmd != null) {
                if (imageViewReference != null) {
                    final ImageView imageView = imageViewReference.get();


                    if (imageView != null) {
                        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                        // Binds only if the view still holds this task's AsyncDrawable and the tag
                        // still matches the source; a view rebound to another source meanwhile
                        // keeps its newer content.
                        if (this == bitmapWorkerTask && imageView != null && imageView.getTag() != null && imageView.getTag().equals(data)) {
                            int colour = getBitmapWorkerTaskColour(imageView);
                            // A colour of 0 means no tint; any other colour is applied with
                            // SRC_ATOP, which tints only the image's opaque pixels.
                            if (colour != 0) {
                                bmd.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
                            } else {
                                bmd.clearColorFilter();
                            }
                            // Fades from transparent to the image over 200 ms; the change is
                            // posted to the view's message queue.
                            final TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), bmd});
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageDrawable(td);
                                    td.startTransition(200);
                                }
                            });
                        }
                    }
                }

                // Success is reported even when the view was not updated, since the decoded
                // drawable is already in the memory cache.
                mImageHandler.notifyListeners(data, true);
            } else {
                mImageHandler.notifyListeners(data, false);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Cleared in finally, so a finished task does not keep hold of the image bytes or the
            // cache entry.
            data = null;
            cachedEntry = null;
            byteArray = null;
        }
    }

    private void isImage(byte[] byteArray) {

    }

    /**
     * Attempts to decrypt the stream with the specified Key
     *
     * @param key  The AES key to decrypt with
     * @param data The byte array to attempt to decrypt
     */
    private byte[] attemptDecryption(byte[] key, byte[] data) {
        try {
            if (key != null) {
                // Data that is already a valid image is returned as-is, so one key works for both
                // plain and encrypted sources.
                if (EncryptionUtils.isValidImage(data) == false) {
                    // If this is encrypted decrypt it
                    SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
                    data = EncryptionUtils.decryptAES(keySpec, ivParameterSpec, data);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Returns null for a null bitmap; otherwise the drawable is cached under the source string so
     * later loads of that source can hit the memory cache.
     */
    private BitmapDrawable bitmapLoaded(Bitmap bitmap, String filename){
        BitmapDrawable bitmapDrawable = null;
        if (bitmap != null) {
            try {
                bitmapDrawable = new BitmapDrawable(mResources, bitmap);
                if (mImageHandler != null) {
                    mImageHandler.addBitmapToMemoryCache(filename, bitmapDrawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmapDrawable;
    }

    /**
     * Returns the largest power of two that keeps both sampled sides larger than the request.
     * Example: a 2000x1500 image and a 400x300 request give halves of 1000x750; 1000>400 and
     * 750>300 give 2, 500>400 and 375>300 give 4, and 250 is not above 400, so it returns 4 and
     * the decode is 500x375.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Keep doubling the sample size while both halved dimensions stay
            // larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * @param options {@link BitmapFactory.Options} with out* options populated
     * @param cache   cache to look up a reusable bitmap in for inBitmap
     */
    private static void addInBitmapOptions(BitmapFactory.Options options, ImageCache cache) {
        // inBitmap only works with mutable bitmaps so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;

        if (cache != null) {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work
     * is in progress. Contains a reference to the actual worker task, so that
     * it can be stopped if a new binding is required, and makes sure that only
     * the last started worker task can bind its result.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder does not keep a finished task alive; if the task has been
         * collected, getBitmapWorkerTask returns null and no result is bound.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;
        /**
         * The first constructor sets 0, which onPostExecute reads as "clear any tint".
         */
        public final int colour;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
            this.colour = 0;
        }

        /**
         * Create an AsyncDrawable
         *
         * @param res                  Resources
         * @param bitmap               Bitmap
         * @param bitmapWorkerTask     BitmapWorkerTask
         * @param secondaryScreenColor Integer containing colour
         */
        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask, int secondaryScreenColor) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
            this.colour = secondaryScreenColor;
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns null when the view shows any other drawable, so the identity check in onPostExecute
     * fails and nothing is bound.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Returns 0 when the view's drawable is not an AsyncDrawable, which makes onPostExecute clear
     * the colour filter.
     */
    private static int getBitmapWorkerTaskColour(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.colour;
            }
        }
        return 0;
    }
}
