/*
 * Drives the app's subscription and login flows under Robolectric. Each test launches the main
 * activity with start(), swaps in a subscriptions config with modules(), and follows the screens
 * that showLogin or the menu start, bringing each started intent up with host(). Outcomes are read
 * from the application's fields, the helper's hasLogin() answer, toasts, shared preferences and
 * the intents each activity starts. Web login pages are answered by posting their forms with
 * submit() and feeding the redirect to the web view's client. TestBilling state lasts across
 * calls, so unpaid() resets it after every test.
 */
package com.sollario.mustachetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.TestBilling;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubScriptionLogin_SollaRioCustom;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_AlreadySubscribed;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionPurchase;
import com.sollario.mustachetest.fragment.subscription.Fragment_Subscription_NoLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionsLogin_WithSubscribe;
import com.sollario.mustachetest.fragment.subscription.thirdparty.Fragment_WebViewLogin_MG2;
import com.sollario.mustachetest.fragment.subscription.thirdparty.oauth.Fragment_Oauth_Piano;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.stubs.StubServer;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper.LOGIN_STATUS;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.piano.PianoOauthHandler;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fields are set by start() and read by the helpers, so every test calls start() before
 * anything else.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest extends AppTestBase {

    /**
     * The controller is kept so that backgroundAndResume() can pause and resume the same activity.
     */
    private ActivityController<MixedMainActivity> mController;
    private MixedMainActivity mMain;
    private MustacheApplication mApp;

    /**
     * Runs after every test, pass or fail. Two tests call TestBilling.own, and this resets
     * TestBilling before the next test runs.
     */
    @After
    public void unpaid() {
        TestBilling.clear();
    }

    /** E1: the capability callbacks and the access rules built on them. */
    @Test
    public void accessRules() throws Exception {
        start();
        // The shipped config: one SollaRio module locking comments only.
        assertTrue(mApp.mUsesSubscriptions);
        assertTrue(mApp.mCommentsRequiresLogin);
        // readerRequiresLogin accepts a null edition and answers false when no module asks for
        // reader login.
        assertFalse(mApp.readerRequiresLogin(null));
        final EditionStub daily = edition("pub-daily", "ed-1");
        // There is no Payments module yet, so requiresPurchase lets the edition through as
        // VERIFIED.
        assertEquals(LOGIN_STATUS.VERIFIED, mApp.requiresPurchase(daily));

        // Replaces the modules. Payments locks PUB-PAID and frees edition ed-free; SollaRio asks
        // for reader login and locks Pub-Locked.
        modules("{\"type\":\"Payments\",\"products\":[\"sub.monthly\"],\"freeEditions\":[\"ed-free\"],\"lockedPublications\":[\"PUB-PAID\"]},"
                + "{\"type\":\"SollaRio\",\"readerRequiresLogin\":true,\"lockedPublications\":[\"Pub-Locked\"]}");
        // Publication guids match without regard to case: pub-locked and PUB-LOCKED both match the
        // configured Pub-Locked. pub-daily is in no locked list, so it needs no login and is not
        // exempt.
        assertTrue(mApp.readerRequiresLogin(edition("pub-locked", "ed-3")));
        assertFalse(mApp.readerRequiresLogin(daily));
        assertTrue(mApp.checkExemptPub(edition("PUB-LOCKED", "ed-3")));
        assertFalse(mApp.checkExemptPub(daily));
        // The exemption holds for a publication outside Payments' lockedPublications. It fails for
        // pub-paid, which matches PUB-PAID when case is ignored.
        assertTrue(mApp.publicationIsExemptFromSpecificPaymentLocks(daily));
        assertFalse(mApp.publicationIsExemptFromSpecificPaymentLocks(edition("pub-paid", "ed-2")));
        // An unlocked publication stays VERIFIED even with Payments configured.
        assertEquals(LOGIN_STATUS.VERIFIED, mApp.requiresPurchase(daily));
        // The store answers unpaid: a paid publication's edition needs a purchase, a free one opens.
        assertEquals(LOGIN_STATUS.NOT_LOGGED_IN, mApp.requiresPurchase(edition("pub-paid", "ed-2")));
        // ed-free is listed in freeEditions, so it opens even though its publication pub-paid is
        // locked.
        assertEquals(LOGIN_STATUS.VERIFIED, mApp.requiresPurchase(edition("pub-paid", "ed-free")));
        // isAccessAllowed takes the publication and edition guids directly. Once TestBilling owns
        // the configured product sub.monthly, it answers true, and requiresPurchase turns VERIFIED
        // for the same edition.
        assertFalse(mApp.mPaymentsHelper.isAccessAllowed("pub-paid", "ed-2"));
        TestBilling.own("sub.monthly");
        assertTrue(mApp.mPaymentsHelper.isAccessAllowed("pub-paid", "ed-2"));
        assertEquals(LOGIN_STATUS.VERIFIED, mApp.requiresPurchase(edition("pub-paid", "ed-2")));
    }

    /** E2: the menu's login opens the form; a wrong password is refused, the right one closes it. */
    @Test
    public void loginWithUserNameAndPassword() throws Exception {
        start();
        // A one-element array lets the lambda record that the after-login hook ran. The hook must
        // stay false after a refusal and turn true after a success.
        final boolean[] resumed = {false};
        mApp.mAfterLoginRunner = () -> resumed[0] = true;
        // Labels go through getTranslatedString, so the checks hold whatever language the
        // translations use.
        assertFalse(menu().contains(mApp.getTranslatedString("Log out")));
        clickMenu(mMain, mApp.getTranslatedString("Log in"));
        // The menu starts the login host for a result. Its extras name the fragment to load and
        // carry request code 1011.
        final Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(Fragment_SubscriptionLogin.class.getName(), intent.getStringExtra("loadThisFragment"));
        assertEquals(1011, intent.getIntExtra("requestCode", 0));
        // host() turns the started intent into a running holder activity so its views can be typed
        // into and clicked.
        final Activity_Mixed_FragmentHolderPro login = host(intent);

        // A wrong password keeps the form open and shows the server's message. The after-login
        // hook does not run and hasLogin() stays noLogin.
        typeAndLogin(login, "reader@example.com", "wrong");
        waitFor("refusal", () -> "Wrong user name or password".equals(text(login, R.id.subscriptionsLogin_message)));
        assertFalse(login.isFinishing());
        assertFalse(resumed[0]);
        assertEquals("noLogin", mApp.mSubscriptionsHelper.hasLogin());

        // The right password finishes the form with RESULT_OK, runs the hook, clears
        // mIsShowingLogin and records SollaRio as the login.
        typeAndLogin(login, "reader@example.com", "reader-pass");
        waitFor("login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(resumed[0]);
        assertFalse(mApp.mIsShowingLogin);
        assertEquals("SollaRio", mApp.mSubscriptionsHelper.hasLogin());
        assertEquals(mApp.getTranslatedString(R.string.translations_login_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(menu().contains(mApp.getTranslatedString("Log out")));
    }

    /** E2: the SollaRio custom form (no subscription refused, early access) and the menu's logout. */
    @Test
    public void sollaRioFormAndLogout() throws Exception {
        start();
        // With no login, a logout request only toasts that the user is already logged out.
        mApp.promptForLogout(mMain);
        assertEquals(mApp.getTranslatedString(R.string.errors_alreadyLoggedOut), ShadowToast.getTextOfLatestToast());

        // With mUsesSollaRioCustom set, showLogin loads the custom login fragment instead of the
        // plain one.
        mApp.mUsesSollaRioCustom = true;
        mApp.showLogin(mMain, null, 1011);
        final Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(Fragment_SubScriptionLogin_SollaRioCustom.class.getName(), intent.getStringExtra("loadThisFragment"));
        final Activity_Mixed_FragmentHolderPro login = host(intent);
        // The lapsed account is refused with the no-subscription message and the form stays open.
        // The early-access account then logs in.
        typeAndLogin(login, "lapsed@example.com", "lapsed-pass");
        waitFor("refusal", () -> "This account has no active subscription".equals(text(login, R.id.subscriptionsLogin_message)));
        assertFalse(login.isFinishing());
        typeAndLogin(login, "early@example.com", "early-pass");
        waitFor("login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Early access points the reader's edition list at the preview URL, with an empty month
        // and preview=true. Logging out below brings back the plain list URL.
        final String preview = HOST + "/editions/list/pub-daily?month=&preview=true";
        assertEquals(preview, ReaderManager.mEditionsUrl);

        // Opening the login again while logged in shows a status text that mentions early access.
        mApp.showLogin(mMain, null, 1011);
        final Activity_Mixed_FragmentHolderPro again = host(shadowOf(mMain).getNextStartedActivityForResult().intent);
        assertTrue(text(again, R.id.subscriptionsLogin_status).contains(mApp.getTranslatedString(R.string.subs_login_earlyAccess)));
        again.finish();

        // A restart: the stored login answers after the config is in, and brings the preview back.
        ReaderManager.mEditionsUrl = null;
        // The URL was cleared just before, so this wait passes only once the restarted app sets
        // the preview again from the stored login after its config loads.
        mMain = startLauncher(null).get();
        waitFor("preview after restart", () -> preview.equals(ReaderManager.mEditionsUrl));

        clickMenu(mMain, mApp.getTranslatedString("Log out"));
        // Log out asks for confirmation. Clicking the positive button confirms, and idling the
        // main looper runs whatever that queued before the checks.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("noLogin", mApp.mSubscriptionsHelper.hasLogin());
        assertFalse(menu().contains(mApp.getTranslatedString("Log out")));
        // Without a login, the editions URL loses its preview query.
        assertEquals(HOST + "/editions/list/pub-daily", ReaderManager.mEditionsUrl);
    }

    /** E3: subscribe from the login screen; the store answers unpaid; a store subscription (set by the test) logs in. */
    @Test
    public void subscribeAndPurchase() throws Exception {
        start();
        modules("{\"type\":\"SollaRio\"},{\"type\":\"Payments\",\"products\":[\"sub.monthly\"],\"freeEditions\":[\"ed-free\"]}");
        // Passing an edition and request code 1008, with Payments configured, opens the login form
        // that also offers a subscription.
        mApp.showLogin(mMain, edition("pub-daily", "ed-1"), 1008);
        final Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(Fragment_SubscriptionsLogin_WithSubscribe.class.getName(), intent.getStringExtra("loadThisFragment"));
        final Activity_Mixed_FragmentHolderPro login = host(intent);
        // The subscribe section and the free-edition button are visible, and the page shows the
        // subscriptions title.
        assertEquals(View.VISIBLE, login.findViewById(R.id.subscriptionsLogin_subscribeContainer).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.subscriptionsLogin_freeEditionButton).getVisibility());
        assertTrue(texts(login.getWindow().getDecorView()).contains(mApp.getTranslatedString(R.string.payments_subscriptions_title)));

        // Subscribe starts the purchase screen for a result from the login form, so the intent is
        // read from the login activity, not from mMain.
        login.findViewById(R.id.subscriptionsLogin_subscribeButton).performClick();
        final Intent purchaseIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Fragment_SubscriptionPurchase.class.getName(), purchaseIntent.getStringExtra("loadThisFragment"));
        final Activity_Mixed_FragmentHolderPro purchase = host(purchaseIntent);
        // Each configured product gets a child view in the products list, and its text includes
        // the product id.
        final ViewGroup products = (ViewGroup) purchase.findViewById(R.id.subscriptionsPurchase_products);
        assertTrue(((TextView) products.getChildAt(0)).getText().toString().contains("sub.monthly"));
        // TestBilling owns nothing, so the purchase is not completed. The message shows, the
        // screen stays open and no login appears.
        products.getChildAt(0).performClick();
        assertEquals(mApp.getTranslatedString(R.string.subs_purchase_notCompleted), text(purchase, R.id.subscriptionsPurchase_message));
        assertFalse(purchase.isFinishing());
        assertEquals("noLogin", mApp.mSubscriptionsHelper.hasLogin());

        purchase.finish();
        // A cancelled purchase result while still unpaid leaves the login form open.
        shadowOf(login).receiveResult(purchaseIntent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());

        // The account subscribes in the store (set by the test): the Payments login follows it.
        TestBilling.own("sub.monthly");
        // Reloading the modules after TestBilling owns the product makes the Payments service log
        // in, as hasLogin() then shows.
        modules("{\"type\":\"SollaRio\"},{\"type\":\"Payments\",\"products\":[\"sub.monthly\"],\"freeEditions\":[\"ed-free\"]}");
        assertEquals("Payments", mApp.mSubscriptionsHelper.hasLogin());
        // The same cancelled result now finishes the login form with RESULT_OK, because a login
        // exists.
        shadowOf(login).receiveResult(purchaseIntent, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Once subscribed, showLogin opens the already-subscribed screen. Its button starts a view
        // of the store subscriptions URL held in resources.
        mApp.showLogin(mMain, null, 1011);
        final Intent subscribed = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(Fragment_SubscriptionLogin_AlreadySubscribed.class.getName(), subscribed.getStringExtra("loadThisFragment"));
        final Activity_Mixed_FragmentHolderPro already = host(subscribed);
        already.findViewById(R.id.subscriptionsLogin_button_toGoogle).performClick();
        assertEquals(mApp.getString(R.string.urls_playStore_subscriptions), shadowOf(already).getNextStartedActivity().getDataString());

        // The store-only screen lists the same products.
        final Intent storeOnly = new Intent(mMain, Activity_Mixed_FragmentHolderPro.class)
                .putExtra("loadThisFragment", Fragment_Subscription_NoLogin.class.getName()).putExtra("requestCode", 1011);
        // The store-only fragment, hosted from a hand-built intent, lists one product, matching
        // the single configured product.
        assertEquals(1, ((ViewGroup) host(storeOnly).findViewById(R.id.subscriptionsPurchase_products)).getChildCount());
    }

    /** E4: MG2's web login hands its token to the handshake, which logs in and saves the token. */
    @Test
    public void mg2WebLogin() throws Exception {
        start();
        modules("{\"type\":\"MG2\"}");
        mApp.showLogin(mMain, null, 1011);
        final Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(Fragment_WebViewLogin_MG2.class.getName(), intent.getStringExtra("loadThisFragment"));
        final String page = HOST + "/subs/mg2/login";
        // For MG2, showLogin opens the web login fragment with the page URL in the url extra, and
        // the fragment's web view loads that URL.
        assertEquals(page, intent.getStringExtra("url"));
        final Activity_Mixed_FragmentHolderPro login = host(intent);
        final WebView web = findWebView(login.getWindow().getDecorView());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // A token the server does not know: the handshake fails and the page loads again.
        web.loadUrl("about:blank");
        // Loading about:blank first means the wait below passes only if the failed handshake loads
        // the login page again. The redirect carries a token the server does not know.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOST + "/subs/mg2/done?mg2token=unknown");
        waitFor("page again", () -> page.equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(login.isFinishing());

        // Posting the form returns the redirect with a token the server issued. Handing it to the
        // web view client runs the handshake, which logs in and finishes the screen.
        final String redirect = submit(page, "username=reader%40example.com&password=reader-pass");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor("handshake", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("MG2", mApp.mSubscriptionsHelper.hasLogin());
        // The token saved under mg2token in the subscription_MG2_Service preferences must be the
        // one the redirect carried.
        final String token = mApp.getSharedPreferences("subscription_MG2_Service", 0).getString("mg2token", null);
        assertTrue(redirect.endsWith("mg2token=" + token));

        // The next start logs in with the saved token.
        modules("{\"type\":\"MG2\"}");
        // Reloading the MG2 module logs in from the saved token. That login completes later, hence
        // the wait.
        waitFor("saved login", () -> "MG2".equals(mApp.mSubscriptionsHelper.hasLogin()));
    }

    /** E5: Piano's sign-in page redirects with a code; token and access check log the user in. */
    @Test
    public void pianoOauthLogin() throws Exception {
        start();
        modules("{\"type\":\"Oauth\"}");
        mApp.showLogin(mMain, null, 1011);
        final Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(Fragment_Oauth_Piano.class.getName(), intent.getStringExtra("loadThisFragment"));
        final Activity_Mixed_FragmentHolderPro login = host(intent);
        final WebView web = findWebView(login.getWindow().getDecorView());
        // The web view first opens the authorize URL, whose query asks for a code and names the
        // app's client id.
        final String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith(HOST + "/subs/oauth/authorize?response_type=code&client_id=sollario-news-app"));

        // A redirect without a code (access denied) starts no login, so no progress dialog shows.
        final Dialog shown = ShadowDialog.getLatestDialog();
        // The latest dialog is compared before and after the call, showing that the error redirect
        // opened no new dialog. The client still returns true, taking the URL for itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sollariotest://oauth?error=access_denied"));
        assertSame(shown, ShadowDialog.getLatestDialog());

        // Submitting the authorize page's form yields a redirect on the app's own scheme that
        // carries the code.
        final String redirect = submit(authorize, "username=reader%40example.com&password=reader-pass");
        assertTrue(redirect, redirect.startsWith("sollariotest://oauth?code="));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        // hasLogin turns Oauth once the token exchange and access check finish. The screen closes
        // later, so the looper is advanced two seconds before checking it.
        waitFor("access granted", () -> "Oauth".equals(mApp.mSubscriptionsHelper.hasLogin()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(mApp.getTranslatedString(R.string.translations_login_successful), ShadowToast.getTextOfLatestToast());
        // A fresh token lasts the hour the server gave it (saveTokens counts in ms).
        assertTrue(tokens().getLong("tokenExpires", 0) > System.currentTimeMillis() + 3500 * 1000L);
        // hasAccessExpired reads the same stored expiry, which is still an hour ahead.
        assertFalse(mApp.mSubscriptionsHelper.hasAccessExpired());
    }

    /** E5: a gzip answer from the subscription server keeps the characters that straddle its 1024-byte reads. */
    @Test
    public void gzipAnswerKeepsCharacters() throws Exception {
        start();
        // The name holds 1000 euro signs of three UTF-8 bytes each. After the 9-byte prefix, the
        // 339th sign starts at byte 1023, so a read that fills 1024 bytes ends after its first
        // byte. Decoding each read on its own would break that character.
        final String body = "{\"name\":\"" + new String(new char[1000]).replace('\0', '\u20ac') + "\"}";
        // Registers a handler for this path on the shared server. It answers with the gzipped body
        // and a Content-Encoding gzip header.
        Stubs.server().route("/test-e/gzip", request -> {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(body.getBytes(StandardCharsets.UTF_8));
            }
            final StubServer.Response response = StubServer.Response.json("");
            response.body = bytes.toByteArray();
            response.headers.put("Content-Encoding", "gzip");
            return response;
        });
        final ArrayList<String> answers = new ArrayList<>();
        // SubscriptionGetter is driven without any screen: set the URL and the listener, then call
        // execute().
        final SubscriptionGetter getter = new SubscriptionGetter();
        getter.mUrl = HOST + "/test-e/gzip";
        getter.mListener = new SubscriptionHttp.HttpResponseListener() {
            @Override
            public void finished(SubscriptionResponse response) {
                answers.add(response.mContent);
            }

            @Override
            public void cancelled() {
                answers.add("cancelled");
            }
        };
        getter.execute();
        // execute() returns before the answer arrives, so this polls until a callback adds an
        // entry. A cancelled call adds cancelled and fails the comparison below.
        waitFor("answer", () -> !answers.isEmpty());
        assertEquals(body, answers.get(0));
    }

    /** E5: a refused access check; the stored-token session: restore, verify (refresh), expiry, logout. */
    @Test
    public void pianoStoredTokenSession() throws Exception {
        start();
        modules("{\"type\":\"Oauth\"}");
        // A handler built directly, with its own listener, exercises the token exchange without
        // the login screen.
        final PianoOauthHandler handler = new PianoOauthHandler(mApp);
        final ArrayList<String> answers = new ArrayList<>();
        handler.mExternalListener = recorder(answers);
        // code() posts the lapsed account's form to get a code. The exchange refuses that account,
        // and the listener hears NOT_GRANTED.
        handler.getAccessToken(code("lapsed@example.com", "lapsed-pass", handler));
        waitFor("refused", () -> answers.contains("failed NOT_GRANTED"));
        // The refused account's token is not kept: a later start does not count it as logged in.
        answers.clear();
        // With no token kept, loadTokens reports NO_TOKEN before returning, so the first answer
        // can be read at once.
        handler.loadTokens();
        assertEquals("failed NO_TOKEN", answers.get(0));
        handler.getAccessToken(code("reader@example.com", "reader-pass", handler));
        waitFor("granted", () -> answers.contains("ok"));

        modules("{\"type\":\"Oauth\"}");
        // Reloading the Oauth module picks up the granted account's stored tokens and logs in.
        waitFor("stored login", () -> "Oauth".equals(mApp.mSubscriptionsHelper.hasLogin()));
        // mServices is keyed by module type. The Oauth service is held here so its login and
        // expiry can be driven directly.
        final SubscriptionService piano = mApp.mSubscriptionsHelper.mServices.get("Oauth");
        assertFalse(piano.hasAuthorisationExpired());

        final String before = tokens().getString("accessToken", null);
        answers.clear();
        // verifyLogin refreshes the tokens, so the stored access token differs afterwards.
        mApp.mSubscriptionsHelper.verifyLogin(recorder(answers));
        waitFor("refreshed", () -> answers.contains("ok"));
        assertNotEquals(before, tokens().getString("accessToken", null));

        // An expired token is refreshed on the next login.
        tokens().edit().putLong("tokenExpires", System.currentTimeMillis() - 1000).commit();
        // tokenExpires is stored in milliseconds. Setting it one second in the past makes
        // hasAccessExpired true.
        assertTrue(mApp.mSubscriptionsHelper.hasAccessExpired());
        answers.clear();
        // Logging in with an expired token refreshes it, after which the authorisation is no
        // longer expired.
        piano.login(recorder(answers));
        waitFor("refreshed again", () -> answers.contains("ok"));
        assertFalse(piano.hasAuthorisationExpired());

        // After logout no token remains, so login fails with NO_TOKEN before returning.
        mApp.mSubscriptionsHelper.logout();
        assertEquals("noLogin", mApp.mSubscriptionsHelper.hasLogin());
        answers.clear();
        piano.login(recorder(answers));
        assertEquals("failed NO_TOKEN", answers.get(0));
    }

    /** A11: back from the background: silent re-login, the login screen when it fails, restart. */
    @Test
    public void backFromBackground() throws Exception {
        start();
        modules("{\"type\":\"SollaRio\",\"appRequiresLogin\":true}");
        final SubscriptionService sollaRio = mApp.mSubscriptionsHelper.mServices.get("SollaRio");
        logIn(sollaRio);

        ((SollaRioService) sollaRio).earlyAccess = SollaRioService.LoginState.NONE;
        // earlyAccess is reset to NONE so the wait passes only when the silent re-login on resume
        // sets it back to NORMAL. No login screen opens.
        backgroundAndResume();
        waitFor("silent re-login", () -> ((SollaRioService) sollaRio).earlyAccess == SollaRioService.LoginState.NORMAL);
        assertNull(shadowOf(mMain).getNextStartedActivityForResult());
        assertEquals("SollaRio", mApp.mSubscriptionsHelper.hasLogin());

        // The password was changed elsewhere: the silent re-login fails and the login screen opens.
        final Field password = SubscriptionService.class.getDeclaredField("mPassword");
        password.setAccessible(true);
        password.set(sollaRio, "changed");
        backgroundAndResume();
        waitFor("login screen", () -> mApp.mIsShowingLogin);
        final Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // The login screen opened after a failed resume carries request code 1009.
        assertEquals(1009, intent.getIntExtra("requestCode", 0));
        assertEquals("noLogin", mApp.mSubscriptionsHelper.hasLogin());

        // Past the force-refresh interval the app restarts.
        mApp.mLaunchTimeStamp = System.currentTimeMillis() - 3 * 3600000L;
        // A launch stamp three hours old (3 × 3600000 ms) puts the app past the force-refresh
        // interval, so resuming restarts it.
        backgroundAndResume();
        // The restart is started from the application, so it is read from the application's
        // shadow. It clears the task, sets isRestart and finishes the old main activity.
        final Intent restart = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MixedMainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("isRestart", false));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(mMain.isFinishing());
    }

    // ---- helpers

    private void start() throws Exception {
        mController = startLauncher(null);
        mMain = mController.get();
        mApp = (MustacheApplication) mMain.getApplication();
        // Waits until the menu has entries, since the tests read the loaded config and the menu
        // right after.
        waitFor("menu", () -> !menu().isEmpty());
    }

    /** A subscriptions section with these modules, loaded as ConfigHelper loads the config's. */
    private void modules(String modules) throws Exception {
        // Wraps the module list in a full config document, parses it with Parser_Config, stores
        // the result on the config root and hands it to loadServices. Tests call this again to
        // have stored tokens or store purchases picked up.
        mApp.mAppConfigRoot.mSubscriptions = Parser_Config.parse(new JSONObject("{\"subscriptions\":{\"modules\":[" + modules + "]}}")).mSubscriptions;
        mApp.mSubscriptionsHelper.loadServices(mApp.mAppConfigRoot.mSubscriptions);
    }

    private void backgroundAndResume() {
        // Sends the UI-hidden trim level the platform gives when the app's UI leaves the screen,
        // then pauses and resumes the same activity.
        mApp.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        mController.pause().resume();
    }

    /**
     * Builds an EditionStub that carries only a publication guid and an edition guid.
     */
    private static EditionStub edition(String pubGuid, String editionGuid) {
        final EditionStub stub = new EditionStub();
        stub.mPubGuid = pubGuid;
        stub.mEditionGuid = editionGuid;
        return stub;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ArrayList<String> menu() {
        final ListView list = (ListView) mMain.findViewById(R.id.config_menu);
        final ArrayList<String> labels = new ArrayList<>();
        // Reads the adapter's items rather than row views, trimming each label. With no adapter
        // the list is empty, which start() waits past.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString().trim());
        }
        return labels;
    }


    private SharedPreferences tokens() {
        // The Oauth tokens live in the oauthTokens preferences; the tests read accessToken and
        // tokenExpires and rewrite the expiry.
        return mApp.getSharedPreferences("oauthTokens", 0);
    }

    /**
     * Turns login callbacks into strings, ok or failed followed by the error message, so tests can
     * wait for text such as failed NOT_GRANTED.
     */
    private static Listeners.Listener_SubscriptionLogin recorder(final ArrayList<String> answers) {
        return new Listeners.Listener_SubscriptionLogin() {
            @Override
            public void successful() {
                answers.add("ok");
            }

            @Override
            public void failed(SubscriptionService.LOGIN_FAILURE failureType, String errorMessage) {
                answers.add("failed " + errorMessage);
            }
        };
    }

    /** The code the sign-in page's redirect carries after the user submits the form. */
    private static String code(String username, String password, PianoOauthHandler handler) throws Exception {
        // Only the @ is percent-encoded; everything else goes in raw, so credentials must need no
        // other encoding.
        final String redirect = submit(handler.getCodeEndpointUrl(), "username=" + username.replace("@", "%40") + "&password=" + password);
        return android.net.Uri.parse(redirect).getQueryParameter("code");
    }

    /** Submits a login page's form, as the web view would, and returns where the server redirects. */
    private static String submit(String url, String form) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        final String location = connection.getHeaderField("Location");
        connection.disconnect();
        // A relative Location is made absolute against HOST. An absolute one, such as the
        // app-scheme redirect, is returned unchanged.
        return location.startsWith("/") ? HOST + location : location;
    }
}
