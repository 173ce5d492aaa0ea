package com.sollario.mustachetest.component.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.component.helper.StyleHandler;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;

import java.util.Map;

/**
 * The app's style handler. Colours come from the loaded config's colour scheme: the "Header"
 * entry gives the tint and header colour, the "App" entry the screen background. In night mode
 * screens are black with light text. Until the config is loaded the defaults of StyleHandler apply.
 */
public class MixedStyleHandler extends StyleHandler {

    protected MustacheApplication mMustacheApplication;

    public MixedStyleHandler(MustacheApplication application) {
        super(application);
        mMustacheApplication = application;
    }

    /**
     * The background colour of the colour scheme entry named key (any case), or -1 if unset.
     */
    protected int getSchemeColour(String key) {
        try {
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mColourScheme != null) {
                for (Map.Entry<String, AppConfig_ColourScheme> entry : mMustacheApplication.mAppConfigRoot.mColourScheme.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(key) && entry.getValue() != null) {
                        return entry.getValue().mBackgroundColour;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getTintColour() {
        final int colour = getSchemeColour("Header");
        return colour != -1 ? colour : super.getTintColour();
    }

    @Override
    public int getAppBackgroundColour() {
        if (mMustacheApplication.mIsNightMode) {
            return Color.BLACK;
        }
        final int colour = getSchemeColour("App");
        return colour != -1 ? colour : super.getAppBackgroundColour();
    }

    @Override
    public int getAppFontColour() {
        return mMustacheApplication.mIsNightMode ? Color.WHITE : super.getAppFontColour();
    }

    @Override
    public int getAppBodyColour() {
        return mMustacheApplication.mIsNightMode ? Color.LTGRAY : super.getAppBodyColour();
    }

    /**
     * The edition's Read button: filled with the tint colour, light text and icon.
     */
    public void modifyButtonStyleToRead(View button) {
        modifyButtonStyleToGeneric(button, getTintColour(), Color.WHITE);
    }

    /**
     * The edition's Download button: tint-coloured outline and text on no fill.
     */
    public void modifyButtonStyleToDownload(View button) {
        if (button == null) {
            return;
        }
        final GradientDrawable background = createRoundedBackground(Color.TRANSPARENT);
        background.setStroke(Math.max(1, (int) button.getResources().getDisplayMetrics().density), getTintColour());
        button.setBackgroundDrawable(background);
        applyContentColour(button, getTintColour());
    }

    /**
     * The archive bar and archive download buttons: filled with the header colour.
     */
    public void modifyArchiveBtnStyle(View button) {
        final int colour = getHeaderBackgroundColour();
        modifyButtonStyleToGeneric(button, colour, getInvertedContrast(colour));
    }

    /**
     * Fills the button with the tint colour and gives its text (and icons) textColour, or a
     * colour that reads on the tint when textColour is -1.
     */
    public void modifyButtonStyleToGeneric(View button, int tintColour, int textColour) {
        if (button == null) {
            return;
        }
        button.setBackgroundDrawable(createRoundedBackground(tintColour));
        applyContentColour(button, textColour != -1 ? textColour : getInvertedContrast(tintColour));
    }

    protected GradientDrawable createRoundedBackground(int colour) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colour);
        drawable.setCornerRadius(4 * mApplication.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * Black or white, whichever reads better on the colour.
     */
    protected int getInvertedContrast(int colour) {
        final double luminance = 0.299 * Color.red(colour) + 0.587 * Color.green(colour) + 0.114 * Color.blue(colour);
        return luminance > 160 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Colours the text of the view, or of every text and icon inside it.
     */
    protected void applyContentColour(View view, int colour) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(colour);
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ((ImageView) view).getDrawable().mutate().setColorFilter(colour, android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyContentColour(group.getChildAt(i), colour);
            }
        }
    }
}
