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
     * Writes the bitmap to dirPath/fileName as a JPEG (PNG when the name ends in .png), replacing
     * any earlier file. Returns false if it could not be written.
     */
    public static boolean saveImage(String dirPath, String fileName, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            final File dir = new File(dirPath);
            dir.mkdirs();
            out = new FileOutputStream(new File(dir, fileName));
            final Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 100, out);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The colour with each RGB channel inverted and the alpha kept: white gives black, and a dark
     * blue gives a light yellow.
     */
    public static int getInvertedColour(int colour) {
        return Color.argb(Color.alpha(colour), 255 - Color.red(colour), 255 - Color.green(colour), 255 - Color.blue(colour));
    }
}
