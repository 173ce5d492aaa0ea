package com.sollario.infinitypro.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * Base of the app's RecyclerView adapters: keeps the application, the app typeface and a blank
 * image, and binds text and images the same way for every list.
 */
public abstract class Adapter_Basic extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public InfinityProApplication application;
    public Typeface mTypeface;
    protected Drawable mBlankImage;

    public Adapter_Basic(InfinityProApplication _application) {
        application = _application;
        mBlankImage = new ColorDrawable(Color.TRANSPARENT);
        try {
            mTypeface = application.mStyleHandler.mAppTypeface;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    protected void loadText(TextView textView, String text) {
        loadText(textView, text, null, false);
    }

    /**
     * Shows the text in the given typeface (when not null), read as HTML when isHtml is set; hides
     * the view when there is no text.
     */
    protected void loadText(TextView textView, String text, Typeface typeface, boolean isHtml) {
        try {
            if (textView != null) {
                if (TextUtils.isEmpty(text)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                } else {
                    if (typeface != null) {
                        textView.setTypeface(typeface);
                    }
                    textView.setText(isHtml ? Html.fromHtml(text) : text);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the image at the url into the view through the image handler, or shows the blank
     * image when there is no url.
     */
    protected void loadImage(ImageView imageView, String url) {
        try {
            if (imageView != null) {
                if (TextUtils.isEmpty(url)) {
                    imageView.setImageDrawable(mBlankImage);
                } else {
                    InfinityProApplication.mImageHandler.loadImage(imageView, url, false, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
