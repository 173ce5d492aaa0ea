package com.sollario.mustachetest;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Security;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, adds the BouncyCastle provider that Android ships (EncryptionUtils' cipher),
 * and waits for background work that posts back to the main thread. Also the steps the tests share:
 * starting the app, following the screens it starts, hosting them, and finding their views.
 */
public abstract class AppTestBase {

    /** The stand-in server. */
    static final String HOST = "http://127.0.0.1:18089";

    @Before
    public void startServer() throws Exception {
        Stubs.server();
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Every text shown under the view, in order. */
    public static ArrayList<String> texts(View view) {
        final ArrayList<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, ArrayList<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The launcher started as Android starts it (with the intent, when not null), once its config is in. */
    public static ActivityController<MixedMainActivity> startLauncher(Intent intent) throws Exception {
        final ActivityController<MixedMainActivity> controller = Robolectric.buildActivity(MixedMainActivity.class, intent).setup();
        final MustacheApplication app = (MustacheApplication) controller.get().getApplication();
        waitFor("config", () -> app.mAppConfigRoot != null);
        return controller;
    }

    /** The app started from its launcher, once its config is in. */
    public static MixedMainActivity startApp() throws Exception {
        return startLauncher(null).get();
    }

    /** Taps the launcher's menu row with this label (items are indented under their tab). */
    public static void clickMenu(MixedMainActivity main, String label) {
        final ListView menu = (ListView) main.findViewById(R.id.config_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().trim().equals(label)) {
                shadowOf(menu).performItemClick(i);
                return;
            }
        }
        fail("no menu row " + label);
    }

    /** The next activity the screen started, which must be a cls. */
    public static Intent nextStarted(Activity from, Class<?> cls) {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the screen has started a cls (others started before it are skipped), and gives its intent. */
    public static Intent waitForStarted(Activity from, Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs a started screen in cls, as Android would. */
    public static <T extends Activity> T host(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs a started screen in the activity its intent names, then what it posted to the main thread. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T host(Intent intent) throws Exception {
        final T screen = host((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The fragment a holder activity (Activity_FragmentHolderPro and its kin) hosts. */
    public static Fragment hosted(Activity holder) {
        return ((FragmentActivity) holder).getSupportFragmentManager().findFragmentByTag(Activity_FragmentHolderPro.FRAGMENT_TAG);
    }

    /** The first view under root (root included, depth first) that passes the test. */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            final View v = find(((ViewGroup) root).getChildAt(i), test);
            if (v != null) return v;
        }
        return null;
    }

    /** The first view of the type under root (root included, depth first). */
    public static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    public static WebView findWebView(View root) {
        return find(root, WebView.class);
    }

    /** The web view a fragment shows. */
    public static WebView webView(Fragment fragment) {
        return findWebView(fragment.getView());
    }

    /** Runs a started screen as Android would and gives its web view once it has loaded a URL. */
    public static WebView hostedWebView(Intent intent) throws Exception {
        final Activity screen = host(intent);
        waitFor("web page", () -> findWebView(screen.getWindow().getDecorView()) != null
                && shadowOf(findWebView(screen.getWindow().getDecorView())).getLastLoadedUrl() != null);
        return findWebView(screen.getWindow().getDecorView());
    }

    /** The URL the web view of a started screen loads. */
    public static String loadedUrl(Intent intent) throws Exception {
        return shadowOf(hostedWebView(intent)).getLastLoadedUrl();
    }

    /** Fills a login form's user name and password and taps its login button. */
    public static void typeAndLogin(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.subscriptionsLogin_username)).setText(username);
        ((EditText) activity.findViewById(R.id.subscriptionsLogin_password)).setText(password);
        activity.findViewById(R.id.subscriptionsLogin_loginButton).performClick();
    }

    /** Logs the stand-in server's reader in through the service, and waits until it is in. */
    public static void logIn(SubscriptionService service) throws Exception {
        final boolean[] done = new boolean[1];
        service.login("reader@example.com", "reader-pass", new Listener_SubscriptionLogin() {
            @Override
            public void successful() {
                done[0] = true;
            }

            @Override
            public void failed(SubscriptionService.LOGIN_FAILURE failureType, String errorMessage) {
                fail("login refused: " + errorMessage);
            }
        });
        waitFor("login", () -> done[0]);
    }

    /** The publication's editions, downloaded as the archive downloads them. */
    public static ArrayList<EditionStub> listEditions(String pubGuid) throws Exception {
        final ArrayList<EditionStub> listed = new ArrayList<>();
        ReaderManager.downloadEditions(pubGuid, new Listeners.EditionsDownloadListener() {
            public void editionsDownloaded(ArrayList<EditionStub> editions) { listed.addAll(editions); }
            public void editionsFailed() { fail("editions list failed"); }
        });
        waitFor("editions of " + pubGuid, () -> !listed.isEmpty());
        return listed;
    }
}
