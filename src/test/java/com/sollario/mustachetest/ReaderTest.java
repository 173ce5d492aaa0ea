/*
 * Robolectric tests that drive reading an edition end to end: each test starts the launcher, lists
 * a publication's editions, then opens the reader, bookmarks or search screens through the
 * application object and checks the started intents, view state and adapter contents. start()
 * fills the shared mMain and mApp fields that the other steps use, so it has to run first. Pages,
 * thumbnails and search results arrive in the background, so assertions wait with waitFor and call
 * layout() before counting rows. openReader and the page label take 1-based pages, while intent
 * extras and pager items are 0-based.
 */
package com.sollario.mustachetest;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.infinitypro.fragment.reader.infinity.Fragment_DPSPro;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_HorizontalPagePro;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_SearchContainerPro;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.httputils.DownloaderException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Reading an edition: reader, thumbnails and sections, popovers, bookmarks, search (jobs D1-D5). */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends AppTestBase {

    /**
     * Publication GUID given to listEditions, getEditionFolder, showBookmarks and
     * showReaderSearch; the intent extras are compared against it.
     */
    static final String PUB = "pub-daily";
    /** Tuesday: encrypted edition, pages 1 and 2 protected with their page GUID. */
    static final String ENCRYPTED = "7a8b9c0d-1e2f-4a3b-9c4d-5e6f7a8b9c0d";
    /**
     * Page GUIDs in page order, so index 1 is page 2. D1 uses that GUID both as page 2's PDF
     * password and as the source of the key that encrypts its thumbnail.
     */
    static final String[] PAGE_GUIDS = {"29ccc4a1-81ce-5ae4-b0c3-de5cfb6dfcd5", "186b9691-51e4-5853-8bd7-8d53cc0d8e20", "e1ccfd8c-f9ca-5c79-857c-25204ad5a4bf"};

    /**
     * Set by start(), or directly in the search test; every helper that starts screens uses this
     * launcher as the caller.
     */
    MixedMainActivity mMain;
    MustacheApplication mApp;

    /** The launcher started and the publication's editions listed, as the archive does. */
    EditionStub start() throws Exception {
        // The app must be started before the cast on the next line. listEditions must then load
        // the publication's editions so that findEdition can resolve ENCRYPTED from them.
        mMain = startApp();
        mApp = (MustacheApplication) mMain.getApplication();
        listEditions(PUB);
        return ReaderManager.findEdition(ENCRYPTED);
    }

    /** The reader as loadEdition starts it for the (1-based) page. */
    Activity_Mixed_Reader openReader(EditionStub edition, int page) throws Exception {
        // The page is 1-based here, but the intent carries the 0-based index checked below; for
        // example, page 2 gives editionPage 1. The default of -9 tells a missing extra apart from
        // the real -1 that loadEdition without a page sends.
        mApp.loadEdition(mMain, edition, null, page);
        Intent intent = nextStarted(mMain, Activity_Mixed_Reader.class);
        assertEquals(page - 1, intent.getIntExtra("editionPage", -9));
        final Activity_Mixed_Reader reader = host(Activity_Mixed_Reader.class, intent);
        // Pages load after the activity starts, so this waits until mPages has entries. layout
        // then gives the adapters' fragments measured views before the test asserts on them.
        waitFor("pages", () -> !reader.mPages.isEmpty());
        layout(reader);
        return reader;
    }

    /**
     * Measures the decor view at exactly 1080 by 1920 and lays it out. It then idles the main
     * looper so that posted work, such as fragment transactions and adapter updates, runs. Only
     * after this do child counts of pagers, grids and lists reflect rows that were actually laid
     * out.
     */
    static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Blocks until the manager reports the download finished. The one-element array lets the
     * anonymous listener set a flag that the lambda can read. Queue and progress callbacks are
     * ignored, and a failure fails the test at once rather than letting waitFor time out.
     */
    static void download(EditionStub edition) throws Exception {
        final boolean[] done = new boolean[1];
        ReaderManager.downloadEdition(edition, new Listeners.EditionDownloadListener() {
            public void editionInQueue() { }
            public void updateEditionProgress(Integer progress) { }
            public void editionDownloadFinished() { done[0] = true; }
            public void editionDownloadFailed(DownloaderException ex) { fail("download failed " + ex); }
        });
        waitFor("download", () -> done[0]);
    }

    /**
     * Any fragment that is neither a vertical nor a horizontal page goes to the cast on the last
     * line and throws ClassCastException. Spreads are therefore read through mDocument directly.
     */
    static String password(Fragment fragment) {
        if (fragment instanceof Fragment_VerticalPagePro) return ((Fragment_VerticalPagePro) fragment).mDocument.getPassword();
        return ((Fragment_HorizontalPagePro) fragment).mDocument.getPassword();
    }

    /**
     * When the image was set through a TransitionDrawable, layer 1 is the drawable being faded to,
     * so that layer is measured. The method returns -1 when there is no bitmap yet, so a waitFor
     * on the expected width keeps polling until the image lands.
     */
    static int bitmapWidth(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** D1: loadEdition opens the reader at the page; protected PDFs open with their page GUID; spreads and vertical pages. */
    @Test
    public void readerOpensEditionAtPageInEachMode() throws Exception {
        EditionStub edition = start();
        download(edition);
        // An encrypted page image on disk (as the servers send protected images) decrypts with the page key.
        File thumb = new File(ReaderManager.getEditionFolder(mApp, PUB, ENCRYPTED) + "thumbs/" + PAGE_GUIDS[1] + ".png");
        // Encrypts page 2's thumbnail in place, overwriting the plain file, with the key
        // EncryptionUtils derives from that page's GUID. The reader therefore has to decrypt it
        // with the same key before it can show it, which the width check further down confirms.
        Cipher cipher = Cipher.getInstance("AES/CBC/ZeroBytePadding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EncryptionUtils.getDecryptionKey(PAGE_GUIDS[1]), "AES"), new IvParameterSpec(new byte[16]));
        Files.write(thumb.toPath(), cipher.doFinal(Files.readAllBytes(thumb.toPath())));

        final Activity_Mixed_Reader reader = openReader(edition, 2);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.reader_horizontalPager);
        // Single-page mode gives one pager item for each of the three pages; opening at page 2
        // selects item 1.
        assertEquals(3, reader.mHorizontalAdapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Page 2 / 3", ((TextView) reader.findViewById(R.id.reader_pageLabel)).getText().toString());
        final Fragment page2 = reader.mHorizontalAdapter.mFragments.get(1);
        assertEquals(PAGE_GUIDS[1], password(page2));
        // Each horizontal page fragment holds a one-page PDF document.
        assertEquals(1, ((Fragment_HorizontalPagePro) page2).mPdfPageCount);
        assertNull("unprotected page has no password", password(reader.mHorizontalAdapter.mFragments.get(2)));
        // The wait only passes once the encrypted file has been decrypted and decoded into a
        // bitmap of the expected width.
        waitFor("decrypted page image", () -> bitmapWidth(find(page2.getView(), ImageView.class)) == 60);

        // Double-page spreads: cover alone, then pages 2-3 together.
        reader.findViewById(R.id.reader_toggleDps).performClick();
        layout(reader);
        // In spread mode the three pages become two items: the cover alone, then pages 2 and 3
        // together. Page 2 lives in item 1, so the current item stays 1.
        assertEquals(2, reader.mHorizontalAdapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        Fragment_DPSPro spread = (Fragment_DPSPro) reader.mHorizontalAdapter.mFragments.get(1);
        assertEquals(PAGE_GUIDS[1], spread.mDocument.getPassword());
        // A paired spread holds a second document and shows two child views. Its first document
        // keeps page 2's password.
        assertNotNull(spread.mSecondDocument);
        assertEquals(2, ((ViewGroup) spread.getView()).getChildCount());
        assertTrue(reader.mHorizontalAdapter.mFragments.get(0) instanceof Fragment_DPSPro);
        // The cover spread has a single child because page 1 is not paired.
        assertEquals(1, ((ViewGroup) reader.mHorizontalAdapter.mFragments.get(0).getView()).getChildCount());

        // Vertical pages.
        reader.findViewById(R.id.reader_toggleVertical).performClick();
        layout(reader);
        // The vertical toggle hides the horizontal pager and shows the vertical one at the same
        // page, item 1.
        assertEquals(View.GONE, pager.getVisibility());
        ViewPager vertical = (ViewPager) reader.findViewById(R.id.reader_verticalPager);
        assertEquals(View.VISIBLE, vertical.getVisibility());
        assertEquals(1, vertical.getCurrentItem());
        assertTrue(reader.mVerticalAdapter.mFragments.get(1) instanceof Fragment_VerticalPagePro);
        assertEquals(PAGE_GUIDS[1], password(reader.mVerticalAdapter.mFragments.get(1)));
    }

    /** D2: the reader downloads the edition itself; strip, all-pages grid and sections go to the tapped page. */
    @Test
    public void thumbnailsPagesAndSectionsGoToPage() throws Exception {
        EditionStub edition = start();
        final Activity_Mixed_Reader reader = openReader(edition, 1);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.reader_horizontalPager);
        // Opening at page 1 selects item 0.
        assertEquals(0, pager.getCurrentItem());

        LinearLayout strip = (LinearLayout) reader.findViewById(R.id.reader_thumbnailStrip);
        assertEquals(3, strip.getChildCount());
        // The strip has one row per page, each showing only its page number.
        assertEquals("[1, 2, 3]", texts(strip).toString());
        // A highlight colour the parser does not know: the selected row is still given.
        reader.mThumbnailAdapter.highlightColour = "orange";
        // An unparseable highlight colour must not stop the adapter from returning the selected
        // row for position 0.
        final View selected = reader.mThumbnailAdapter.getView(0, null, strip);
        assertNotNull(selected);
        assertEquals("[1]", texts(selected).toString());
        final ImageView stripThumb = find(strip.getChildAt(1), ImageView.class);
        waitFor("strip thumbnail", () -> bitmapWidth(stripThumb) == 60);
        // Tapping the strip's third child moves the pager to item 2.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        reader.findViewById(R.id.reader_showPages).performClick();
        GridView grid = (GridView) reader.findViewById(R.id.reader_pagesGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        layout(reader);
        // After layout the pages grid has one row per page; the grid is only measured once it is
        // visible.
        assertEquals(3, grid.getChildCount());
        assertEquals("[Page 1, Page 2, Page 3]", texts(grid).toString());
        // Each row's thumbnail comes from its own URL (edition, page) through the image host setting.
        final ImageView icon = find(grid.getChildAt(1), ImageView.class);
        waitFor("grid thumbnail", () -> icon.getVisibility() == View.VISIBLE && bitmapWidth(icon) == 60);
        // Tapping grid position 1 selects pager item 1 and hides the grid again.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, grid.getVisibility());

        reader.findViewById(R.id.reader_showSections).performClick();
        RecyclerView sections = (RecyclerView) reader.findViewById(R.id.reader_sectionsList);
        layout(reader);
        // Each of the three section rows shows its section title followed by its page label, which
        // gives six texts in all.
        assertEquals(3, sections.getChildCount());
        assertEquals("[Front page, Page 1, News, Page 2, Sport, Page 3]", texts(sections).toString());
        final ImageView sectionThumb = find(sections.getChildAt(1), ImageView.class);
        waitFor("section thumbnail", () -> bitmapWidth(sectionThumb) == 60);
        // Tapping the third section row jumps to item 2, and the label becomes the 1-based page 3
        // of 3.
        sections.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Page 3 / 3", ((TextView) reader.findViewById(R.id.reader_pageLabel)).getText().toString());
    }

    /** D3: the page's articles as popover pages; the text size buttons resize them. */
    @Test
    public void popoversShowPageArticleAndChangeTextSize() throws Exception {
        EditionStub edition = start();
        final Activity_Mixed_Reader reader = openReader(edition, 2);
        reader.findViewById(R.id.reader_showPopovers).performClick();
        layout(reader);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_popoverContainer).getVisibility());
        // The popover pager for page 2 holds one article page.
        assertEquals(1, reader.mPopoverAdapter.getCount());
        final Fragment_PopoverItem item = (Fragment_PopoverItem) reader.mPopoverAdapter.registeredFragments.get(0);
        final WebView web = (WebView) item.getView();
        // The popover HTML is loaded through loadDataWithBaseURL, so the wait is on the shadow
        // recording that call.
        waitFor("popover html", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>News</h1>") && html.contains("Tuesday 7 May 2024 - News - page 2"));
        // Opening the popovers writes one file into the edition's popovers folder.
        assertEquals(1, new File(ReaderManager.getEditionFolder(mApp, PUB, ENCRYPTED) + "popovers").list().length);

        // Each text-size button moves the zoom by 20. One larger click gives 120, then two smaller
        // clicks give 120 → 100 → 80.
        reader.findViewById(R.id.reader_textLarger).performClick();
        assertEquals(120, web.getSettings().getTextZoom());
        reader.findViewById(R.id.reader_textSmaller).performClick();
        reader.findViewById(R.id.reader_textSmaller).performClick();
        assertEquals(80, web.getSettings().getTextZoom());

        // Closing hides the popover container but leaves the reader open.
        reader.findViewById(R.id.reader_popoverClose).performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.reader_popoverContainer).getVisibility());
    }

    /** D4: a page bookmarked in the reader is listed by showBookmarks; a tap opens it; bookmarking again removes it. */
    @Test
    public void bookmarkedPageListedAndOpens() throws Exception {
        EditionStub edition = start();
        Activity_Mixed_Reader reader = openReader(edition, 3);
        // The bookmark button toggles the current page, here page 3; the toast reports which way
        // it went.
        reader.findViewById(R.id.reader_bookmark).performClick();
        assertEquals("Page bookmarked", ShadowToast.getTextOfLatestToast());

        // The bookmarks screen is started with the publication and with the edition being read.
        mApp.showBookmarks(mMain, PUB);
        Intent intent = nextStarted(mMain, Activity_Mixed_ReaderBookmarked.class);
        assertEquals(PUB, intent.getStringExtra("PUBLICATIONGUID"));
        assertEquals(ENCRYPTED, intent.getStringExtra("eGuid"));
        Activity_Mixed_ReaderBookmarked bookmarks = host(Activity_Mixed_ReaderBookmarked.class, intent);
        layout(bookmarks);
        RecyclerView list = (RecyclerView) bookmarks.findViewById(R.id.reader_bookmarks_list);
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list).toString(), texts(list).contains("Tuesday 7 May 2024 - Page 3"));
        assertEquals(View.GONE, bookmarks.findViewById(R.id.reader_bookmarks_empty).getVisibility());
        final ImageView bookmarkThumb = find(list.getChildAt(0), ImageView.class);
        waitFor("bookmark thumbnail", () -> bitmapWidth(bookmarkThumb) == 60);
        list.getChildAt(0).performClick();
        Intent open = nextStarted(bookmarks, Activity_Mixed_Reader.class);
        // Tapping the bookmark reopens the reader at the 0-based index 2, that is page 3, of the
        // same edition.
        assertEquals(2, open.getIntExtra("editionPage", -9));
        assertEquals(ENCRYPTED, ((EditionStub) open.getParcelableExtra("edition")).mEditionGuid);

        // Pressing bookmark again on the same reader page removes the bookmark.
        reader.findViewById(R.id.reader_bookmark).performClick();
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        // A fresh bookmarks screen from the same intent reloads the stored list, which is now
        // empty and shows the empty view.
        Activity_Mixed_ReaderBookmarked empty = host(Activity_Mixed_ReaderBookmarked.class, intent);
        assertTrue(empty.mBookmarks.isEmpty());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.reader_bookmarks_empty).getVisibility());
    }

    /**
     * D5: right after start (no catalogue loaded), showReaderSearch opens the search on the newest
     * edition with the empty query; a search lists hits; a tap opens that page from search.
     */
    @Test
    public void readerSearchListsHitsAndOpensPage() throws Exception {
        mMain = startApp();
        mApp = (MustacheApplication) mMain.getApplication();
        // Clearing the cached stubs means no catalogue is loaded. showReaderSearch must then find
        // the publication's newest edition on its own, which the test expects to be ENCRYPTED.
        ReaderManager.mEditionStubs.clear();
        mApp.showReaderSearch(mMain, PUB);
        // The search screen starts only after background work, so this waits for the intent
        // instead of taking the next one at once.
        Intent intent = waitForStarted(mMain, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(Fragment_Mixed_SearchContainerPro.class.getName(), intent.getStringExtra("loadThisFragment"));
        assertEquals("", intent.getStringExtra("query"));
        Activity_Mixed_FragmentHolderPro holder = host(Activity_Mixed_FragmentHolderPro.class, intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final Fragment_Mixed_SearchContainerPro search = (Fragment_Mixed_SearchContainerPro) holder.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder_container);
        assertEquals(ENCRYPTED, search.mEditionGuid);
        // The empty query: the box alone, no search, no status.
        assertNull(search.mAdapter);
        assertEquals(View.GONE, holder.findViewById(R.id.reader_search_status).getVisibility());

        ((EditText) holder.findViewById(R.id.reader_search_query)).setText("sport");
        // The search runs in the background, and the adapter is set only when results arrive.
        holder.findViewById(R.id.reader_search_button).performClick();
        waitFor("results", () -> search.mAdapter != null);
        layout(holder);
        ListView results = (ListView) holder.findViewById(R.id.reader_search_results);
        // Only one hit matches the query. Its row texts are, in order: section, page label, then a
        // snippet containing the article text.
        assertEquals(1, results.getChildCount());
        ArrayList<String> row = texts(results.getChildAt(0));
        assertEquals("Sport", row.get(0));
        assertEquals("Page 3", row.get(1));
        assertTrue(row.get(2), row.get(2).contains("Tuesday 7 May 2024 - Sport - page 3"));
        final ImageView thumb = (ImageView) results.getChildAt(0).findViewById(R.id.thumb);
        waitFor("result thumbnail", () -> bitmapWidth(thumb) == 60);

        // Tapping the hit opens the reader at index 2, flagged as coming from search.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent open = nextStarted(holder, Activity_Mixed_Reader.class);
        assertEquals(2, open.getIntExtra("editionPage", -9));
        assertTrue(open.getBooleanExtra("isfromsearch", false));

        // No hits: the no-results status.
        ((EditText) holder.findViewById(R.id.reader_search_query)).setText("nothing-like-this");
        holder.findViewById(R.id.reader_search_button).performClick();
        // With no hits the result list is empty, and the status shows the no-results text.
        waitFor("no results", () -> search.mResults.isEmpty());
        assertEquals("No results", ((TextView) holder.findViewById(R.id.reader_search_status)).getText().toString());
    }

    /** The reader's rules: no page given opens the first; an unpaired last page stands alone as a spread; failures. */
    @Test
    public void readerDefaultsAndFailures() throws Exception {
        // Called only to set mMain and mApp; the returned edition is not needed here.
        start();
        // loadEdition without a page: editionPage -1, the reader shows the first page.
        EditionStub weekend = listEditions("pub-weekend").get(0);
        // The two-argument loadEdition sends editionPage -1, and the reader then shows page 1 of
        // 2.
        mApp.loadEdition(mMain, weekend);
        // The reader intent is taken directly here rather than through nextStarted.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(-1, intent.getIntExtra("editionPage", -9));
        final Activity_Mixed_Reader reader = host(Activity_Mixed_Reader.class, intent);
        waitFor("pages", () -> !reader.mPages.isEmpty());
        assertEquals("Page 1 / 2", ((TextView) reader.findViewById(R.id.reader_pageLabel)).getText().toString());
        // Moves to the second and last page before switching to spreads. With two pages, the cover
        // stands alone and page 2 has no partner.
        reader.goToPage(1);
        reader.findViewById(R.id.reader_toggleDps).performClick();
        layout(reader);
        assertEquals(2, reader.mHorizontalAdapter.getCount());
        Fragment_DPSPro last = (Fragment_DPSPro) reader.mHorizontalAdapter.mFragments.get(1);
        // The unpaired last page gives a spread with no second document and only one child view.
        assertNull(last.mSecondDocument);
        assertEquals(1, ((ViewGroup) last.getView()).getChildCount());

        // An edition the server does not have: the failure toast, and the reader closes.
        EditionStub missing = new EditionStub();
        // A GUID the server has no edition for, so the reader's own download fails.
        missing.mEditionGuid = "00000000-0000-4000-8000-000000000000";
        missing.mPubGuid = PUB;
        missing.mName = "Missing";
        mApp.loadEdition(mMain, missing, null, 1);
        final Activity_Mixed_Reader failed = host(Activity_Mixed_Reader.class, shadowOf(mMain).getNextStartedActivity());
        // On download failure the reader finishes itself and shows the translated failure toast.
        waitFor("download failure", failed::isFinishing);
        assertEquals(mApp.getTranslatedString(R.string.reader_editionDownloadFailed), ShadowToast.getTextOfLatestToast());

        // Reader search of a publication the server does not know: the offline toast, nothing opens.
        mApp.showReaderSearch(mMain, "pub-unknown");
        // An unknown publication gives the offline toast, and no activity is started.
        waitFor("offline toast", () -> mApp.getTranslatedString(R.string.error_offline).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mMain).getNextStartedActivity());
        // A search the server cannot answer: the failure status.
        mApp.showReaderSearch(mMain, PUB);
        // The normal search intent is reused, but its edition and query are replaced so that the
        // server cannot answer. The search screen then sets its status to the failure text.
        Intent searchIntent = shadowOf(mMain).getNextStartedActivity();
        searchIntent.putExtra("eGuid", missing.mEditionGuid);
        searchIntent.putExtra("query", "news");
        Activity_Mixed_FragmentHolderPro holder = host(Activity_Mixed_FragmentHolderPro.class, searchIntent);
        final TextView status = (TextView) holder.findViewById(R.id.reader_search_status);
        waitFor("search failure", () -> "The search failed".equals(status.getText().toString()));
    }
}
