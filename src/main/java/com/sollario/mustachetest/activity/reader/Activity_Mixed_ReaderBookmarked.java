/*
 * Lists and stores bookmarked reader pages per publication. onCreate resolves the publication guid
 * and wires the list. onResume reloads from disk each time the screen returns, so pages toggled in
 * the reader meanwhile appear. The static store methods serialize an ArrayList of SavedReaderPage
 * to one file per publication with Java object streams. A failed read yields an empty list, and a
 * failed write is only printed.
 */
package com.sollario.mustachetest.activity.reader;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sollario.infinitypro.adapter.reader.Adapter_ReaderBookmarks;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The reader pages bookmarked in a publication ("PUBLICATIONGUID", else the publication of the
 * edition "eGuid"). A tap opens the edition at that page. The reader bookmarks pages through
 * toggleBookmark; they are kept per publication in filesDir/bookmarks/&lt;pubGuid&gt;.dat.
 */
public class Activity_Mixed_ReaderBookmarked extends AppCompatActivity {

    /**
     * May stay null when neither extra resolves; string concatenation then names the file
     * "bookmarks/null.dat".
     */
    public String mPubGuid;
    /**
     * Replaced on each onResume. The click listener indexes this list, so it must stay aligned
     * with the adapter's copy.
     */
    public ArrayList<SavedReaderPage> mBookmarks = new ArrayList<>();
    public Adapter_ReaderBookmarks mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_bookmarks);
        mPubGuid = getIntent().getStringExtra("PUBLICATIONGUID");
        if (TextUtils.isEmpty(mPubGuid)) {
            EditionStub edition = ReaderManager.findEdition(getIntent().getStringExtra("eGuid"));
            if (edition != null) {
                mPubGuid = edition.mPubGuid;
            }
        }
        if (getSupportActionBar() != null) {
            // The up arrow shows unless the screen was launched from the menu.
            getSupportActionBar().setDisplayHomeAsUpEnabled(!getIntent().getBooleanExtra("fromMenu", false));
        }

        mAdapter = new Adapter_ReaderBookmarks(MustacheApplication.getInstance());
        mAdapter.mArticleClickListener = new Listeners.Listener_SavedClickListener() {
            @Override
            public void clicked(int index) {
                // The index refers to mBookmarks, which is in the same order as the adapter's
                // copy.
                openPage(mBookmarks.get(index));
            }
        };
        RecyclerView list = (RecyclerView) findViewById(R.id.reader_bookmarks_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBookmarks = loadBookmarks(this, mPubGuid);
        // The adapter gets a copied Object list built from the same bookmarks.
        mAdapter.mSavedContent = new ArrayList<Object>(mBookmarks);
        mAdapter.notifyDataSetChanged();
        findViewById(R.id.reader_bookmarks_empty).setVisibility(mBookmarks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** Opens the bookmarked page's edition at that page. */
    public void openPage(SavedReaderPage page) {
        EditionStub edition = ReaderManager.findEdition(page.editionGuid);
        // When ReaderManager does not know the edition, a stub is built from the saved page's own
        // fields so it can still be opened.
        if (edition == null) {
            edition = new EditionStub();
            edition.mEditionGuid = page.editionGuid;
            edition.mPubGuid = page.publicationGuid;
            edition.mIsEncrypted = page.isEncrypted;
        }
        MustacheApplication.getInstance().loadEdition(this, edition, null, page.pageNumber);
    }

    // ---------------------------------------------------------------- bookmarks store

    private static File getBookmarksFile(Context context, String pubGuid) {
        // One file per publication in the app's files directory; for example, publication "p1"
        // uses filesDir/bookmarks/p1.dat.
        return new File(context.getFilesDir(), "bookmarks/" + pubGuid + ".dat");
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<SavedReaderPage> loadBookmarks(Context context, String pubGuid) {
        File file = getBookmarksFile(context, pubGuid);
        // A missing file and any exception while reading both end in a new empty list.
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (ArrayList<SavedReaderPage>) in.readObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    private static void saveBookmarks(Context context, String pubGuid, ArrayList<SavedReaderPage> bookmarks) {
        File file = getBookmarksFile(context, pubGuid);
        // Creates the bookmarks folder on first save. The result of mkdirs is not checked; a
        // failure shows up as the write's exception.
        file.getParentFile().mkdirs();
        // Overwrites the whole file with the full list each time.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(bookmarks);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Index of the bookmark of the same edition page, or -1. */
    private static int indexOf(ArrayList<SavedReaderPage> bookmarks, SavedReaderPage page) {
        // The same page means the same edition guid and page number; the publication guid is not
        // compared.
        for (int i = 0; i < bookmarks.size(); i++) {
            SavedReaderPage bookmark = bookmarks.get(i);
            if (TextUtils.equals(bookmark.editionGuid, page.editionGuid) && bookmark.pageNumber == page.pageNumber) {
                return i;
            }
        }
        return -1;
    }

    /** Bookmarks the page, or removes its bookmark; true when it is bookmarked afterwards. */
    public static boolean toggleBookmark(Context context, SavedReaderPage page) {
        // Reloads the file on each call, so this works without the activity open. For example, on
        // an empty store, page (e1, 3) is added and true is returned; a second call removes it and
        // returns false.
        ArrayList<SavedReaderPage> bookmarks = loadBookmarks(context, page.publicationGuid);
        int index = indexOf(bookmarks, page);
        if (index >= 0) {
            bookmarks.remove(index);
        } else {
            bookmarks.add(page);
        }
        saveBookmarks(context, page.publicationGuid, bookmarks);
        return index < 0;
    }
}
