/*
 * Drives the app under Robolectric through its content screens: home page, phone and tablet
 * section fronts, the article browser, saved and related articles, favourites and search,
 * galleries and image editing, RSS lists and the image loader. Each test begins with start(),
 * which launches the app, waits for the home fragment in R.id.config_content and for its web view
 * to receive HTML, and sets the shared mMain and mApp fields. Screens that the code under test
 * starts do not run by themselves. A test reads the next started intent from the shadow of the
 * starting activity, checks its class and extras, and then hosts it explicitly. Background work
 * completes only while waitFor runs the main looper, so every assertion on an asynchronous result
 * comes after a waitFor.
 */
package com.sollario.mustachetest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sollario.infinitypro.activity.Activity_PhotoGallery;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.concurrent.BitmapWorkerTask;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.activity.Activity_Mixed_Articles;
import com.sollario.mustachetest.activity.Activity_Mixed_Bookmarked;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_RelatedArticle;
import com.sollario.mustachetest.activity.Activity_Mixed_SavedArticles;
import com.sollario.mustachetest.activity.Activity_Search_Articles;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.adapter.Adapter_ViewPager;
import com.sollario.mustachetest.adapter.sections.Adapter_MixedSections_NeptuneTablet;
import com.sollario.mustachetest.fragment.Fragment_Image;
import com.sollario.mustachetest.fragment.Fragment_ImageEdit;
import com.sollario.mustachetest.fragment.Fragment_ImageGallery;
import com.sollario.mustachetest.fragment.Fragment_ViewPager;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.fragment.mustache.Fragment_Article;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionHome;
import com.sollario.mustachetest.fragment.rssfeed.Fragment_RssArticle;
import com.sollario.mustachetest.fragment.rssfeed.Fragment_RssList;
import com.sollario.mustachetest.object.Image;
import com.sollario.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppTestBase {

    /**
     * The launcher that start() creates. Most screens are started from it, and nextStarted(mMain,
     * ...) takes its started intents from a queue, one per call, in the order they were started.
     */
    private MixedMainActivity mMain;
    /**
     * The application behind mMain. Tests reach the sections, bookmarks and subscriptions handlers
     * through it and sometimes change its state directly to set up a case.
     */
    private MustacheApplication mApp;

    /** The launcher started, its config and sections loaded and the home page rendered. */
    private Fragment_SectionHome start() throws Exception {
        mMain = startApp();
        mApp = (MustacheApplication) mMain.getApplication();
        // The home fragment is committed only after the config and sections have loaded, not
        // during setup(), so the test polls the fragment manager until the fragment appears.
        waitFor("home", () -> mMain.getSupportFragmentManager().findFragmentById(R.id.config_content) instanceof Fragment_SectionHome);
        final Fragment_SectionHome home = (Fragment_SectionHome) mMain.getSupportFragmentManager().findFragmentById(R.id.config_content);
        // The home template's rendered HTML reaches the web view through loadDataWithBaseURL, and
        // tests read its .data. A non-null record therefore means the page has been rendered.
        waitFor("home html", () -> shadowOf(webView(home)).getLastLoadDataWithBaseURL() != null);
        return home;
    }

    /**
     * Pops the next started intent, so each call sees a later one, and returns null when nothing
     * more was started. It is used for intents without a component to check, such as chooser and
     * view intents, and to prove that nothing started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the next activity the screen started, which must be a cls. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Checks the target class, then builds and sets up that activity with the intent. Unlike
        // host(Intent), it does not idle the main looper afterwards.
        return host(cls, nextStarted(from, cls));
    }

    private static WebViewClient client(Fragment fragment) {
        return shadowOf(webView(fragment)).getWebViewClient();
    }

    /** True once the view shows a decoded image (not the loader's placeholder). */
    private static boolean loaded(ImageView view) {
        final Drawable d = view.getDrawable();
        // While a BitmapWorkerTask is still decoding, the view holds its AsyncDrawable. So loaded
        // is true only after the task has set a real drawable, and false while the view is still
        // empty.
        return d != null && !(d instanceof BitmapWorkerTask.AsyncDrawable);
    }

    /** B1: the home template renders the mapped sections; an article link opens the article browser. */
    @Test
    public void homeRendersSectionsAndOpensArticle() throws Exception {
        final Fragment_SectionHome home = start();
        final WebView web = webView(home);
        final String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Harbour bridge reopens after repairs"));
        assertTrue(html, html.contains("href=\"article://n1001\""));
        assertTrue(html, html.contains("<h3 style=\"color:#1B5E20\">Sport</h3>"));
        assertTrue(client(home).shouldOverrideUrlLoading(web, "article://n1002"));
        final Intent intent = nextStarted(mMain, Activity_Mixed_Articles.class);
        assertEquals("Council approves new library", ((Article) intent.getParcelableExtra("article")).Headline);
        // An unknown article opens nothing.
        assertTrue(client(home).shouldOverrideUrlLoading(web, "article://nosuch"));
        // The unknown key is still consumed (true above), but no intent is queued, so next returns
        // null.
        assertNull(next(mMain));
    }

    /** B2: section fronts list headlines and images; a tap opens the article. */
    @Test
    public void sectionFrontsListArticles() throws Exception {
        start();
        mMain.sectionNavigated("News", false);
        final RecyclerView list = (RecyclerView) mMain.findViewById(R.id.config_sectionList);
        // Rows exist only after the adapter is bound and laid out through the looper, so the test
        // polls the child count rather than checking it at once.
        waitFor("rows", () -> list.getChildCount() > 0);
        assertTrue(texts(list).toString(), texts(list).contains("Harbour bridge reopens after repairs"));
        // Row 0 holds n1001, as the click at the end of this test confirms.
        final ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.article_image);
        // Waits for the row's image to be decoded and set, not just the loader's placeholder.
        waitFor("row image", () -> loaded(image));
        list.getChildAt(0).performClick();
        final Intent intent = nextStarted(mMain, Activity_Mixed_Articles.class);
        assertEquals("n1001", ((Article) intent.getParcelableExtra("article")).MongoID);
    }

    /** B2 on a tablet: the tablet front page, rows of several articles each; a tap opens the tapped one. */
    @Test
    @Config(qualifiers = "large")
    public void tabletSectionFront() throws Exception {
        start();
        mMain.sectionNavigated("Sport", false);
        final RecyclerView list = (RecyclerView) mMain.findViewById(R.id.config_sectionList);
        // The "large" qualifier makes the app pick the tablet adapter for section fronts.
        assertTrue(list.getAdapter() instanceof Adapter_MixedSections_NeptuneTablet);
        final ArrayList<Article> articles = mApp.mSectionsHandler.findSection("Sport").Articles;
        // Runs anything the adapter posted before the list is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A RecyclerView creates child views only during layout. The exact 1000x2000 size leaves
        // room for every row, so texts() can see every headline.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        final ArrayList<String> shown = texts(list);
        for (Article a : articles) {
            assertTrue(shown + " lacks " + a.Headline, shown.contains(a.Headline));
        }
        final Article lastArticle = articles.get(articles.size() - 1);
        // Tablet cells carry their Article as the view tag, and the identity check finds the cell
        // of the last article. If no cell matched, find would return null and the click would
        // throw.
        find(list, v -> v.getTag() == lastArticle).performClick();
        assertEquals(lastArticle.MongoID, ((Article) nextStarted(mMain, Activity_Mixed_Articles.class).getParcelableExtra("article")).MongoID);
    }

    /** B3: loadArticle opens the browser; the article page uses the config fonts; its links act. */
    @Test
    public void articleRendersAndLinksAct() throws Exception {
        start();
        mApp.loadArticle(mMain, mApp.mSectionsHandler.findArticle("n1002"));
        final Activity_Mixed_Articles articles = open(mMain, Activity_Mixed_Articles.class);
        final ViewPager pager = (ViewPager) articles.findViewById(R.id.content_articlesPager);
        // The browser opens on the requested article. n1002 sits at index 1 of the pager's list.
        assertEquals(1, pager.getCurrentItem());
        // The pager also creates fragments for neighbouring pages, so current() picks the
        // Fragment_Article by MongoID instead of taking the first one found.
        waitFor("article page", () -> current(articles, "n1002") != null
                && shadowOf(webView(current(articles, "n1002"))).getLastLoadDataWithBaseURL() != null);
        final Fragment_Article page = current(articles, "n1002");
        final WebView web = webView(page);
        final String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The config's font size, font family and font file URL are injected into the article
        // HTML, along with CSS that hides the .gallery block.
        assertTrue(html, html.contains("<h1>Council approves new library</h1>") && html.contains("font-size: 22pt")
                && html.contains("font-family: 'DejaVuSerif'") && html.contains("/config/fonts/DejaVuSerif.ttf") && html.contains(".gallery { display: none; }"));

        final WebViewClient client = client(page);
        assertTrue(client.shouldOverrideUrlLoading(web, "share://n1002"));
        // A share link produces a chooser that wraps the send intent. Its text is the headline, a
        // space, then HOST + /content/share/<id>.html.
        final Intent share = next(articles);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Council approves new library " + HOST + "/content/share/n1002.html",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(web, "comments://n1002"));
        // The config's comments need login, and nobody is logged in: the login screen.
        final Intent comments = nextStarted(articles, Activity_Mixed_FragmentHolderPro.class);
        // 1014 is the request code the login screen carries when it was opened for comments.
        assertEquals(1014, comments.getIntExtra("requestCode", 0));

        assertTrue(client.shouldOverrideUrlLoading(web, "gallery://n1002"));
        final Intent gallery = nextStarted(articles, Activity_Mixed_FragmentHolderPro.class);
        // Holder activities learn which fragment to host from the "loadThisFragment" extra.
        assertEquals(Fragment_ImageGallery.class.getName(), gallery.getStringExtra("loadThisFragment"));

        // A video the page requests is what its video link plays.
        client.shouldInterceptRequest(web, "http://cdn.thirdpresence.example/clip.mp4");
        assertTrue(client.shouldOverrideUrlLoading(web, "video://play"));
        final Intent video = next(articles);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("http://cdn.thirdpresence.example/clip.mp4", video.getDataString());
    }

    /**
     * Returns null until a Fragment_Article exists for that MongoID, has its mArticle set and has
     * created its view, so it can be polled inside waitFor.
     */
    private static Fragment_Article current(FragmentActivity activity, String mongoId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Article && ((Fragment_Article) f).mArticle != null
                    && mongoId.equals(((Fragment_Article) f).mArticle.MongoID) && f.getView() != null) {
                return (Fragment_Article) f;
            }
        }
        return null;
    }

    /** B4: saved article among the bookmarks; related article by key, with login first when protected. */
    @Test
    public void savedAndRelatedArticles() throws Exception {
        start();
        mApp.mBookmarkHandler.addBookmark(mApp.mSectionsHandler.findArticle("n1001"));
        mApp.mBookmarkHandler.addBookmark(mApp.mSectionsHandler.findArticle("s2001"));
        mApp.loadSavedArticle(mMain, mApp.mSectionsHandler.findArticle("n1001"));
        final Activity_Mixed_SavedArticles saved = open(mMain, Activity_Mixed_SavedArticles.class);
        final ViewPager savedPager = (ViewPager) saved.findViewById(R.id.content_articlesPager);
        // Two bookmarks give two saved pages.
        assertEquals(2, savedPager.getAdapter().getCount());
        // The pager opens on n1001, which is at index 1 of the two saved pages.
        assertEquals(1, savedPager.getCurrentItem());

        // Fetches the article by key from the server; the test passes null as the last argument.
        mApp.downloadRelatedArticle(mMain, HOST + "/content/get_article_by_key.aspx?key=n1002", null);
        // peekNextStartedActivity does not remove the intent, so nextStarted can still read it on
        // the next line.
        waitFor("related", () -> shadowOf(mMain).peekNextStartedActivity() != null);
        final Intent related = nextStarted(mMain, Activity_Mixed_RelatedArticle.class);
        // The related screen receives the article's MongoID as a string extra, not as a parcelled
        // Article.
        assertEquals("n1002", related.getStringExtra("article"));
        final Activity_Mixed_RelatedArticle relatedScreen = host(Activity_Mixed_RelatedArticle.class, related);
        waitFor("related page", () -> current(relatedScreen, "n1002") != null);

        // A protected article when the config's login module locks articles: the login screen, not the article.
        mApp.mAppConfigRoot.mSubscriptions.mModules.get(0).mArticlesRequireLogin = true;
        mApp.mSubscriptionsHelper.loadServices(mApp.mAppConfigRoot.mSubscriptions);
        assertTrue(mApp.mArticlesRequiresLogin);
        mApp.downloadRelatedArticle(mMain, HOST + "/content/get_article_by_key.aspx?key=n1003", null);
        waitFor("login", () -> shadowOf(mMain).peekNextStartedActivity() != null);
        final Intent login = nextStarted(mMain, Activity_Mixed_FragmentHolderPro.class);
        // 1016 marks a login opened for a protected article, and mAfterLoginRunner keeps the work
        // to resume once login succeeds.
        assertEquals(1016, login.getIntExtra("requestCode", 0));
        assertNotNull(mApp.mAfterLoginRunner);
    }

    /** B5: favourites list the bookmarks (a tap opens the saved article); search finds loaded articles. */
    @Test
    public void favouritesAndSearch() throws Exception {
        start();
        mApp.mBookmarkHandler.addBookmark(mApp.mSectionsHandler.findArticle("n1002"));
        mApp.showFavourites(mMain);
        final Activity_Mixed_Bookmarked favourites = open(mMain, Activity_Mixed_Bookmarked.class);
        final RecyclerView favList = (RecyclerView) favourites.findViewById(R.id.content_list);
        // Only n1002 was bookmarked in this test, so exactly one row is expected.
        waitFor("favourite rows", () -> favList.getChildCount() == 1);
        assertTrue(texts(favList).contains("Council approves new library"));
        favList.getChildAt(0).performClick();
        nextStarted(favourites, Activity_Mixed_SavedArticles.class);

        mApp.showArticleSearch(mMain);
        final Activity_Search_Articles search = open(mMain, Activity_Search_Articles.class);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.content_list);
        // The mixed-case query still finds "Harbour bridge reopens after repairs", so matching
        // ignores case. Exactly one loaded article matches.
        search.search("harbour BRIDGE");
        waitFor("result rows", () -> list.getChildCount() == 1);
        final View row = list.getChildAt(0);
        assertTrue(texts(row).toString(), texts(row).contains("Harbour bridge reopens after repairs"));
        assertFalse(((android.widget.TextView) row.findViewById(R.id.article_timeStamp)).getText().toString().isEmpty());
        final ImageView image = (ImageView) row.findViewById(R.id.article_image);
        waitFor("card image", () -> loaded(image));
        // The card's share button starts a chooser, just as the article page's share link does.
        row.findViewById(R.id.article_shareButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(search).getAction());
        row.findViewById(R.id.article_bookmarkButton).performClick();
        // The card's bookmark button bookmarks the article shown in the row, n1001.
        assertTrue(mApp.mBookmarkHandler.isBookmarked(mApp.mSectionsHandler.findArticle("n1001")));
        row.performClick();
        assertEquals("n1001", ((Article) nextStarted(search, Activity_Mixed_Articles.class).getParcelableExtra("article")).MongoID);
        // With no match the list empties and the empty-text view becomes visible.
        search.search("no such words here");
        waitFor("no rows", () -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.content_emptyText).getVisibility());
    }

    /** B6: the article gallery pages with title and caption, tappable after a rotation; the image view keeps its image when recreated. */
    @Test
    public void galleryAndImageEdit() throws Exception {
        start();
        final Article article = mApp.mSectionsHandler.findArticle("n1001");
        mApp.loadArticleGallery(mMain, article);
        final Activity_PhotoGallery gallery = open(mMain, Activity_PhotoGallery.class);
        final Fragment_ImageGallery fragment = (Fragment_ImageGallery) hosted(gallery);
        final ViewPager pager = find(fragment.getView(), ViewPager.class);
        // n1001's gallery has three images, and the page counter shows "1 / 3" on the first page.
        assertEquals(3, pager.getAdapter().getCount());
        waitFor("first page details", () -> texts(fragment.getView()).contains("Night work"));
        assertTrue(texts(fragment.getView()).toString(), texts(fragment.getView()).contains("Crews worked through the night."));
        assertTrue(texts(fragment.getView()).contains("1 / 3"));
        // The first child fragment of the gallery is page 0.
        final Fragment_Image page = (Fragment_Image) fragment.getChildFragmentManager().getFragments().get(0);
        final int[] taps = new int[1];
        // The listener is replaced before the configuration change. One tap counted afterwards
        // shows that the view's click handler calls the current mImageClick after the change.
        page.mImageClick = v -> taps[0]++;
        page.onConfigurationChanged(gallery.getResources().getConfiguration());
        page.getView().findViewById(R.id.imageView).performClick();
        assertEquals(1, taps[0]);

        // showImageGallery hosts the same gallery in the generic holder activity instead of
        // Activity_PhotoGallery.
        mApp.showImageGallery(mMain, article);
        final Activity_Mixed_FragmentHolderPro holder = open(mMain, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(3, find(hosted(holder).getView(), ViewPager.class).getAdapter().getCount());

        mApp.showImageEdit(mMain, new Image(HOST + "/content/images/gallery2.png", "The new deck", null));
        // A controller is kept here, unlike with host(), so the activity can be recreated later.
        final ActivityController<Activity_Mixed_FragmentHolderPro> edit = Robolectric.buildActivity(Activity_Mixed_FragmentHolderPro.class,
                nextStarted(mMain, Activity_Mixed_FragmentHolderPro.class)).setup();
        assertTrue(hosted(edit.get()) instanceof Fragment_ImageEdit);
        final ImageView first = (ImageView) hosted(edit.get()).getView().findViewById(R.id.imageView);
        waitFor("edit image", () -> loaded(first));
        // recreate() destroys the activity and rebuilds it, together with its restored fragments.
        edit.recreate();
        final Fragment_ImageEdit again = (Fragment_ImageEdit) hosted(edit.get());
        final ImageView second = (ImageView) again.getView().findViewById(R.id.imageView);
        // A new view instance, whose tag and image come back from the restored fragment's Image
        // URL.
        assertNotSame(first, second);
        waitFor("edit image after recreation", () -> loaded(second));
        assertEquals(HOST + "/content/images/gallery2.png", second.getTag());
    }

    /** B7: the RSS list downloads and refreshes (English feed dates on a German device); a tap opens the pager at that item, also after recreation; no items: the toast. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void rssListRefreshOpensAndFails() throws Exception {
        start();
        final AtomicInteger hits = new AtomicInteger();
        // Response number n lists n items, so the first download shows one row and a refresh shows
        // two. This proves that the refresh made a new request.
        Stubs.server().route("/test-b/rss-counting", request -> {
            final int n = hits.incrementAndGet();
            final StringBuilder xml = new StringBuilder("<rss version=\"2.0\"><channel><title>T</title>");
            for (int i = 1; i <= n; i++) {
                xml.append("<item><title>Item ").append(i).append("</title><link>").append(HOST).append("/content/rss/pages/cup.html</link>")
                        .append("<pubDate>Mon, 06 May 2024 21:45:00 +0000</pubDate><guid>c").append(i).append("</guid></item>");
            }
            return StubServer.Response.text(200, "text/xml", xml.append("</channel></rss>").toString());
        });

        mApp.showRssFeed(mMain, "Town news", HOST + "/content/rss/news.xml");
        final Intent intent = nextStarted(mMain, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(Fragment_RssList.class.getName(), intent.getStringExtra("loadThisFragment"));
        final Activity_Mixed_FragmentHolderPro rss = host(Activity_Mixed_FragmentHolderPro.class, intent);
        final RecyclerView list = find(hosted(rss).getView(), RecyclerView.class);
        // news.xml yields three items.
        waitFor("rss rows", () -> list.getChildCount() == 3);
        final View second = list.getChildAt(1);
        // The row shows exactly the title plus one more text under the German locale.
        assertTrue(texts(second).toString(), texts(second).contains("Town wins the cup final") && texts(second).size() == 2);
        second.performClick();
        final Intent pagerIntent = nextStarted(rss, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(Fragment_ViewPager.class.getName(), pagerIntent.getStringExtra("loadThisFragment"));
        // ARGS_ADAPTER_FRAGMENT names the class for each page, and ARGS_DATA carries the parcelled
        // items.
        assertEquals(Fragment_RssArticle.class.getName(), pagerIntent.getStringExtra(Fragment_ViewPager.ARGS_ADAPTER_FRAGMENT));
        final ActivityController<Activity_Mixed_FragmentHolderPro> pagerScreen = Robolectric.buildActivity(Activity_Mixed_FragmentHolderPro.class, pagerIntent).setup();
        final ViewPager pager = find(hosted(pagerScreen.get()).getView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens at the tapped row, index 1, and keeps that index and the three pages
        // after recreate().
        assertEquals(1, pager.getCurrentItem());
        pagerScreen.recreate();
        final ViewPager restored = find(hosted(pagerScreen.get()).getView(), ViewPager.class);
        assertEquals(3, restored.getAdapter().getCount());
        assertEquals(1, restored.getCurrentItem());
        // The same items paged through plain web pages.
        mApp.showViewPager(mMain, "Pages", Fragment_WebView.class.getName(), pagerIntent.getParcelableArrayListExtra(Fragment_ViewPager.ARGS_DATA), 0);
        final ViewPager pages = find(hosted(open(mMain, Activity_Mixed_FragmentHolderPro.class)).getView(), ViewPager.class);
        // registeredFragments maps a page index to the fragment the adapter created for it.
        assertTrue(((Adapter_ViewPager) pages.getAdapter()).registeredFragments.get(0) instanceof Fragment_WebView);

        // Pull to refresh downloads the feed again.
        mApp.showRssFeed(mMain, "Counting", HOST + "/test-b/rss-counting");
        final Activity_Mixed_FragmentHolderPro counting = open(mMain, Activity_Mixed_FragmentHolderPro.class);
        final SwipeRefreshLayout swipe = find(hosted(counting).getView(), SwipeRefreshLayout.class);
        final RecyclerView countingList = find(swipe, RecyclerView.class);
        waitFor("one row", () -> countingList.getChildCount() == 1);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener is
        // read reflectively. setRefreshing(true) alone never calls the listener, so onRefresh is
        // invoked by hand, as a pull gesture would do.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The second request returns two items, and the spinner stops once the fragment has
        // handled the result.
        waitFor("two rows", () -> countingList.getChildCount() == 2 && !swipe.isRefreshing());

        // A feed that fails to download: no rows, the spinner stops, a tap gives the error toast.
        mApp.showRssFeed(mMain, "Broken", HOST + "/content/rss/missing.xml");
        final Activity_Mixed_FragmentHolderPro broken = open(mMain, Activity_Mixed_FragmentHolderPro.class);
        final SwipeRefreshLayout brokenSwipe = find(hosted(broken).getView(), SwipeRefreshLayout.class);
        final RecyclerView brokenList = find(brokenSwipe, RecyclerView.class);
        // missing.xml fails to download. The fragment still stops the spinner and leaves the
        // adapter empty.
        waitFor("spinner stops", () -> !brokenSwipe.isRefreshing());
        assertEquals(0, brokenList.getAdapter().getItemCount());
        ((com.sollario.mustachetest.adapter.rssfeed.Adapter_RssFeedList) brokenList.getAdapter()).mClickListener.onClick(new View(broken));
        assertEquals(mApp.getTranslatedString(R.string.error_opening_article), ShadowToast.getTextOfLatestToast());
        assertNull(next(broken));
    }

    /** B8: ImageHandler loads URLs, files and data URIs into views; listeners hear the end; placeholders by orientation. */
    @Test
    public void imageHandlerLoadsAndPlaceholders() throws Exception {
        start();
        final ArrayList<String> done = new ArrayList<>();
        final ArrayList<String> failed = new ArrayList<>();
        final Listeners.Listener_ImageLoader listener = new Listeners.Listener_ImageLoader() {
            @Override public void complete(String filename) { done.add(filename); }
            @Override public void failed(String filename) { failed.add(filename); }
        };
        final File file = new File(mApp.getCacheDir(), "b8.png");
        final Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same picture AES-encrypted (zero IV), as encrypted images are stored; loaded with its key.
        final byte[] key = "0123456789abcdef".getBytes("US-ASCII");
        // ZeroBytePadding is a padding mode of the BC provider, which is why the "BC" provider
        // must be registered. The 16-byte ASCII key selects AES-128, and the IV is 16 zero bytes.
        final javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/ZeroBytePadding", "BC");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(new byte[16]));
        final File encrypted = new File(mApp.getCacheDir(), "b8.enc");
        try (FileOutputStream out = new FileOutputStream(encrypted)) {
            out.write(cipher.doFinal(java.nio.file.Files.readAllBytes(file.toPath())));
        }
        final String url = HOST + "/content/images/sport1.png";
        final String fileUrl = "file://" + file.getAbsolutePath();
        final String dataUri = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        final String missing = HOST + "/content/images/missing.png";
        // views and keys are parallel arrays: index 3 is the missing image, and index 4 is the
        // encrypted file, the only one loaded with the key.
        final ImageView[] views = new ImageView[5];
        final ViewGroup content = (ViewGroup) mMain.findViewById(android.R.id.content);
        final String encryptedUrl = "file://" + encrypted.getAbsolutePath();
        final String[] keys = {url, fileUrl, dataUri, missing, encryptedUrl};
        for (int i = 0; i < 5; i++) {
            views[i] = new ImageView(mMain);
            // Each view is attached to the activity content before it is loaded.
            content.addView(views[i]);
            MustacheApplication.mImageHandler.loadImage(views[i], keys[i], true, listener, i == 4 ? key : null);
            // The tag and the AsyncDrawable placeholder are set synchronously inside loadImage,
            // before any decoding finishes.
            assertEquals(keys[i], views[i].getTag());
            assertTrue(views[i].getDrawable() instanceof BitmapWorkerTask.AsyncDrawable);
        }
        // Each of the five loads reports exactly once, through either complete or failed.
        waitFor("loads end", () -> done.size() + failed.size() == 5);
        assertTrue(done.toString(), done.contains(url) && done.contains(fileUrl) && done.contains(dataUri) && done.contains(encryptedUrl));
        // The missing URL is the only failure, so it is at index 0 of failed.
        assertEquals(missing, failed.get(0));
        // The memory cache is keyed by the same string that was passed to loadImage. A height of 3
        // for the encrypted entry shows that it decrypted to the original 4x3 picture.
        assertEquals(4, MustacheApplication.mImageHandler.mImageCache.getBitmapFromMemCache(fileUrl).getBitmap().getWidth());
        assertEquals(3, MustacheApplication.mImageHandler.mImageCache.getBitmapFromMemCache(encryptedUrl).getBitmap().getHeight());
        // Index 3 is skipped because the missing image never gets a bitmap.
        for (int i : new int[]{0, 1, 2, 4}) {
            final ImageView v = views[i];
            waitFor("image shown " + i, () -> loaded(v));
            assertNotNull(MustacheApplication.mImageHandler.mImageCache.getBitmapFromMemCache(keys[i]));
        }
        // A picture larger than its laid-out view is decoded downsampled (400x300 into 50x50: a quarter).
        final File large = new File(mApp.getCacheDir(), "b8-large.png");
        try (FileOutputStream out = new FileOutputStream(large)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ImageView small = new ImageView(mMain);
        // layout() gives the view a size of 50x50 without attaching it, and the loader uses that
        // size to choose the decode size.
        small.layout(0, 0, 50, 50);
        MustacheApplication.mImageHandler.loadImage(small, large.getAbsolutePath(), false, listener, null);
        waitFor("large image", () -> done.contains(large.getAbsolutePath()));
        // 400 / 4 = 100, so the picture was decoded at a quarter of its width (and 300 / 4 = 75 in
        // height) rather than at full size.
        assertEquals(100, MustacheApplication.mImageHandler.mImageCache.getBitmapFromMemCache(large.getAbsolutePath()).getBitmap().getWidth());
        // A second load of a cached image is set at once.
        final ImageView again = new ImageView(mMain);
        // url is already in the memory cache from the first loop, so loadImage sets it directly
        // and loaded() is true without a wait.
        MustacheApplication.mImageHandler.loadImage(again, url, false, listener, null);
        assertTrue(loaded(again));

        final ImageView background = new ImageView(mMain);
        content.addView(background);
        // Changing qualifiers switches the configuration's orientation, and applyPlaceHolder picks
        // the "article" image for it: news1 when portrait, news2 when landscape.
        RuntimeEnvironment.setQualifiers("port");
        mApp.applyPlaceHolder(background, "article");
        assertEquals(HOST + "/content/images/news1.png", background.getTag());
        RuntimeEnvironment.setQualifiers("land");
        mApp.applyPlaceHolder(background, "article");
        assertEquals(HOST + "/content/images/news2.png", background.getTag());
        waitFor("placeholder shown", () -> loaded(background));
        // An unknown placeholder name leaves the view's tag, and so its image, unchanged.
        mApp.applyPlaceHolder(background, "no-such-placeholder");
        assertEquals(HOST + "/content/images/news2.png", background.getTag());
    }
}
