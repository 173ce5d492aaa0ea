package com.sollario.mustachetest.component.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

public class UpdatedStaticUtils {

    /**
     * A w×h bitmap filled with the system colour resource colorRes (as android.R.color.black).
     */
    public static Bitmap createSolidColorImage(int width, int height, int colorRes) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Resources.getSystem().getColor(colorRes, null));
        return bitmap;
    }

    /**
     * Writes the bitmap to dirPath/fileName as a JPEG, replacing any earlier file.
     */
    public static void saveImage(String dirPath, String fileName, Bitmap bitmap) {
        try {
            final FileOutputStream out = new FileOutputStream(new File(dirPath, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The colour with each RGB channel inverted and the alpha kept: white gives black, and a dark
     * blue gives a light yellow.
     */
    public static int getInvertedColour(int colour) {
        return Color.argb(Color.alpha(colour), 255 - Color.red(colour), 255 - Color.green(colour), 255 - Color.blue(colour));
    }
}
