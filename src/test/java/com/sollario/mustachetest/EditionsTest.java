/*
 * Robolectric tests of the app's edition flows: opening an edition (offline, behind a login, after
 * access expires, behind a purchase), the publication archive shelf, downloads that finish, fail
 * or are cancelled, the downloads screen, the launcher's latest editions, supplements and zones.
 * Each test calls start() to launch the main activity through AppTestBase, then calls an app route
 * and checks the Intent that waitForStarted returns, often hosting it with host or hostFragment to
 * inspect its views. ReaderManager's statics are shared between tests, so clearStatics empties its
 * edition catalogue and download listener before each test. Held is a local socket host that keeps
 * zip requests open, so a download can be seen queued, part-way, refused or cancelled. release()
 * cancels whatever is still downloading and closes that host.
 */
package com.sollario.mustachetest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.TestBilling;
import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements_Recycled_Vulcan;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Phone;
import com.sollario.mustachetest.fragment.supplements.vulcan.Fragment_SupplementsContainer_Vulcan_Phone;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C5: opening, archive, downloads, downloads screen, supplements and zones. */
@RunWith(RobolectricTestRunner.class)
public class EditionsTest extends AppTestBase {

    /**
     * DAILY is a publication guid; TUESDAY and MONDAY are the guids of two of its editions, titled
     * Tuesday 7 May 2024 and Monday 6 May 2024 on the shelf. TUESDAY is the one loadPublication is
     * expected to open as the newest.
     */
    static final String DAILY = "pub-daily", TUESDAY = "7a8b9c0d-1e2f-4a3b-9c4d-5e6f7a8b9c0d",
            MONDAY = "3f2b1c4d-5e6f-4a7b-8c9d-0e1f2a3b4c5d";

    /**
     * Set by start(); every test calls start() before it uses main or app.
     */
    MixedMainActivity main;
    MustacheApplication app;
    /**
     * Set only by tests that hold zip requests; release() uses a non-null value as the sign that
     * downloads may still be stalled on its sockets.
     */
    Held held;

    @Before
    public void clearStatics() {
        // The reader's catalogue is static and outlives the application of an earlier test.
        ReaderManager.mEditionStubs.clear();
        // Cleared as well, so no listener registered by an earlier test's screen stays set on the
        // static field.
        ReaderManager.mEditionsDownloadListener = null;
    }

    @After
    public void release() throws Exception {
        // Drops purchases that TestBilling.own granted, so a later test starts with nothing owned.
        TestBilling.clear();
        if (held != null) {
            // Downloads are cancelled before the host closes. The wait below then blocks until
            // ReaderManager reports none running, so the next test's clearStatics does not race a
            // download that is still ending.
            for (EditionStub stub : ReaderManager.getDownloadingEditions()) {
                ReaderManager.cancelEditionDownload(stub.mEditionGuid, stub.mPubGuid);
            }
            held.close();
            waitFor("downloads ended", () -> ReaderManager.getDownloadingEditions().isEmpty());
        }
    }

    /**
     * startApp comes from AppTestBase. The cast gives the tests MustacheApplication's routes
     * (loadEdition, showArchive and the rest) and its config and helper fields.
     */
    void start() throws Exception {
        main = startApp();
        app = (MustacheApplication) main.getApplication();
    }

    /**
     * Each default passed to the getters is the opposite of the expected value: editionPage
     * defaults to 0 against an expected -1, and isfromsearch defaults to true against an expected
     * false. A reader Intent that lacks either extra therefore fails the check.
     */
    static void assertReader(Intent reader, String editionGuid) {
        assertEquals(editionGuid, ((EditionStub) reader.getParcelableExtra("edition")).mEditionGuid);
        assertEquals(-1, reader.getIntExtra("editionPage", 0));
        assertFalse(reader.getBooleanExtra("isfromsearch", true));
    }

    /**
     * listEditions (AppTestBase) fills ReaderManager.mEditionStubs for the publication; the stubs
     * are then searched in list order. A null editionGuid matches the first stub, which is how the
     * tests take some edition of pub-weekend without knowing its guid. No match throws
     * AssertionError.
     */
    EditionStub edition(String pubGuid, String editionGuid) throws Exception {
        listEditions(pubGuid);
        for (EditionStub stub : ReaderManager.mEditionStubs.get(pubGuid)) {
            if (editionGuid == null || stub.mEditionGuid.equals(editionGuid)) return stub;
        }
        throw new AssertionError("no edition " + editionGuid);
    }

    /**
     * The active network saved by setOnline(false), so setOnline(true) can put the same one back.
     */
    android.net.NetworkInfo network;

    void setOnline(boolean online) {
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved only when going offline, so calls must pair false then true.
        // setOnline(true) with nothing saved would set a null active network, which is offline.
        if (!online) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    String toast() {
        // The text of the most recent toast shown in this test; tests compare it with translated
        // strings.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hosts the screen an app route started, as Android would, and gives its fragment. */
    static <T extends Fragment> T hostFragment(Intent intent, Class<T> type) {
        // type.cast throws ClassCastException if the hosted fragment is not of the requested
        // class, so a wrong route fails here rather than later on a view lookup.
        return type.cast(hosted(host(Activity_Mixed_FragmentHolderPro.class, intent)));
    }

    /**
     * Turns each download callback into a string, in the order it arrives. Tests match these exact
     * strings, such as "progress 45", "finished" and "failed REQUEST_CANCELLED".
     */
    static class Recorder implements Listeners.EditionDownloadListener {
        /**
         * Written by whichever thread delivers the callbacks and read by the test thread's waitFor
         * polls. A CopyOnWriteArrayList lets both sides use it without a
         * ConcurrentModificationException.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        public void editionInQueue() { events.add("queued"); }
        public void updateEditionProgress(Integer p) { events.add("progress " + p); }
        public void editionDownloadFinished() { events.add("finished"); }
        public void editionDownloadFailed(DownloaderException ex) { events.add("failed " + ex.error()); }
    }

    /** An edition-zip host that holds each request until the test answers it. */
    static class Held {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        /**
         * Every accepted connection, in arrival order. Nothing reads the requests, so each client
         * stays waiting until answer404, answerHalf or close acts on its socket.
         */
        final List<Socket> sockets = new CopyOnWriteArrayList<>();

        Held() throws IOException {
            // Accepts for as long as the server is open. server.close() makes accept() throw, and
            // the catch lets the thread end.
            final Thread accept = new Thread(() -> {
                try {
                    while (true) sockets.add(server.accept());
                } catch (IOException closed) {
                }
            });
            // A daemon thread cannot keep the test JVM alive if close() is never called.
            accept.setDaemon(true);
            accept.start();
        }

        String url() {
            // The braces are left for the reader to fill with the stub's guids, in the same form
            // as the other zip URLs the tests assign to ReaderManager.mEditionZipUrl.
            return "http://127.0.0.1:" + server.getLocalPort() + "/zip/{PUB_GUID}/{EDITION_GUID}.zip";
        }

        /**
         * Answers every held request with an empty 404 and closes it. The list is then cleared, so
         * a later answer or close does not act on these closed sockets again.
         */
        void answer404() throws IOException {
            for (Socket s : sockets) {
                final OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                out.flush();
                s.close();
            }
            sockets.clear();
        }

        /** Starts a 1000-byte answer and sends half of it, so the download is 45% through. */
        void answerHalf() throws IOException {
            // Only the first held request is answered. Its socket stays open with 500 of the 1000
            // promised bytes unsent, so the transfer stalls until it is cancelled or close() cuts
            // it off.
            final OutputStream out = sockets.get(0).getOutputStream();
            out.write("HTTP/1.1 200 OK\r\nContent-Type: application/zip\r\nContent-Length: 1000\r\n\r\n".getBytes());
            out.write(new byte[500]);
            out.flush();
        }

        /**
         * Closing the server ends the accept thread. Closing each socket ends any transfer that
         * answerHalf left stalled mid-body.
         */
        void close() throws IOException {
            server.close();
            for (Socket s : sockets) s.close();
        }
    }

    // ------------------------------------------------------------------ C1

    /** C1: loadPublication fetches the editions list and opens the newest published edition in the reader. */
    @Test
    public void loadPublicationOpensNewestEdition() throws Exception {
        start();
        app.loadPublication(main, DAILY);
        assertReader(waitForStarted(main, Activity_Mixed_Reader.class), TUESDAY);
    }

    /** C1 branches: offline toast; login screen, then the reader after login; expired access re-verified. */
    @Test
    public void openEditionOfflineLoginAndExpiry() throws Exception {
        start();
        final EditionStub tuesday = edition(DAILY, TUESDAY);

        setOnline(false);
        app.loadEdition(main, tuesday);
        // The offline toast is posted to the main looper; idling runs it before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getTranslatedString(R.string.reader_notAvailableOffline), toast());
        // Offline, no activity may be started at all, neither the reader nor a login screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        setOnline(true);

        // The reader needs a login: the login screen opens for this edition.
        app.mAppConfigRoot.mSubscriptions.mModules.get(0).mReaderRequiresLogin = true;
        // The login flag is changed in the loaded config, so services are rebuilt from it before
        // the next loadEdition sees the change.
        app.mSubscriptionsHelper.loadServices(app.mAppConfigRoot.mSubscriptions);
        app.loadEdition(main, tuesday);
        final Intent login = waitForStarted(main, Activity_Mixed_FragmentHolderPro.class);
        // 1008 is the request code the login screen must carry for this path; the edition it
        // should open rides along as singleedition.
        assertEquals(1008, login.getIntExtra("requestCode", 0));
        assertEquals(TUESDAY, ((EditionStub) login.getParcelableExtra("singleedition")).mEditionGuid);
        // loadEdition leaves the pending open here; running it after logIn is what resumes the
        // request.
        assertNotNull(app.mAfterLoginRunner);

        // A successful login resumes the request.
        final SubscriptionService service = app.mSubscriptionsHelper.getUserPasswordService();
        logIn(service);
        app.mAfterLoginRunner.run();
        assertReader(waitForStarted(main, Activity_Mixed_Reader.class), TUESDAY);

        // Access has run out: the login is verified again, then the reader opens.
        final java.lang.reflect.Field expires = SubscriptionService.class.getDeclaredField("mAccessExpires");
        expires.setAccessible(true);
        expires.setLong(service, System.currentTimeMillis() - 1000);
        app.loadEdition(main, tuesday);
        assertReader(waitForStarted(main, Activity_Mixed_Reader.class), TUESDAY);
        assertFalse(service.hasAuthorisationExpired());

        // Expired with credentials the server refuses: the login-failed message.
        expires.setLong(service, System.currentTimeMillis() - 1000);
        final java.lang.reflect.Field password = SubscriptionService.class.getDeclaredField("mPassword");
        password.setAccessible(true);
        password.set(service, "wrong");
        app.loadEdition(main, tuesday);
        waitFor("login failed dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && app.getTranslatedString(R.string.login_failed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // After the failed login, the reader must not have been started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** C1 purchase: with single-edition purchases, an unpaid edition goes to the purchase screen; once owned it opens. */
    @Test
    public void openEditionNeedsPurchase() throws Exception {
        start();
        final EditionStub tuesday = edition(DAILY, TUESDAY);
        // Adds a Google module that sells single editions next to the existing module, then
        // rebuilds services so loadEdition checks payment.
        final AppConfig_SubscriptionModule payments = new AppConfig_SubscriptionModule();
        payments.mType = "Google";
        payments.mSinglePurchase = true;
        app.mAppConfigRoot.mSubscriptions.mModules.add(payments);
        app.mSubscriptionsHelper.loadServices(app.mAppConfigRoot.mSubscriptions);

        app.loadEdition(main, tuesday);
        final Intent purchase = waitForStarted(main, Activity_Mixed_FragmentHolderPro.class);
        assertTrue(purchase.getStringExtra("loadThisFragment").endsWith("Fragment_SubscriptionPurchase"));

        // A one-element array, because the lambda below can only capture an effectively final
        // variable; it counts the callbacks of the payment response.
        final int[] paid = new int[1];
        final com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse response = (stub, position) -> paid[0]++;
        // While the edition is not owned, checkPaymentsMethod opens the purchase screen again and
        // never calls the response.
        app.checkPaymentsMethod(main, tuesday, 0, response);
        assertTrue(waitForStarted(main, Activity_Mixed_FragmentHolderPro.class).getStringExtra("loadThisFragment").endsWith("Fragment_SubscriptionPurchase"));
        assertEquals(0, paid[0]);

        // Once TestBilling marks the edition as owned, the same check calls the response exactly
        // once, and loadEdition opens the reader.
        TestBilling.own(TUESDAY);
        app.checkPaymentsMethod(main, tuesday, 0, response);
        assertEquals(1, paid[0]);
        app.loadEdition(main, tuesday);
        assertReader(waitForStarted(main, Activity_Mixed_Reader.class), TUESDAY);
    }

    // ------------------------------------------------------------------ C2, C3

    Fragment_Mixed_EditionArchivePro openArchive() throws Exception {
        // The archive Intent must name the archive fragment and the publication. The shelf is
        // ready once it shows both editions and at least one Download button.
        app.showArchive(main, true, DAILY);
        final Intent intent = waitForStarted(main, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(Fragment_Mixed_EditionArchivePro.class.getName(), intent.getStringExtra("loadThisFragment"));
        assertEquals(DAILY, intent.getStringExtra("PUBLICATIONGUID"));
        final Fragment_Mixed_EditionArchivePro archive = hostFragment(intent, Fragment_Mixed_EditionArchivePro.class);
        final RecyclerView shelf = archive.getView().findViewById(R.id.editions_archiveList);
        waitFor("shelf", () -> shelf.getChildCount() == 2 && texts(shelf).contains("Download"));
        return archive;
    }

    /**
     * Rows carry their EditionStub as the view tag. Only rows currently laid out as children are
     * searched, and a guid with no row throws AssertionError.
     */
    static View row(Fragment_Mixed_EditionArchivePro archive, String editionGuid) {
        final RecyclerView shelf = archive.getView().findViewById(R.id.editions_archiveList);
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (((EditionStub) shelf.getChildAt(i).getTag()).mEditionGuid.equals(editionGuid)) return shelf.getChildAt(i);
        }
        throw new AssertionError("no row for " + editionGuid);
    }

    /** Runs the main thread past the image loader's 100 ms batching of answers; then whether the row's cover shows. */
    static boolean coverShown(Fragment_Mixed_EditionArchivePro archive, String editionGuid) {
        // The looper's clock is moved ahead by 100 ms, so the image loader's batched answers are
        // delivered before visibility is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return row(archive, editionGuid).findViewById(R.id.grid_item_icon).getVisibility() == View.VISIBLE;
    }

    /** C2: the archive shows the publication's editions with covers, titles and Download; a cover opens the reader. */
    @Test
    public void archiveShowsShelf() throws Exception {
        // The reader's image queue is static: a batch an earlier test left unanswered would hold this one's answers.
        final java.lang.reflect.Field queue = RequestQueueSingleton.class.getDeclaredField("sInstance");
        queue.setAccessible(true);
        // Setting the static to null means this test does not reuse a queue object left over from
        // an earlier test.
        queue.set(null, null);
        start();
        final Fragment_Mixed_EditionArchivePro archive = openArchive();
        final RecyclerView shelf = archive.getView().findViewById(R.id.editions_archiveList);
        final ArrayList<String> shown = texts(shelf);
        assertTrue(shown.toString(), shown.toString().contains("Tuesday 7 May 2024") && shown.toString().contains("Monday 6 May 2024"));
        // No row may carry a preview label.
        assertFalse(shown.toString().contains("preview"));
        waitFor("covers", () -> coverShown(archive, TUESDAY) && coverShown(archive, MONDAY));

        // A cover the server does not have: the card shows the placeholder, not a hole.
        final EditionStub gone = new EditionStub();
        // A guid the cover server does not have; it replaces the second adapter item, and
        // notifyItemChanged rebinds only that row.
        gone.mEditionGuid = "00000000-0000-4000-8000-000000000000";
        gone.mPubGuid = DAILY;
        archive.mAdapter.editionStubs.set(1, gone);
        archive.mAdapter.notifyItemChanged(1);
        waitFor("placeholder", () -> coverShown(archive, gone.mEditionGuid));

        // Tapping the row itself, rather than its button, opens the reader on that edition.
        row(archive, TUESDAY).performClick();
        assertReader(waitForStarted(archive.getActivity(), Activity_Mixed_Reader.class), TUESDAY);
    }

    /** C3: Download queues the edition, it lands on disk, the button turns to Read, and it reads offline. */
    @Test
    public void downloadThenReadOffline() throws Exception {
        start();
        final Fragment_Mixed_EditionArchivePro archive = openArchive();
        // Download on the Monday row queues the edition, which the queued toast confirms.
        row(archive, MONDAY).findViewById(R.id.grid_item_button).performClick();
        assertEquals(app.getTranslatedString(R.string.translations_editionDownloadQueued), toast());
        final Recorder recorder = new Recorder();
        // Asking ReaderManager for the same edition again, with a Recorder, gives the test the
        // download's callbacks. The count below checks that finished arrives once, not once per
        // request.
        ReaderManager.downloadEdition(ReaderManager.findEdition(MONDAY), recorder);
        waitFor("downloaded", () -> recorder.events.contains("finished"));
        assertEquals(1, recorder.events.stream().filter("finished"::equals).count());
        assertTrue(ReaderManager.isDownloadedEdition(MONDAY));
        final File folder = new File(ReaderManager.getEditionFolder(app, DAILY, MONDAY));
        // A finished download leaves the edition's manifest file in its folder on disk.
        assertTrue(new File(folder, ReaderManager.EDITION_MANIFEST).isFile());
        waitFor("Read button", () -> texts(row(archive, MONDAY)).contains(app.getTranslatedString(R.string.Read)));

        // With the network off, the Read button still opens the reader from the saved copy.
        setOnline(false);
        row(archive, MONDAY).findViewById(R.id.grid_item_button).performClick();
        assertReader(waitForStarted(archive.getActivity(), Activity_Mixed_Reader.class), MONDAY);
    }

    /**
     * C3 failure: a download the server refuses shows the failure toast once, whether it fails
     * before the row turns into a progress card or after, and the row offers Download again.
     */
    @Test
    public void downloadFailureToast() throws Exception {
        start();
        final String failed = app.getTranslatedString(R.string.reader_editionDownloadFailed);
        final Fragment_Mixed_EditionArchivePro archive = openArchive();
        // A zip path under "none" that the test host refuses, so this download fails.
        ReaderManager.mEditionZipUrl = HOST + "/editions/zip/none/{EDITION_GUID}.zip";
        row(archive, MONDAY).findViewById(R.id.grid_item_button).performClick();
        // The main thread does not run until the download has ended: no row listens to it yet.
        for (int i = 0; i < 500 && ReaderManager.isDownloadingEdition(MONDAY, DAILY); i++) Thread.sleep(20);
        waitFor("failure toast at once", () -> failed.equals(toast()));

        // The second case holds the Tuesday request open, so the row becomes a progress card
        // before the 404 is sent.
        held = new Held();
        ReaderManager.mEditionZipUrl = held.url();
        row(archive, TUESDAY).findViewById(R.id.grid_item_button).performClick();
        waitFor("progress card", () -> row(archive, TUESDAY).findViewById(R.id.grid_item_progress) != null);
        waitFor("zip requested", () -> !held.sockets.isEmpty());
        // The toast count is taken before the 404; after the looper is idled, exactly one more
        // toast must have been shown, so the failure toast is not shown twice.
        final int shown = ShadowToast.shownToastCount();
        held.answer404();
        waitFor("failure toast", () -> failed.equals(toast()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertFalse(ReaderManager.isDownloadingEdition(TUESDAY, DAILY));
        waitFor("Download again", () -> texts(row(archive, TUESDAY)).contains(app.getTranslatedString(R.string.Download)));
    }

    /**
     * Mended slip: a user who is not logged in downloads an edition of a publication that no lock
     * names (others are locked): the download runs (it used to recurse until the stack overflowed),
     * as opening it does; a locked publication asks for the login.
     */
    @Test
    public void unlockedPublicationDownloadsWithoutLogin() throws Exception {
        start();
        final EditionStub monday = edition(DAILY, MONDAY);
        // Only pub-weekend is locked. With no login, canAccessReader() is false, yet DAILY, which
        // no lock names, must still download and open.
        app.mAppConfigRoot.mSubscriptions.mModules.get(0).mLockedPublications.add("pub-weekend");
        app.mSubscriptionsHelper.loadServices(app.mAppConfigRoot.mSubscriptions);
        assertFalse(app.mSubscriptionsHelper.canAccessReader());

        final Recorder recorder = new Recorder();
        app.downloadEdition(main, monday, recorder, true, false);
        assertEquals(app.getTranslatedString(R.string.translations_editionDownloadQueued), toast());
        waitFor("downloaded", () -> recorder.events.contains("finished"));
        assertTrue(ReaderManager.isDownloadedEdition(MONDAY));
        app.loadEdition(main, edition(DAILY, TUESDAY));
        assertReader(waitForStarted(main, Activity_Mixed_Reader.class), TUESDAY);

        final EditionStub weekend = edition("pub-weekend", null);
        // A locked publication gets the login screen for that edition, and no download may start.
        app.downloadEdition(main, weekend, null, true, false);
        final Intent login = waitForStarted(main, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(weekend.mEditionGuid, ((EditionStub) login.getParcelableExtra("singleedition")).mEditionGuid);
        assertFalse(ReaderManager.isDownloadingEdition(weekend.mEditionGuid, weekend.mPubGuid));
    }

    /**
     * C6: the menu's Latest editions lists the publication in the launcher, the newest highlighted;
     * Download turns a row into progress (its button then cancels), then Read; the archive bar
     * opens the archive.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void latestEditionsInLauncher() throws Exception {
        start();
        // The holding host is set before the menu opens, so the first Download stays part-way
        // until the test answers it.
        held = new Held();
        ReaderManager.mEditionZipUrl = held.url();
        // The menu is clicked only after the home content fragment exists.
        waitFor("home", () -> main.getSupportFragmentManager().findFragmentById(R.id.config_content) != null);
        clickMenu(main, "Latest editions");
        final RecyclerView list = main.findViewById(R.id.config_sectionList);
        waitFor("editions", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        // The first row is the newest edition and also carries the archive bar; the second shows
        // only its title and Download.
        assertEquals("[Tuesday 7 May 2024, Read, Download, Daily archive]", texts(list.getChildAt(0)).toString());
        assertEquals("[Monday 6 May 2024, Download]", texts(list.getChildAt(1)).toString());

        list.getChildAt(1).findViewById(R.id.editionContent_downloadEditionButton).performClick();
        waitFor("zip requested", () -> !held.sockets.isEmpty());
        held.answerHalf();
        waitFor("progress card", () -> texts(list.getChildAt(1)).contains("45%"));
        // While the download runs, the same button cancels it, and the row goes back to Download.
        list.getChildAt(1).findViewById(R.id.editionContent_downloadEditionButton).performClick();
        waitFor("cancelled", () -> texts(list.getChildAt(1)).contains("Download"));
        held.close();
        // With the holding host closed and the override cleared, the next Download runs to
        // completion, so the row turns to Read, and Read opens the reader.
        ReaderManager.mEditionZipUrl = null;
        list.getChildAt(1).findViewById(R.id.editionContent_downloadEditionButton).performClick();
        waitFor("Read", () -> texts(list.getChildAt(1)).contains("Read"));
        list.getChildAt(1).findViewById(R.id.editionContent_downloadEditionButton).performClick();
        assertReader(waitForStarted(main, Activity_Mixed_Reader.class), MONDAY);

        // The archive bar opens the archive of the row's publication.
        list.getChildAt(0).findViewById(R.id.archive_bar).performClick();
        assertEquals(DAILY, waitForStarted(main, Activity_Mixed_FragmentHolderPro.class).getStringExtra("PUBLICATIONGUID"));
    }

    /** C7: under the launcher's menu, each supplement's newest edition titled with its publication; a tap opens it. */
    @Test
    public void supplementsUnderMenu() throws Exception {
        start();
        final RecyclerView strip = main.findViewById(R.id.config_supplements);
        // The strip must hold one supplement, titled Weekend, with its cover visible before the
        // tap.
        waitFor("supplement cover", () -> strip.getChildCount() == 1 && texts(strip).equals(java.util.Arrays.asList("Weekend"))
                && strip.getChildAt(0).findViewById(R.id.grid_item_icon).getVisibility() == View.VISIBLE);
        strip.getChildAt(0).performClick();
        // Tapping the strip opens the reader on pub-weekend's default edition.
        assertReader(waitForStarted(main, Activity_Mixed_Reader.class), ReaderManager.getDefaultEdition("pub-weekend").mEditionGuid);
    }

    // ------------------------------------------------------------------ C4

    /** C4 and C3 cancel: the downloads screen lists running and saved editions; cancel ends a queued and a running one. */
    @Test
    public void downloadsScreenCancels() throws Exception {
        start();
        final Recorder saved = new Recorder();
        // Monday is fully downloaded first, before the holding host is set, so it appears on the
        // screen as a saved edition.
        app.downloadEdition(main, edition(DAILY, MONDAY), saved, false, false);
        waitFor("saved edition", () -> saved.events.contains("finished"));

        held = new Held();
        ReaderManager.mEditionZipUrl = held.url();
        final Recorder running = new Recorder(), queued = new Recorder();
        // Tuesday's zip is held open and stays running. Weekend is started after Tuesday's request
        // has reached the host, which is the download the test treats as queued.
        app.downloadEdition(main, edition(DAILY, TUESDAY), running, false, false);
        waitFor("zip requested", () -> !held.sockets.isEmpty());
        final EditionStub weekend = edition("pub-weekend", null);
        app.downloadEdition(main, weekend, queued, false, false);

        app.showDownloads(main);
        final Intent intent = waitForStarted(main, Activity_Mixed_ReaderSavedEditionsPro.class);
        // showDownloads marks the Intent as opened from the menu.
        assertTrue(intent.getBooleanExtra("fromMenu", false));
        final Activity_Mixed_ReaderSavedEditionsPro screen = host(Activity_Mixed_ReaderSavedEditionsPro.class, intent);
        final RecyclerView list = screen.findViewById(R.id.editions_savedList);
        // Three rows: the running Tuesday, the queued weekend edition and the saved Monday.
        waitFor("three rows", () -> list.getChildCount() == 3);
        // Half the Tuesday body is sent, so its recorder gets progress 45 and its row shows 45%.
        held.answerHalf();
        waitFor("progress", () -> running.events.contains("progress 45") && texts(list).contains("45%"));
        final String shown = texts(list).toString();
        assertTrue(shown, shown.contains("Tuesday 7 May 2024") && shown.contains(weekend.mName) && shown.contains("Monday 6 May 2024"));

        // Cancelling the queued row reports REQUEST_CANCELLED to its listener.
        cancelRow(list, weekend.mName);
        waitFor("queued cancelled", () -> queued.events.contains("failed REQUEST_CANCELLED"));
        // The transfer is stalled mid-body: cancel must still return at once and end it.
        final long before = System.currentTimeMillis();
        cancelRow(list, "Tuesday 7 May 2024");
        // The cancel on the stalled transfer must return within 5000 ms.
        assertTrue("cancel held the main thread", System.currentTimeMillis() - before < 5000);
        waitFor("running cancelled", () -> running.events.contains("failed REQUEST_CANCELLED"));
        waitFor("only the saved edition", () -> list.getChildCount() == 1 && texts(list).toString().contains("Monday 6 May 2024"));
        // A cancelled download must not be recorded as downloaded, and it must not show the
        // failure toast.
        assertFalse(ReaderManager.isDownloadedEdition(TUESDAY));
        assertFalse(app.getTranslatedString(R.string.reader_editionDownloadFailed).equals(toast()));

        // The remaining saved row opens the reader on Monday.
        list.getChildAt(0).performClick();
        assertReader(waitForStarted(screen, Activity_Mixed_Reader.class), MONDAY);
    }

    /**
     * Clicks the cancel button of the first row whose texts contain the title. If no row matches,
     * it throws AssertionError with all texts in the list.
     */
    static void cancelRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).findViewById(R.id.cancel_btn).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    // ------------------------------------------------------------------ C5

    /** C5: supplements (plain and Vulcan) show the leader cover, title and the strip of its editions. */
    @Test
    public void supplementsShowLeaderAndEditions() throws Exception {
        start();
        // The plain and Vulcan routes open different fragment classes, but both are hosted as
        // Fragment_SupplementsContainer_Phone and checked by the same assertSupplements.
        app.showSupplements(main, true);
        final Intent plain = waitForStarted(main, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(Fragment_SupplementsContainer_Phone.class.getName(), plain.getStringExtra("loadThisFragment"));
        assertSupplements(hostFragment(plain, Fragment_SupplementsContainer_Phone.class));

        app.showSupplementsVulcan(main, true);
        final Intent vulcan = waitForStarted(main, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(Fragment_SupplementsContainer_Vulcan_Phone.class.getName(), vulcan.getStringExtra("loadThisFragment"));
        final Fragment_SupplementsContainer_Phone fragment = hostFragment(vulcan, Fragment_SupplementsContainer_Phone.class);
        // The Vulcan route is told apart by its adapter class.
        assertTrue(fragment.mAdapter instanceof Adapter_Mixed_Supplements_Recycled_Vulcan);
        assertSupplements(fragment);
    }

    void assertSupplements(Fragment_SupplementsContainer_Phone fragment) throws Exception {
        final RecyclerView list = fragment.getView().findViewById(R.id.editions_supplementsList);
        // The single row shows the supplement's name and its edition's title, and the leader
        // image's tag holds a URL with the supplement's pbid.
        waitFor("supplement row", () -> list.getChildCount() == 1 && texts(list).contains("Weekend")
                && texts(list).contains("Weekend 4 May 2024"));
        final View leader = list.getChildAt(0).findViewById(R.id.supplement_leaderImage);
        assertTrue(String.valueOf(leader.getTag()).contains("pbid=pub-weekend"));
        waitFor("leader cover", () -> ((android.widget.ImageView) leader).getDrawable() != null);

        // The row bound again to a supplement with no editions yet: its tap and strip are that supplement's.
        final AppConfig_Publication extra = new AppConfig_Publication();
        extra.mPublicationGuid = "pub-extra";
        extra.mPublicationName = "Extra";
        fragment.mAdapter.mSupplements.add(extra);
        // Binds position 1 into row 0's existing holder by calling onBindViewHolder directly,
        // without notifying the list, so the same views show the new item.
        fragment.mAdapter.onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        // After the rebind, the leader's tag_editionStub holds the publication config object
        // itself, and its URL tag names pub-extra.
        assertSame(extra, leader.getTag(R.id.tag_editionStub));
        assertTrue(String.valueOf(leader.getTag()).contains("pbid=pub-extra"));
        // pub-extra has no editions, so the strip's edition list must be null rather than keep
        // pub-weekend's editions.
        assertNull(((Adapter_EditionContent_Basic) ((RecyclerView) list.getChildAt(0).findViewById(R.id.supplement_recyclerView)).getAdapter()).mEditionList);
    }

    /** C5: a zone's supplements feed replaces the zones; the zones selector stores the choice. */
    @Test
    public void supplementsFeedAndZones() throws Exception {
        start();
        final AppConfig_Zone zone = app.mAppConfigRoot.mReader.mZones.get(0);
        // The feed URL points at the local test host, with a {{PUBGUID}} placeholder. The
        // supplements are cleared, so any supplements afterwards must come from the feed.
        zone.mPublicationFeed = "http://127.0.0.1:18089/editions/supplements/{{PUBGUID}}";
        zone.mSupplements.clear();
        final int[] handled = new int[1];
        // Counts the completion callback; the feed is done once it has run one time.
        app.configureCustomSupplementsFeeds(app.mAppConfigRoot, () -> handled[0]++);
        waitFor("feed", () -> handled[0] == 1);
        // The zone is read again from the config rather than reusing zone; the feed gives it its
        // name, supplements and publications, and the checks below compare against this object.
        final AppConfig_Zone fed = app.mAppConfigRoot.mReader.mZones.get(0);
        assertEquals("City", fed.mPublicationName);
        assertEquals("pub-weekend", fed.mSupplements.get(0).mPublicationGuid);
        assertEquals(DAILY, fed.mPublications.get(0).mPublicationGuid);

        final AppConfig_Zone[] chosen = new AppConfig_Zone[1];
        app.showZonesSelector(main, z -> chosen[0] = z);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final ListView items = dialog.getListView();
        assertEquals("City", items.getAdapter().getItem(0).toString());
        // The click is idled through the main looper before checking that the listener got the fed
        // zone and that the zone helper holds it as selected.
        shadowOf(items).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(fed, chosen[0]);
        assertSame(fed, app.mZoneHelper.getSelectedZone());
    }
}
