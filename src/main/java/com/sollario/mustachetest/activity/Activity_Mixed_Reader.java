/*
 * Runs the reader screen: onCreate reads the extras and finds the views, then either opens the
 * edition at once or waits for mDownloadListener to call openEdition. openEdition fills mPages,
 * mSections and mSectionPages through loadPages, builds the thumbnail, grid and sections adapters,
 * and calls showPages, which attaches a new horizontal or vertical adapter. Page jumps go through
 * goToPage, which moves the visible pager, hides the overlays and calls pageChanged to update the
 * label and thumbnail highlight; swipes reach pageChanged through the shared page listener.
 * mCurrentPage holds a zero-based index into mPages, never a pager position.
 */
package com.sollario.mustachetest.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.adapter.reader.Adapter_HorizontalPro;
import com.sollario.infinitypro.adapter.reader.Adapter_Thumbnail;
import com.sollario.infinitypro.adapter.reader.Adapter_VerticalPro;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.adapter.reader.Adapter_ReaderSectionsThumbnails;
import com.sollario.readersdk.adapters.InfinityPagesThumbnailsAdapter;
import com.sollario.readersdk.adapters.PopoverAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The edition reader. Extras: "edition" (EditionStub) and "editionPage" (zero-based page, -1 when
 * none). An edition not downloaded yet is downloaded first through ReaderManager. Its
 * pages (edition.json in the edition folder) are paged horizontally, one page or one double-page
 * spread at a time, or vertically; a thumbnail strip, an all-pages grid and the sections list jump to
 * a page; the current page can be bookmarked and its articles read as popovers.
 */
public class Activity_Mixed_Reader extends AppCompatActivity {

    /**
     * Page group ids handed to the thumbnail and sections adapters.
     */
    public static final int GROUP_THUMBNAILS = 0;
    public static final int GROUP_SECTIONS = 1;

    public EditionStub mEdition;
    public String mRootDir;
    /**
     * Filled by loadPages; the thumbnail, vertical and horizontal adapters are handed this same
     * list object.
     */
    public ArrayList<ReaderPage> mPages = new ArrayList<>();
    public ArrayList<EditionSection> mSections = new ArrayList<>();
    /**
     * Parallel to mSections: the first page of each section, at the same index.
     */
    public ArrayList<ReaderPage> mSectionPages = new ArrayList<>();
    public int mCurrentPage;
    /**
     * Whether horizontal mode shows two-page spreads; set from mReaderDpsByDefault when the
     * edition opens.
     */
    public boolean mUsesSpreads;
    public boolean mVertical;
    /**
     * Kept between 60 and 200 by setPopoverTextSize and passed to the popovers as a string.
     */
    public int mPopoverTextSize = 100;

    public Adapter_HorizontalPro mHorizontalAdapter;
    public Adapter_VerticalPro mVerticalAdapter;
    public Adapter_Thumbnail mThumbnailAdapter;
    public InfinityPagesThumbnailsAdapter mPagesAdapter;
    public Adapter_ReaderSectionsThumbnails mSectionsAdapter;
    public PopoverAdapter mPopoverAdapter;
    /**
     * The same list is handed to each new PopoverAdapter, so it outlives opening and closing the
     * popovers.
     */
    protected ArrayList<String> mPopoverCache = new ArrayList<>();

    protected MustacheApplication mApplication;
    protected int mStartPage;
    protected ViewPager mHorizontalPager;
    protected ViewPager mVerticalPager;
    protected ViewPager mPopoverPager;
    protected TextView mPageLabel;
    protected TextView mStatus;
    protected GridView mPagesGrid;
    protected RecyclerView mSectionsList;
    protected View mPopoverContainer;
    protected LinearLayout mThumbnailStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_activity);
        mApplication = MustacheApplication.getInstance();
        mEdition = getIntent().getParcelableExtra("edition");
        // -1 means no page was asked for; openEdition clamps the value, so -1 lands on the first
        // page and too large a value on the last.
        mStartPage = getIntent().getIntExtra("editionPage", -1);

        mHorizontalPager = (ViewPager) findViewById(R.id.reader_horizontalPager);
        mVerticalPager = (ViewPager) findViewById(R.id.reader_verticalPager);
        mPopoverPager = (ViewPager) findViewById(R.id.reader_popoverPager);
        mPageLabel = (TextView) findViewById(R.id.reader_pageLabel);
        mStatus = (TextView) findViewById(R.id.reader_status);
        mPagesGrid = (GridView) findViewById(R.id.reader_pagesGrid);
        mSectionsList = (RecyclerView) findViewById(R.id.reader_sectionsList);
        mPopoverContainer = findViewById(R.id.reader_popoverContainer);
        mThumbnailStrip = (LinearLayout) findViewById(R.id.reader_thumbnailStrip);
        // setupButtons reads mApplication and the views found above, so it must run after them.
        setupButtons();

        if (mEdition == null) {
            finish();
            return;
        }
        setTitle(mEdition.mName);
        // Later paths are built by appending names straight to this folder string.
        mRootDir = ReaderManager.getEditionFolder(this, mEdition.mPubGuid, mEdition.mEditionGuid);
        if (ReaderManager.isDownloadedEdition(mEdition.mEditionGuid)) {
            openEdition();
        } else {
            // Shows 0% until the first progress callback arrives.
            showStatus(getString(R.string.reader_downloading, 0));
            ReaderManager.downloadEdition(mEdition, mDownloadListener);
        }
    }

    /**
     * Callbacks can arrive after the user has left, so each one checks isFinishing before touching
     * the views.
     */
    protected final Listeners.EditionDownloadListener mDownloadListener = new Listeners.EditionDownloadListener() {
        @Override
        public void editionInQueue() {
        }

        @Override
        public void updateEditionProgress(Integer progressPercentage) {
            if (!isFinishing()) {
                showStatus(getString(R.string.reader_downloading, progressPercentage));
            }
        }

        @Override
        public void editionDownloadFinished() {
            if (!isFinishing()) {
                openEdition();
            }
        }

        @Override
        public void editionDownloadFailed(DownloaderException ex) {
            if (!isFinishing()) {
                Toast.makeText(Activity_Mixed_Reader.this, mApplication.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    protected void showStatus(String text) {
        mStatus.setText(text);
        // A null or empty text hides the status line; openEdition passes null once pages are
        // ready.
        mStatus.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected void setupButtons() {
        findViewById(R.id.reader_showPages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOverlay(mPagesGrid);
            }
        });
        findViewById(R.id.reader_showSections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOverlay(mSectionsList);
            }
        });
        findViewById(R.id.reader_toggleDps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUsesSpreads = !mUsesSpreads;
                // Turning spreads on or off also leaves vertical mode, since spreads only apply to
                // the horizontal adapter.
                mVertical = false;
                // Rebuilds the adapter for the new mode at mCurrentPage; before the edition is
                // open it does nothing.
                showPages();
            }
        });
        findViewById(R.id.reader_toggleVertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVertical = !mVertical;
                showPages();
            }
        });
        findViewById(R.id.reader_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });
        findViewById(R.id.reader_showPopovers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopovers();
            }
        });
        findViewById(R.id.reader_textSmaller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps of 20; setPopoverTextSize clamps, so presses beyond 60 or 200 change
                // nothing.
                setPopoverTextSize(mPopoverTextSize - 20);
            }
        });
        findViewById(R.id.reader_textLarger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopoverTextSize(mPopoverTextSize + 20);
            }
        });
        findViewById(R.id.reader_popoverClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopovers();
            }
        });
        // The application's switches hide buttons; the hidden buttons keep their listeners.
        findViewById(R.id.reader_toggleDps).setVisibility(mApplication.mReaderHideToggleDps ? View.GONE : View.VISIBLE);
        findViewById(R.id.reader_bookmark).setVisibility(mApplication.mDisableReaderBookmarks ? View.GONE : View.VISIBLE);
        findViewById(R.id.reader_showSections).setVisibility(mApplication.mDisableReaderSections ? View.GONE : View.VISIBLE);

        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // One listener serves both pagers: vertical positions are page indices, while a
                // horizontal position may be a spread, so the adapter maps it to a page.
                mCurrentPage = mVertical ? position : mHorizontalAdapter.getPageForPosition(position);
                pageChanged();
            }
        };
        mHorizontalPager.addOnPageChangeListener(pageListener);
        mVerticalPager.addOnPageChangeListener(pageListener);
    }

    /** Reads the downloaded edition and shows it at the requested page. */
    protected void openEdition() {
        try {
            // A missing or unreadable edition.json is only logged; the empty-pages check below
            // then reports failure and closes the screen.
            loadPages();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mPages.isEmpty()) {
            Toast.makeText(this, mApplication.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showStatus(null);
        mUsesSpreads = mApplication.mReaderDpsByDefault;
        // Example: with 12 pages, mStartPage 20 gives 11 and mStartPage -1 gives 0.
        mCurrentPage = Math.max(0, Math.min(mStartPage, mPages.size() - 1));

        Listeners.PageClickListener pageClickListener = new Listeners.PageClickListener() {
            @Override
            public void pageClicked(int page, int pageGroup) {
                // pageGroup is ignored, so thumbnails and sections both just jump to the page.
                goToPage(page);
            }
        };

        mThumbnailAdapter = new Adapter_Thumbnail();
        mThumbnailAdapter.mPages = mPages;
        mThumbnailAdapter.rootDir = mRootDir;
        mThumbnailAdapter.pageGroup = GROUP_THUMBNAILS;
        mThumbnailAdapter.pageClickListener = pageClickListener;
        // The strip is a plain LinearLayout, not an AdapterView, so this observer refills it on
        // every notifyDataSetChanged, which pageChanged calls on each page change.
        mThumbnailAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fillThumbnailStrip();
            }
        });

        // The grid is given the page count; its positions are zero-based page indices, matching
        // goToPage.
        mPagesAdapter = new InfinityPagesThumbnailsAdapter(this, mEdition.mEditionGuid, mPages.size());
        mPagesAdapter.pubGuid = mEdition.mPubGuid;
        mPagesAdapter.rootDir = mRootDir;
        mPagesGrid.setAdapter(mPagesAdapter);
        mPagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToPage(position);
            }
        });

        mSectionsAdapter = new Adapter_ReaderSectionsThumbnails(mApplication);
        mSectionsAdapter.mEditionGuid = mEdition.mEditionGuid;
        mSectionsAdapter.mPublicationGuid = mEdition.mPubGuid;
        mSectionsAdapter.mSectionReaderPages = mSectionPages;
        mSectionsAdapter.mFolderPath = mRootDir;
        // Encrypted editions get a different default page image URL.
        mSectionsAdapter.mDefaultImageUrl = getString(mEdition.mIsEncrypted ? R.string.urls_editionPageEncryptedImage : R.string.urls_editionPageImage);
        mSectionsAdapter.mReaderEditionSections = mSections;
        mSectionsAdapter.mPageGroup = GROUP_SECTIONS;
        mSectionsAdapter.mPageClickListener = pageClickListener;
        mSectionsList.setLayoutManager(new LinearLayoutManager(this));
        mSectionsList.setAdapter(mSectionsAdapter);

        showPages();
    }

    /**
     * Pages of edition.json in page order; a section starts at each page whose name differs from
     * the page before; each page's article is its popover.
     */
    protected void loadPages() throws Exception {
        // Reads the whole manifest as UTF-8; java.nio.file.Files is available on Android from API
        // level 26.
        String text = new String(Files.readAllBytes(new File(mRootDir + ReaderManager.EDITION_MANIFEST).toPath()), StandardCharsets.UTF_8);
        JSONArray pages = new JSONObject(text).getJSONArray("pages");
        String lastName = null;
        for (int i = 0; i < pages.length(); i++) {
            JSONObject json = pages.getJSONObject(i);
            ReaderPage page = new ReaderPage();
            // Missing keys fall back: no pageGuid gives null, no pageNum the 1-based position as
            // text, no encrypted flag the edition's flag.
            page.thumbnailPageIdentifier = json.optString("pageGuid", null);
            page.pageNum = json.optString("pageNum", String.valueOf(i + 1));
            page.isEncrypted = json.optBoolean("encrypted", mEdition.mIsEncrypted);
            page.pdfPath = mRootDir + json.optString("pdf");
            page.thumbnailPath = mRootDir + json.optString("thumbnail");
            String name = json.optString("name", null);

            // Each page is given one popover titled with the page name, whose URL carries the
            // edition guid and the 1-based page number.
            PopoverStub popover = new PopoverStub();
            popover.title = name;
            popover.url = Uri.parse(getString(R.string.urls_readerPopover)).buildUpon()
                    .appendQueryParameter("eid", mEdition.mEditionGuid)
                    .appendQueryParameter("pnum", String.valueOf(i + 1)).build().toString();
            page.popovers.add(popover);
            mPages.add(page);

            // Example: names A, A, B, none, B give section A at page 1, B at page 3 and B again at
            // page 5, because the nameless page resets lastName to null.
            if (!TextUtils.isEmpty(name) && !name.equals(lastName)) {
                EditionSection section = new EditionSection();
                section.name = name;
                section.pageNumber = String.valueOf(i + 1);
                mSections.add(section);
                mSectionPages.add(page);
            }
            lastName = name;
        }
    }

    /** Shows the pages in the current mode (horizontal pages or spreads, or vertical) at mCurrentPage. */
    protected void showPages() {
        if (mPages.isEmpty()) {
            return;
        }
        if (mVertical) {
            // The hidden pager loses its adapter, which releases its page fragments and keeps its
            // listener quiet.
            mHorizontalPager.setAdapter(null);
            mHorizontalPager.setVisibility(View.GONE);
            // A new adapter is built on every mode change, so each mode starts from a fresh set of
            // page fragments.
            mVerticalAdapter = new Adapter_VerticalPro(getSupportFragmentManager());
            mVerticalAdapter.mPages = mPages;
            mVerticalPager.setAdapter(mVerticalAdapter);
            mVerticalPager.setVisibility(View.VISIBLE);
        } else {
            mVerticalPager.setAdapter(null);
            mVerticalPager.setVisibility(View.GONE);
            mHorizontalAdapter = new Adapter_HorizontalPro(getSupportFragmentManager());
            mHorizontalAdapter.mPages = mPages;
            mHorizontalAdapter.mUsesSpreads = mUsesSpreads;
            mHorizontalPager.setAdapter(mHorizontalAdapter);
            mHorizontalPager.setVisibility(View.VISIBLE);
        }
        // Returns to the same page in the new mode; in spread mode getPositionForPage picks the
        // position that holds it.
        goToPage(mCurrentPage);
    }

    /** Shows the (zero-based) page and closes the grid, sections and popovers. */
    public void goToPage(int page) {
        // Out-of-range pages, including any request while no pages are loaded, are ignored.
        if (page < 0 || page >= mPages.size()) {
            return;
        }
        mCurrentPage = page;
        if (mVertical) {
            mVerticalPager.setCurrentItem(page, false);
        } else {
            mHorizontalPager.setCurrentItem(mHorizontalAdapter.getPositionForPage(page), false);
        }
        hideOverlays();
        // Called directly because setCurrentItem does not fire onPageSelected when the position is
        // unchanged, for example when the target page is in the spread already shown.
        pageChanged();
    }

    protected void pageChanged() {
        // Example: the third page, with pageNum "3", of a 12-page edition shows mTranslatedPage
        // followed by 3 / 12.
        mPageLabel.setText(ReaderManager.mTranslatedPage + " " + mPages.get(mCurrentPage).pageNum + " / " + mPages.size());
        mThumbnailAdapter.selectedItem = mCurrentPage;
        // Fires the observer set in openEdition, so the strip is refilled with the new selection.
        mThumbnailAdapter.notifyDataSetChanged();
    }

    protected void fillThumbnailStrip() {
        for (int i = 0; i < mThumbnailAdapter.getCount(); i++) {
            // Existing strip children are passed back for reuse, so only the first fill adds views
            // and later calls rebind them in place.
            View old = i < mThumbnailStrip.getChildCount() ? mThumbnailStrip.getChildAt(i) : null;
            View view = mThumbnailAdapter.getView(i, old, mThumbnailStrip);
            if (old == null && view != null) {
                mThumbnailStrip.addView(view);
            }
        }
    }

    /** Closes the pages grid, the sections list and the popovers. */
    protected void hideOverlays() {
        mPagesGrid.setVisibility(View.GONE);
        mSectionsList.setVisibility(View.GONE);
        closePopovers();
    }

    protected void toggleOverlay(View overlay) {
        // Decided before hideOverlays, which would otherwise make every overlay look closed;
        // nothing opens before pages exist.
        boolean show = overlay.getVisibility() != View.VISIBLE && !mPages.isEmpty();
        hideOverlays();
        overlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The current page as a bookmark. */
    public SavedReaderPage getCurrentSavedPage() {
        ReaderPage page = mPages.get(mCurrentPage);
        SavedReaderPage saved = new SavedReaderPage();
        saved.name = mEdition.mName + " - " + ReaderManager.mTranslatedPage + " " + page.pageNum;
        saved.thumbnailPageIdentifier = page.thumbnailPageIdentifier;
        saved.isEncrypted = page.isEncrypted;
        saved.editionGuid = mEdition.mEditionGuid;
        saved.publicationGuid = mEdition.mPubGuid;
        // 1-based, unlike mCurrentPage.
        saved.pageNumber = mCurrentPage + 1;
        return saved;
    }

    protected void toggleBookmark() {
        if (mPages.isEmpty()) {
            return;
        }
        // The result tells whether the page was added (true) or removed.
        boolean added = Activity_Mixed_ReaderBookmarked.toggleBookmark(this, getCurrentSavedPage());
        Toast.makeText(this, added ? R.string.reader_bookmarkAdded : R.string.reader_bookmarkRemoved, Toast.LENGTH_SHORT).show();
    }

    /** Shows the articles of the current page, one per popover page. */
    protected void openPopovers() {
        // mPages.isEmpty is tested first, so mPages.get is never called on an empty list.
        if (mPages.isEmpty() || mPages.get(mCurrentPage).popovers.isEmpty()) {
            Toast.makeText(this, R.string.reader_noPopovers, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the grid and sections list are hidden; a popover set that is already open is
        // replaced by the new adapter below.
        mPagesGrid.setVisibility(View.GONE);
        mSectionsList.setVisibility(View.GONE);
        mPopoverAdapter = new PopoverAdapter(getSupportFragmentManager());
        mPopoverAdapter.mStubs = mPages.get(mCurrentPage).popovers;
        mPopoverAdapter.mCachePath = mRootDir + "popovers/";
        mPopoverAdapter.mCacheFolder = mPopoverCache;
        mPopoverAdapter.edition = mEdition;
        mPopoverAdapter.loadedListener = new Listeners.PopoverLoadedListener() {
            @Override
            public void popoverLoaded(int pageNumber) {
                // Pages created after a size change start at the normal size.
                setPopoverTextSize(mPopoverTextSize);
            }
        };
        mPopoverPager.setAdapter(mPopoverAdapter);
        mPopoverContainer.setVisibility(View.VISIBLE);
    }

    protected void closePopovers() {
        if (mPopoverContainer.getVisibility() == View.VISIBLE) {
            // Detaching the adapter lets the pager drop its popover fragments, and the null
            // adapter stops setPopoverTextSize from updating closed popovers.
            mPopoverPager.setAdapter(null);
            mPopoverAdapter = null;
            mPopoverContainer.setVisibility(View.GONE);
        }
    }

    public void setPopoverTextSize(int size) {
        // Example: 100 + 20 gives 120, while 200 + 20 stays 200; the open popovers are updated
        // only when an adapter exists.
        mPopoverTextSize = Math.max(60, Math.min(200, size));
        if (mPopoverAdapter != null) {
            mPopoverAdapter.updateFontSize(String.valueOf(mPopoverTextSize));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open overlay and only leaves the reader when none is open.
        if (mPagesGrid.getVisibility() == View.VISIBLE || mSectionsList.getVisibility() == View.VISIBLE || mPopoverContainer.getVisibility() == View.VISIBLE) {
            hideOverlays();
            return;
        }
        super.onBackPressed();
    }

    /** A ViewPager that pages up and down: pages are laid out vertically and touches swap x and y. */
    public static class VerticalViewPager extends ViewPager {

        public VerticalViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOverScrollMode(OVER_SCROLL_NEVER);
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // Cancels the normal horizontal slide and moves the page vertically instead:
                    // at position -1, the page above, it is shifted up by one height.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(position * page.getHeight());
                }
            });
        }

        private MotionEvent swapXY(MotionEvent ev) {
            float width = getWidth();
            float height = getHeight();
            // Skipped before layout, when the size is 0, to avoid dividing by zero.
            if (width > 0 && height > 0) {
                // Maps the point across the axes in proportion: on a 1000 by 2000 view, a touch at
                // (100, 500) becomes (250, 200), so vertical drags look horizontal to ViewPager.
                ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
            }
            return ev;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            // Swapping a second time restores the original point, since the same event object goes
            // on to the children when it is not intercepted.
            swapXY(ev);
            return intercepted;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(swapXY(ev));
        }
    }
}
