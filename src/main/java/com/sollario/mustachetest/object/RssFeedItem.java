/*
 * Holds one RSS feed entry as eight public string fields and makes it Parcelable so it can pass
 * between Android components. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR uses that constructor to rebuild items.
 */
package com.sollario.mustachetest.object;

import android.os.Parcel;
import android.os.Parcelable;

public class RssFeedItem implements Parcelable
{
    public String   pubDate;
    public String   title;
    public String   link;
    public String   comments;
    public String   creator;
    public String   description;
    public String   content;
    public String   id;

    public RssFeedItem(){}
    /**
     * The read order is title, link, comments, pubDate, creator, description, content, id. It
     * matches writeToParcel, not the order the fields are declared in. Reordering one side without
     * the other would put values into the wrong fields.
     */
    protected RssFeedItem(Parcel in)
    {
        title = in.readString();
        link = in.readString();
        comments = in.readString();
        pubDate = in.readString();
        creator = in.readString();
        description = in.readString();
        content = in.readString();
        id = in.readString();
    }
    /**
     * Returns 0 because the item holds only strings and no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(comments);
        dest.writeString(pubDate);
        dest.writeString(creator);
        dest.writeString(description);
        dest.writeString(content);
        dest.writeString(id);
    }
    @SuppressWarnings("unused")
    public static final Creator<RssFeedItem> CREATOR = new Creator<RssFeedItem>()
    {
        @Override
        public RssFeedItem createFromParcel(Parcel in)
        {
            return new RssFeedItem(in);
        }
        @Override
        public RssFeedItem[] newArray(int size)
        {
            return new RssFeedItem[size];
        }
    };
    /**
     * Lists title, link, comments, pubDate, creator and id on separate CRLF-terminated lines.
     * description and content are left out.
     */
    @Override
    public String toString()
    {
        return "title: " + title + "\r\n" +
                "link: " + link + "\r\n" +
                "comments: " + comments + "\r\n" +
                "pubDate: " + pubDate + "\r\n" +
                "creator: " + creator + "\r\n" +
                "id: " + id;
    }
}
