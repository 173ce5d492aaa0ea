package com.sollario.readersdk.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sollario.readersdk.components.Listeners;

/**
 * A NetworkImageView that can hand its downloaded bitmap to a ResponseObserver (which then shows
 * it, for example with setLocalImageBitmap and a fade) and can show a bitmap read from disk.
 */
public class VolleyImageView extends NetworkImageView {

    private Listeners.ResponseObserver mObserver;
    private ImageLoader.ImageContainer mContainer;
    private Bitmap mLocalBitmap;

    public VolleyImageView(Context context) {
        super(context);
    }

    public VolleyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolleyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setResponseObserver(Listeners.ResponseObserver observer) {
        mObserver = observer;
    }

    /** Shows a bitmap that did not come from the URL (a cached file, or an observer's result). */
    public void setLocalImageBitmap(Bitmap bitmap) {
        mLocalBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    /**
     * Without an observer this is NetworkImageView's own loading. With one, the view shows the
     * default image while loading and the observer gets the bitmap or the error.
     */
    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mLocalBitmap = null;
        if (mContainer != null) {
            mContainer.cancelRequest();
            mContainer = null;
        }
        if (TextUtils.isEmpty(url) || mObserver == null || imageLoader == null) {
            super.setImageUrl(url, imageLoader);
            return;
        }
        super.setImageUrl(null, imageLoader);
        final Listeners.ResponseObserver observer = mObserver;
        mContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    observer.onSuccess(VolleyImageView.this, response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                observer.onError(VolleyImageView.this, error);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // NetworkImageView's layout pass would put the default image over a local bitmap.
        if (mLocalBitmap == null && mContainer == null) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
