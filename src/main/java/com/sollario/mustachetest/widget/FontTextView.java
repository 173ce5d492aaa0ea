/*
 * Gives each text view the application's shared typeface as it is built, from all three
 * constructors, so views built in code and views built from XML look the same.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * A TextView in the app's font (the style handler's typeface), when the app has one.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyAppFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAppFont();
    }

    private void applyAppFont() {
        final InfinityProApplication application = InfinityProApplication.getInstance();
        // The font is skipped in the layout editor, and whenever the application, its style
        // handler or its typeface is missing, so the view keeps its default font.
        if (!isInEditMode() && application != null && application.mStyleHandler != null && application.mStyleHandler.mAppTypeface != null) {
            // Keeps the style that is already set, such as bold from XML attributes; a view that
            // has no typeface yet gets NORMAL.
            setTypeface(application.mStyleHandler.mAppTypeface, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
