package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;

/**
 * Applies the app's colours and fonts to views. The colours here are the app defaults (colour
 * resources); a subclass takes them from the loaded config instead.
 */
public class StyleHandler {

    protected InfinityProApplication mApplication;

    /**
     * The app font, and the font for body texts (null: the system font).
     */
    public Typeface mAppTypeface;
    public Typeface mBodyTypeface;

    public StyleHandler(InfinityProApplication application) {
        mApplication = application;
    }

    /**
     * The brand colour of buttons, icons and progress.
     */
    public int getTintColour() {
        return ContextCompat.getColor(mApplication, R.color.screens_tint);
    }

    /**
     * The tint colour inverted, used for the pressed state of tinted views.
     */
    public int getInvertedTintColour() {
        return UpdatedStaticUtils.getInvertedColour(getTintColour());
    }

    public int getHeaderBackgroundColour() {
        return getTintColour();
    }

    public int getAppBackgroundColour() {
        return ContextCompat.getColor(mApplication, R.color.screens_appBackground);
    }

    /**
     * The colour of headlines and titles.
     */
    public int getAppFontColour() {
        return ContextCompat.getColor(mApplication, R.color.screens_appFont);
    }

    /**
     * The colour of body texts (descriptions, dates).
     */
    public int getAppBodyColour() {
        return ContextCompat.getColor(mApplication, R.color.screens_appBody);
    }

    public void applyHeadlineColour(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getAppFontColour());
        }
    }

    public void applyBodyColour(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getAppBodyColour());
        }
    }

    public void applyBackground(View view, boolean transparent, boolean usesWhite) {
        applyBackground(view, transparent, usesWhite, false);
    }

    /**
     * Gives the view the app background colour (white when usesWhite, none when transparent). A
     * pressable view shows the tint colour while pressed.
     */
    public void applyBackground(View view, boolean transparent, boolean usesWhite, boolean pressable) {
        if (view == null) {
            return;
        }
        final int colour = transparent ? Color.TRANSPARENT : (usesWhite ? Color.WHITE : getAppBackgroundColour());
        if (pressable) {
            view.setBackgroundDrawable(createSelector(colour, getTintColour()));
        } else {
            view.setBackgroundColor(colour);
        }
    }

    public void applyBackgroundSelected(View view, boolean plain) {
        applyBackgroundSelected(view, getAppBackgroundColour(), plain);
    }

    /**
     * Gives the view the colour as background. Unless plain, the view shows the tint colour while
     * pressed, selected or activated.
     */
    public void applyBackgroundSelected(View view, int colour, boolean plain) {
        if (view == null) {
            return;
        }
        if (plain) {
            view.setBackgroundColor(colour);
        } else {
            view.setBackgroundDrawable(createSelector(colour, getTintColour()));
        }
    }

    protected StateListDrawable createSelector(int normal, int selected) {
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selected));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selected));
        drawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(selected));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }

    public ColorStateList selectorText(int normal, int pressed, int selected) {
        return selectorText(normal, pressed, selected, selected);
    }

    /**
     * Text colours for the normal, pressed, selected and activated states.
     */
    public ColorStateList selectorText(int normal, int pressed, int selected, int activated) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}},
                new int[]{pressed, selected, activated, normal});
    }

    /**
     * A horizontal progress drawable: a light track with the progress in the given colour.
     */
    public Drawable createDrawable(Context context, int colour) {
        final Drawable[] layers = new Drawable[]{
                new ColorDrawable(Color.LTGRAY),
                new ClipDrawable(new ColorDrawable(colour), Gravity.START, ClipDrawable.HORIZONTAL)};
        final LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * Colours a download progress ring with the tint colour, whatever its progress.
     */
    public void setProgressColor(CircularProgressBar progressBar, int progress) {
        if (progressBar != null) {
            progressBar.setProgressColor(getTintColour());
        }
    }
}
