/*
 * Keeps the bookmark list in memory and rewrites the whole list to one file by Java serialization
 * after each change. The constructor loads the file, and addBookmark and removeBookmark change the
 * list through indexOf and then save it.
 */
package com.sollario.infinitypro.component.helper;

import android.content.Context;

import com.sollario.infinitypro.object.Article;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The user's bookmarked (favourite) articles, newest first, kept whole in a file of the app's
 * files folder so they read offline. Articles are matched by MongoID.
 */
public class BookmarkHandler {

    /**
     * The file lives in the app's files directory (set in the constructor).
     */
    protected static final String FILE_BOOKMARKS = "bookmarkedArticles.dat";

    protected File mFile;
    /**
     * Index 0 is the newest bookmark; load replaces this list with the deserialized one.
     */
    public ArrayList<Article> mBookmarkedArticles = new ArrayList<Article>();

    public BookmarkHandler(Context context) {
        mFile = new File(context.getFilesDir(), FILE_BOOKMARKS);
        load();
    }

    public boolean isBookmarked(Article article) {
        return indexOf(article) >= 0;
    }

    public void addBookmark(Article article) {
        if (article != null && !isBookmarked(article)) {
            // Inserted at the front, so the newest bookmark comes first.
            mBookmarkedArticles.add(0, article);
            save();
        }
    }

    public void removeBookmark(Article article) {
        int index = indexOf(article);
        if (index >= 0) {
            mBookmarkedArticles.remove(index);
            save();
        }
    }

    /**
     * Adds the article if it is not bookmarked, else removes it; returns whether it is bookmarked now.
     */
    public boolean toggleBookmark(Article article) {
        if (isBookmarked(article)) {
            removeBookmark(article);
            return false;
        }
        addBookmark(article);
        return true;
    }

    public ArrayList<Article> getBookmarks() {
        // A new list holding the same Article objects, so callers can reorder it without changing
        // the bookmarks.
        return new ArrayList<Article>(mBookmarkedArticles);
    }

    protected int indexOf(Article article) {
        // A null article or one with a null MongoID gives -1, so it counts as not bookmarked.
        if (article != null && article.MongoID != null) {
            for (int i = 0; i < mBookmarkedArticles.size(); i++) {
                if (article.MongoID.equals(mBookmarkedArticles.get(i).MongoID)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    protected void load() {
        // Without a file, or when reading fails, the list stays as it was (empty on construction).
        if (mFile.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(mFile));
                try {
                    mBookmarkedArticles = (ArrayList<Article>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void save() {
        try {
            // Overwrites the file with the full list; a failure is printed while the in-memory
            // change stays.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile));
            try {
                out.writeObject(mBookmarkedArticles);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
