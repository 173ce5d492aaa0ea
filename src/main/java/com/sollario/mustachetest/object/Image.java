/*
 * Holds one picture's path, title and caption, and writes them to a Parcel and reads them back, so
 * an Image can travel inside a Bundle or an Intent.
 */
package com.sollario.mustachetest.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture to show: its URL and its title and caption.
 */
public class Image implements Parcelable {
    public String mImagePath;
    public String mTitle;
    public String mCaption;

    public Image(String imagePath, String title, String caption) {
        mImagePath = imagePath;
        mTitle = title;
        mCaption = caption;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other swaps the fields.
     */
    protected Image(Parcel in) {
        mImagePath = in.readString();
        mTitle = in.readString();
        mCaption = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImagePath);
        dest.writeString(mTitle);
        dest.writeString(mCaption);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
