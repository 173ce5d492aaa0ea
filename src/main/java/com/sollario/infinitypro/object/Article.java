/*
 * Holds one news article's fields, with its gallery pictures in the nested GalleryItem. Both
 * classes can travel as a Parcelable or through Java serialization. A Parcel is read back by
 * position, not by name, so writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order. A new field must be added at the same place in both. CREATOR is what
 * Android calls to rebuild an object from a parcel.
 */
package com.sollario.infinitypro.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One news article, as the section and article feeds give it. The public field names are the
 * feed's JSON keys and the names the Mustache templates render ({{Headline}}, {{{Body}}}, ...).
 */
public class Article implements Parcelable, Serializable {

    /**
     * Serialized data is matched against this fixed number, so changing it makes earlier
     * serialized Articles fail to load.
     */
    private static final long serialVersionUID = 1L;

    public String MongoID;
    public String ExternalId;
    public String uniqueId;
    public String Section;
    public String Headline;
    public String Summary;
    public String Body;
    public String Author;
    public String Image;
    public String ImageCaption;
    public String Video;
    public String shareLink;
    public String LastUpdated;
    /**
     * Travels through a parcel as one byte, 1 or 0.
     */
    public boolean Protected;
    /**
     * A null list survives the parcel round trip as null, because writeTypedList records a null
     * marker that createTypedArrayList turns back into null.
     */
    public ArrayList<GalleryItem> galleries;

    /**
     * One picture of an article's gallery.
     */
    public static class GalleryItem implements Parcelable, Serializable {

        private static final long serialVersionUID = 1L;

        public String Image;
        public String Title;
        public String Caption;

        public GalleryItem() {
        }

        /**
         * Reads Image, Title, Caption, the same order writeToParcel writes them.
         */
        protected GalleryItem(Parcel in) {
            Image = in.readString();
            Title = in.readString();
            Caption = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Image);
            dest.writeString(Title);
            dest.writeString(Caption);
        }

        @Override
        public int describeContents() {
            // Zero because the class holds no file descriptors.
            return 0;
        }

        /**
         * Used by the Article parcel constructor to rebuild each gallery entry.
         */
        public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
            @Override
            public GalleryItem createFromParcel(Parcel in) {
                return new GalleryItem(in);
            }

            @Override
            public GalleryItem[] newArray(int size) {
                return new GalleryItem[size];
            }
        };
    }

    public Article() {
    }

    /**
     * Each read must match the write of the same position in writeToParcel; one field out of order
     * shifts every later field.
     */
    protected Article(Parcel in) {
        MongoID = in.readString();
        ExternalId = in.readString();
        uniqueId = in.readString();
        Section = in.readString();
        Headline = in.readString();
        Summary = in.readString();
        Body = in.readString();
        Author = in.readString();
        Image = in.readString();
        ImageCaption = in.readString();
        Video = in.readString();
        shareLink = in.readString();
        LastUpdated = in.readString();
        // Any non-zero byte reads back as true.
        Protected = in.readByte() != 0;
        // Rebuilds the list through GalleryItem.CREATOR, so each item is read in GalleryItem's own
        // field order.
        galleries = in.createTypedArrayList(GalleryItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MongoID);
        dest.writeString(ExternalId);
        dest.writeString(uniqueId);
        dest.writeString(Section);
        dest.writeString(Headline);
        dest.writeString(Summary);
        dest.writeString(Body);
        dest.writeString(Author);
        dest.writeString(Image);
        dest.writeString(ImageCaption);
        dest.writeString(Video);
        dest.writeString(shareLink);
        dest.writeString(LastUpdated);
        // Stored as a byte, which the constructor turns back into a boolean.
        dest.writeByte((byte) (Protected ? 1 : 0));
        dest.writeTypedList(galleries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
