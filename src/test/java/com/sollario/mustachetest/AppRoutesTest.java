/*
 * Starts the app under Robolectric through startApp, then drives MustacheApplication's route
 * methods and the main menu, checking the intent that each route starts. next() takes started
 * intents in order, so each check uses up one start, and a final assertNull(next()) shows that
 * nothing extra was started. started and chosen check an intent's target screen, hosted fragment
 * or chooser wrapping. rows and clickMenu read and tap list rows by their visible text. The host,
 * hosted and webView helpers from the base class reach the started screen so its content can be
 * checked. Most tests call launch first. translations checks the application before launch, and
 * nightModeIsStoredAndTold writes preferences before launch so that start-up reads them.
 */
package com.sollario.mustachetest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.Activity_Puzzles;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_Settings;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.fragment.Fragment_DataCaptureForm;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.fragment.Fragment_WebViewStaticContent;
import com.sollario.mustachetest.fragment.commenting.Fragment_Commenting;
import com.sollario.mustachetest.fragment.commenting.Fragment_MuutCommenting;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.rssfeed.Fragment_RssList;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A2-A8 and A10: the app's routes, started from the launcher as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class AppRoutesTest extends AppTestBase {

    /**
     * The terms page, checked through the menu route, openUrl and openWebBrowser.
     */
    static final String TERMS = HOST + "/config/terms.html";

    /**
     * Set by launch; each test that uses activity or app calls launch first.
     */
    MixedMainActivity activity;
    MustacheApplication app;

    void launch() throws Exception {
        activity = startApp();
        // The routes under test are methods of the application object, so it is taken from the
        // launched activity.
        app = (MustacheApplication) activity.getApplication();
    }

    Intent next() {
        // Robolectric's getNextStartedActivity removes and returns the oldest start not yet read,
        // or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent started, checked for its screen and hosted fragment. */
    static Intent started(Intent intent, Class<?> screen, Class<?> fragment) {
        // A null intent fails with a message naming the screen that was expected.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The "loadThisFragment" extra holds the fragment's class name; passing null for fragment
        // asserts that the extra is absent.
        assertEquals(fragment == null ? null : fragment.getName(), intent.getStringExtra("loadThisFragment"));
        return intent;
    }

    /** The intent a chooser offers. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the intent wrapped in the chooser, so callers can check its data and extras.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static ArrayList<String> rows(ListView list) {
        final ArrayList<String> out = new ArrayList<>();
        final ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View row = adapter.getView(i, null, list);
            // Uses the first text found in the row's view; a row with none falls back to its
            // adapter item's string form.
            out.add(texts(row).isEmpty() ? String.valueOf(adapter.getItem(i)) : texts(row).get(0));
        }
        return out;
    }

    void clickMenu(String label) {
        final ListView menu = (ListView) activity.findViewById(R.id.config_menu);
        // The match must be exact, leading spaces included: "News" without its four spaces gives
        // -1, and the assert prints every row.
        final int position = rows(menu).indexOf(label);
        assertTrue("no menu row " + label + " in " + rows(menu), position >= 0);
        // Runs the list's item-click handling at that position, as a tap would.
        shadowOf(menu).performItemClick(position);
    }

    /** A2: the main screen's menu rows run the matching routes. */
    @Test
    public void menuRowsRunTheirRoutes() throws Exception {
        launch();
        // The menu adapter and the "News" section both load after launch, so the test waits for
        // each before clicking.
        waitFor("menu", () -> ((ListView) activity.findViewById(R.id.config_menu)).getAdapter() != null);
        waitFor("sections", () -> app.mSectionsHandler.findSection("News") != null);

        // News shows the section list in place and starts nothing; otherwise next() after the RSS
        // click would return the News intent and fail.
        clickMenu("    News");
        final View sectionList = activity.findViewById(R.id.config_sectionList);
        assertEquals(View.VISIBLE, sectionList.getVisibility());
        // The list must show exactly as many items as the section has articles.
        assertEquals(app.mSectionsHandler.findSection("News").Articles.size(),
                ((android.support.v7.widget.RecyclerView) sectionList).getAdapter().getItemCount());

        clickMenu("    Latest (RSS)");
        assertEquals(HOST + "/content/rss/news.xml", started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_RssList.class).getStringExtra("url"));
        clickMenu("    Archive");
        // Archive and Bookmarks both expect the "pub-daily" publication guid.
        assertEquals("pub-daily", started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_Mixed_EditionArchivePro.class).getStringExtra("PUBLICATIONGUID"));
        clickMenu("    Downloads");
        assertTrue(started(next(), Activity_Mixed_ReaderSavedEditionsPro.class, null).getBooleanExtra("fromMenu", false));
        clickMenu("    Bookmarks");
        assertEquals("pub-daily", started(next(), Activity_Mixed_ReaderBookmarked.class, null).getStringExtra("PUBLICATIONGUID"));
        clickMenu("More");
        // Tapping the "More" tab heading opens settings with that tab as "metaObj"; the Settings
        // row opens settings without it.
        final AppConfig_MenuTabContent tab = started(next(), Activity_Mixed_Settings.class, null).getParcelableExtra("metaObj");
        assertEquals("More", tab.getName());
        clickMenu("    Settings");
        assertFalse(started(next(), Activity_Mixed_Settings.class, null).hasExtra("metaObj"));
        clickMenu("    Terms and conditions");
        final Intent url = started(next(), Activity_FragmentHolderPro.class, Fragment_WebView.class);
        assertEquals(TERMS, url.getStringExtra("url"));
        // Terms from the main menu opens as a dialog, while the privacy page opened from settings
        // does not.
        assertTrue(url.getBooleanExtra("isDialog", false));
        clickMenu("    Weather");
        assertEquals(HOST + "/services/forecast.html", started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_WebView.class).getStringExtra("url"));
        clickMenu("    Puzzles");
        started(next(), Activity_Puzzles.class, null);
        // Shows that Puzzles was the last start and that no row queued a second intent.
        assertNull(next());
    }

    /** A3: openUrl offers a chooser (facebook links rewritten for the installed app); openWebBrowser and
     * openHtmlContent host their web screens, as dialogs unless "fullScreen". */
    @Test
    public void linksOpenTheirScreens() throws Exception {
        launch();
        app.openUrl(activity, TERMS);
        // openUrl always offers a chooser; with no facebook app installed the link passes through
        // unchanged.
        assertEquals(TERMS, chosen(next()).getDataString());
        final String fb = "https://www.facebook.com/sollario";
        app.loadWebLink(activity, fb, null);
        assertEquals(fb, chosen(next()).getDataString());
        // The expected rewrite differs by installed version code: 3002850 gives the facewebmodal
        // form and 3002849 the page form, checked through both openUrl and loadWebLink.
        installFacebook(3002850);
        app.openUrl(activity, fb);
        assertEquals("fb://facewebmodal/f?href=" + fb, chosen(next()).getDataString());
        installFacebook(3002849);
        app.loadWebLink(activity, fb, null);
        assertEquals("fb://page/" + fb, chosen(next()).getDataString());

        app.openWebBrowser(activity, "Terms", TERMS, null);
        final Intent dialog = started(next(), Activity_FragmentHolderPro.class, Fragment_WebView.class);
        // A null style opens the page as a dialog with a close button.
        assertTrue(dialog.getBooleanExtra("isDialog", false) && dialog.getBooleanExtra("showCloseButton", false));
        // The started screen itself is then checked: its hosted fragment, the URL its web view
        // loaded and its action bar title.
        final Activity browser = host(dialog);
        assertEquals(Fragment_WebView.class, hosted(browser).getClass());
        assertEquals(TERMS, shadowOf(webView(hosted(browser))).getLastLoadedUrl());
        assertEquals("Terms", ((AppCompatActivity) browser).getSupportActionBar().getTitle());
        app.openWebBrowser(activity, "Terms", TERMS, "FULLSCREEN");
        // "FULLSCREEN" drops the isDialog extra; openHtmlContent below does the same with
        // "fullScreen".
        assertFalse(started(next(), Activity_FragmentHolderPro.class, Fragment_WebView.class).hasExtra("isDialog"));

        final String html = "<html><body><h1>About</h1></body></html>";
        app.openHtmlContent(activity, "About", html, "fullScreen");
        final Intent content = started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_WebViewStaticContent.class);
        assertFalse(content.hasExtra("isDialog"));
        // Static content reaches the web view through loadDataWithBaseURL, and the loaded data
        // must be the HTML string itself.
        assertEquals(html, shadowOf(webView(hosted(host(content)))).getLastLoadDataWithBaseURL().data);
    }

    void installFacebook(int versionCode) {
        final PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Removing the package first lets a second call replace the version code.
        shadowOf(app.getPackageManager()).removePackage(info.packageName);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A4: comments need login (config); once logged in they open with the article's id or link; Muut gets the id. */
    @Test
    public void commentsOpenAfterLogin() throws Exception {
        launch();
        waitFor("sections", () -> app.mSectionsHandler.findSection("News") != null);
        final Article article = app.mSectionsHandler.findSection("News").Articles.get(0);

        // The config must require login, or the first loadComments would not open the login
        // screen.
        assertTrue(app.mCommentsRequiresLogin);
        app.loadComments(activity, article);
        // The login screen must be started with requestCode 1014.
        assertEquals(1014, started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_SubscriptionLogin.class).getIntExtra("requestCode", 0));

        // Logs in through the first registered service; logIn comes from the base class.
        final SubscriptionService service = app.mSubscriptionsHelper.mServices.values().iterator().next();
        logIn(service);

        app.loadComments(activity, article);
        final Intent comments = started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_Commenting.class);
        // The URL is HOST + "/comments/" + ExternalId, checked both as the extra and as the URL
        // the web view loaded.
        assertEquals(HOST + "/comments/" + article.ExternalId, comments.getStringExtra("url"));
        assertEquals(HOST + "/comments/" + article.ExternalId, loadedUrl(comments));
        app.loadFacebookComments(activity, article);
        // Facebook comments pass the article's shareLink as the href.
        assertEquals(HOST + "/comments/facebook?href=" + article.shareLink,
                started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_Commenting.class).getStringExtra("url"));

        // With mUsesMuut set, loadComments switches to the Muut fragment and the "/comments/muut/"
        // path.
        app.mUsesMuut = true;
        app.loadComments(activity, article);
        final Intent muut = started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_MuutCommenting.class);
        assertEquals(HOST + "/comments/muut/" + article.ExternalId, loadedUrl(muut));

        // A blank Article has no ExternalId or shareLink, so neither load may start anything; one
        // assertNull covers both, because next() would return either start.
        final Article bare = new Article();
        app.loadComments(activity, bare);
        app.loadFacebookComments(activity, bare);
        assertNull(next());
    }

    /** The host of a login screen ends the login flow: closing frees the flag; only a login
     * that succeeds (RESULT_OK) runs mAfterLoginRunner. */
    @Test
    public void loginHostEndsTheLoginFlow() throws Exception {
        launch();
        // One-element arrays serve as counters, because captured locals in a lambda must be
        // effectively final.
        final int[] runs = new int[1];
        app.mAfterLoginRunner = () -> runs[0]++;
        app.showSubscriptions(activity);
        // showSubscriptions sets the flag when it opens the login screen.
        assertTrue(app.mIsShowingLogin);
        // Closing the screen without logging in must clear the flag and leave the runner unrun.
        host(started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_SubscriptionLogin.class)).finish();
        assertFalse(app.mIsShowingLogin);
        assertEquals(0, runs[0]);

        app.showSubscriptions(activity);
        final Activity login = host(started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_SubscriptionLogin.class));
        // typeAndLogin comes from the base class and fills in and submits the form.
        typeAndLogin(login, "reader@example.com", "reader-pass");
        // The login answer arrives after the tap, so the test waits until the screen is finishing.
        waitFor("login screen closes", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(app.mIsShowingLogin);
        assertEquals(1, runs[0]);
    }

    /** A5: share the app or a text, and feedback with the fallback address and the device info. */
    @Test
    public void shareAndFeedback() throws Exception {
        launch();
        app.share(activity);
        Intent send = chosen(next());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing the app sends its store listing URL and sets no subject.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
        app.share(activity, HOST + "/content/share/n1001.html", "Read this");
        send = chosen(next());
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // For a shared text, the message is the subject, a space, then the URL.
        assertEquals("Read this " + HOST + "/content/share/n1001.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // An empty address falls back to the resource address. The HTML body must come out as text
        // starting "Hello", followed by app name, version and device lines.
        app.sendFeedback(activity, "", "Feedback", "<p>Hello</p>");
        final Intent email = chosen(next());
        assertArrayEquals(new String[]{app.getString(R.string.settings_feedback_emailAddress)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        final String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Hello") && body.contains("\nApp: " + app.getName())
                && body.contains("\nApp version: 1.0\n")
                && body.contains("\nDevice type: "));
        // The address is expected trimmed of its surrounding spaces.
        app.sendFeedback(activity, " news@127.0.0.1 ", "Feedback", "");
        assertArrayEquals(new String[]{"news@127.0.0.1"}, chosen(next()).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** A6: init restores the stored night mode; switchNightMode stores the flag and tells every listener. */
    @Test
    public void nightModeIsStoredAndTold() throws Exception {
        // Written before launch, to the same file and key the app reads at start-up.
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isNightMode", true).commit();
        launch();
        assertTrue(app.mIsNightMode);
        // told[i] counts calls to listener i; each switch calls each listener once, giving {1, 1}
        // and then {2, 2}.
        final int[] told = new int[2];
        app.mNightModeListeners.add(() -> told[0]++);
        app.mNightModeListeners.add(() -> told[1]++);
        app.switchNightMode();
        assertFalse(app.mIsNightMode);
        // The default of true means this passes only if false was actually stored.
        assertFalse(prefs.getBoolean("isNightMode", true));
        assertArrayEquals(new int[]{1, 1}, told);
        app.switchNightMode();
        // The default of false means this passes only if true was actually stored.
        assertTrue(prefs.getBoolean("isNightMode", false));
        assertArrayEquals(new int[]{2, 2}, told);
    }

    /** A7: the three showSettings forms list the settings items; a selected one runs; clear cache keeps the config. */
    @Test
    public void settingsListAndClearCache() throws Exception {
        launch();
        app.showSettings(activity);
        final Activity_Mixed_Settings settings = host(started(next(), Activity_Mixed_Settings.class, null));
        final ListView list = (ListView) settings.findViewById(R.id.settings_list);
        // Expected row order; Clear cache is index 2 and Privacy policy index 4, as used below.
        assertEquals("[Night mode, Choose your region, Clear cache, Terms and conditions, Privacy policy, Send feedback]", rows(list).toString());

        // The third tab of the menu config; its rows are shown translated, hence "Sign in".
        final AppConfig_MenuTabContent more = app.mAppConfigRoot.mMenu.mTabs.mTabs.get(2);
        app.showSettings(activity, more);
        final ListView tabList = (ListView) host(started(next(), Activity_Mixed_Settings.class, null)).findViewById(R.id.settings_list);
        assertEquals(more.mItems.size(), tabList.getAdapter().getCount());
        assertTrue(rows(tabList).toString(), rows(tabList).contains("Sign in"));

        // Item 4 of the settings menu is the privacy entry.
        final AppConfig_MenuItem privacy = app.mAppConfigRoot.mSettings.mMenuItems.get(4);
        app.showSettings(activity, null, privacy);
        // Android hands the intent on through a Parcel.
        final android.os.Parcel parcel = android.os.Parcel.obtain();
        next().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        final Intent parcelled = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Parcelable extras read back from a parcel need a class loader that knows the app's
        // classes; without it the extras may fail to unmarshal.
        parcelled.setExtrasClassLoader(app.getClassLoader());
        final Activity_Mixed_Settings selected = host(started(parcelled, Activity_Mixed_Settings.class, null));
        // The selected item is shown checked, and its route runs when the screen opens, so the
        // screen's next start is the privacy page.
        assertEquals(4, ((ListView) selected.findViewById(R.id.settings_list)).getCheckedItemPosition());
        final Intent page = started(shadowOf(selected).getNextStartedActivity(), Activity_FragmentHolderPro.class, Fragment_WebView.class);
        assertEquals(HOST + "/config/privacy.html", page.getStringExtra("url"));
        assertFalse(page.hasExtra("isDialog"));

        // A file in the images folder, to show that clearing the cache removes it.
        final File stale = new File(app.getCacheDir(), "images/old.jpg");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        final SharedPreferences prefs = app.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
        // Night mode is written so the test can show that clearing the cache also removes that
        // preference.
        prefs.edit().putBoolean("isNightMode", true).commit();
        // Row 2 is "Clear cache".
        shadowOf(list).performItemClick(2);
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getCacheDir(), "images").exists());
        // The config file and the video placeholder image must survive clearing the cache.
        assertTrue(new File(app.getCacheDir(), "config/config.json").exists());
        assertTrue(new File(app.getCacheDir(), "videoPlaceHolderImage.jpg").exists());
        assertFalse(prefs.contains("isNightMode"));
    }

    /** A8: translations from the config bundle, else the text itself, by text and by resource. */
    @Test
    public void translations() throws Exception {
        // Before launch no config bundle is loaded, so the text comes back unchanged.
        final MustacheApplication fresh = (MustacheApplication) RuntimeEnvironment.getApplication();
        assertEquals("Log in", fresh.getTranslatedString("Log in"));
        launch();
        assertEquals("Sign in", app.getTranslatedString("Log in"));
        // A text missing from the bundle is returned as it is.
        assertEquals("Not in the file", app.getTranslatedString("Not in the file"));
        // The resource form returns these resources' own text.
        assertEquals("Loading…", app.getTranslatedString(R.string.str_loading));
        assertEquals("Settings", app.getTranslatedString(R.string.settings_title));
        waitFor("menu", () -> ((ListView) activity.findViewById(R.id.config_menu)).getAdapter() != null);
        // Menu labels also go through translation.
        assertTrue(rows((ListView) activity.findViewById(R.id.config_menu)).contains("    Sign in"));
    }

    /** A10: puzzles (only with the build flag), the data-capture form closing with RESULT_OK, and video. */
    @Test
    public void puzzlesFormAndVideo() throws Exception {
        launch();
        app.loadPuzzles(activity);
        final Activity puzzles = host(started(next(), Activity_Puzzles.class, null));
        assertEquals(app.getString(R.string.urls_puzzles), shadowOf((WebView) puzzles.findViewById(R.id.puzzles_webView)).getLastLoadedUrl());
        // With the build flag off, loadPuzzles starts nothing.
        app.mUsesPuzzles = false;
        app.loadPuzzles(activity);
        assertNull(next());

        app.showDataCaptureForm(activity, 1020);
        final Activity form = host(started(next(), Activity_Mixed_FragmentHolderPro.class, Fragment_DataCaptureForm.class));
        final WebView web = webView(hosted(form));
        assertEquals(app.getString(R.string.urls_dataCaptureForm), shadowOf(web).getLastLoadedUrl());
        // Reporting the finished "done" URL must close the form with RESULT_OK and show a toast.
        shadowOf(web).getWebViewClient().onPageFinished(web, app.getString(R.string.urls_dataCaptureDone));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());

        final String video = HOST + "/content/video/clip.mp4";
        app.loadVideo(activity, video);
        final Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video, play.getDataString());
        assertEquals("video/*", play.getType());
    }
}
