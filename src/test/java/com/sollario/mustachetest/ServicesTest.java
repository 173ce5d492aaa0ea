package com.sollario.mustachetest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.sollario.infinitypro.component.push.InfinityPushSuiteSDK;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_RelatedArticle;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.fragment.Fragment_DeepLink;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;
import com.sollario.pushsdk.Interfaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** F1 weather, F2 push registration, F3 tracking and A9 push deep links. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTestBase {

    private MixedMainActivity mActivity;
    private MustacheApplication mApp;

    /** The launcher as Android starts it (with the push extras when given), once its config is in. */
    private void launch(Intent intent) throws Exception {
        mActivity = startLauncher(intent).get();
        mApp = (MustacheApplication) mActivity.getApplication();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void launch() throws Exception {
        launch(new Intent(appContext(), MixedMainActivity.class));
    }

    private static Context appContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static List<String> recordedSince(int from, String prefix) throws Exception {
        final List<String> all = Stubs.server().recorded();
        final List<String> out = new ArrayList<>();
        for (String entry : all.subList(from, all.size())) {
            if (entry.startsWith(prefix)) out.add(entry);
        }
        return out;
    }

    // ---- F1 weather

    /** F1: the menu's Weather item opens the config's weather page in Fragment_WebView. */
    @Test
    public void weatherMenuOpensWeatherPage() throws Exception {
        launch();
        final ListView menu = (ListView) mActivity.findViewById(R.id.config_menu);
        int weather = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Weather".equals(String.valueOf(menu.getAdapter().getItem(i)).trim())) weather = i;
        }
        assertTrue("Weather menu item", weather >= 0);
        menu.performItemClick(null, weather, weather);

        final Intent intent = waitForStarted(mActivity, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(Fragment_WebView.class.getName(), intent.getStringExtra("loadThisFragment"));
        assertEquals(HOST + "/services/forecast.html", intent.getStringExtra("url"));
        assertEquals(mApp.getString(R.string.translations_weather), intent.getStringExtra("fragmentTitle"));
        assertEquals(HOST + "/services/forecast.html", loadedUrl(intent));
    }

    /** F1 rule: only the "webview" type (any case) opens a page; another type or no weather entry opens nothing. */
    @Test
    public void weatherOpensOnlyForWebviewType() throws Exception {
        launch();
        mApp.mAppConfigRoot.mWeather.mType = "WebView";
        mApp.loadWeather(mActivity);
        assertNotNull(waitForStarted(mActivity, Activity_Mixed_FragmentHolderPro.class));

        mApp.mAppConfigRoot.mWeather.mType = "native";
        mApp.loadWeather(mActivity);
        mApp.mAppConfigRoot.mWeather = null;
        mApp.loadWeather(mActivity);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    /** F1: loadAccuWeather takes the device's location and hands the temperature there to the listener. */
    @Test
    public void accuWeatherGivesTemperatureAtLocation() throws Exception {
        launch();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationManager locations = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.0);
        here.setLongitude(90.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        final Recorder<Accuweather_Temperature> listener = new Recorder<>();
        mApp.loadAccuWeather(mActivity, listener);
        waitFor("temperature", () -> listener.mResult != null || listener.mError != null);
        assertNull(listener.mError);
        // The stand-in's climate: 30 - 0.5 * |lat| + 3 * sin(lon) = 13.0 at 40N 90E.
        assertEquals(13.0, listener.mResult.mValue, 0.001);
        assertEquals("C", listener.mResult.mUnit);
        assertEquals("Mild", listener.mResult.mWeatherText);
        assertEquals("40.00, 90.00", listener.mResult.mLocationName);
    }

    /** F1: with no fix known yet, the next fix the device gets gives the temperature. */
    @Test
    public void accuWeatherWaitsForNextFix() throws Exception {
        launch();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationManager locations = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Recorder<Accuweather_Temperature> listener = new Recorder<>();
        mApp.loadAccuWeather(mActivity, listener);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(listener.mResult);
        assertNull(listener.mError);

        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-60.0);
        fix.setLongitude(0.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        waitFor("temperature", () -> listener.mResult != null || listener.mError != null);
        assertNull(listener.mError);
        assertEquals(0.0, listener.mResult.mValue, 0.001);
        assertEquals("Cold", listener.mResult.mWeatherText);
    }

    /** F1 error path: without the location permission it asks for it and the listener hears of the failure. */
    @Test
    public void accuWeatherWithoutPermissionAsksAndFails() throws Exception {
        launch();
        final Recorder<Accuweather_Temperature> listener = new Recorder<>();
        mApp.loadAccuWeather(mActivity, listener);
        waitFor("failure", () -> listener.mError != null);
        assertNull(listener.mResult);
        final List<String> asked = java.util.Arrays.asList(shadowOf(mActivity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    // ---- F2 push

    /**
     * F2: the launcher asks for the phone-state permission once the config is in; when the user
     * grants it, the user is opted in and the device registers with the push service.
     */
    @Test
    public void pushRegistersDevice() throws Exception {
        launch();
        assertNotNull(mApp.mPushSuiteConfig);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(190, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final int before = Stubs.server().recorded().size();
        mActivity.onRequestPermissionsResult(190, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        waitFor("push registration", () -> !recordedSince(before, "push ").isEmpty());
        final String body = recordedSince(before, "push ").get(0);
        assertTrue(body, body.contains("\"key\":\"push-key\""));
        assertTrue(body, body.contains("\"appId\":\"com.sollario.mustachetest\""));
        assertTrue(body, body.contains("\"os\":\"google\""));

        // A caller's listener hears the translated success message.
        final Recorder<String> result = new Recorder<>();
        mApp.registerForPush(mActivity, result);
        waitFor("push answer", () -> result.mResult != null || result.mError != null);
        assertEquals(mApp.getTranslatedString(R.string.successful_register), result.mResult);
    }

    /** F2 rules: without the permission only the reason dialog shows (OK asks for it), and nothing registers. */
    @Test
    public void pushWithoutPermissionAsksAndDoesNotRegister() throws Exception {
        launch();
        final int before = Stubs.server().recorded().size();
        mApp.requestContactsPermission(mActivity);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(mApp.getTranslatedString(R.string.permissions_reasons_phones), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(190, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        assertFalse(InfinityPushSuiteSDK.getUserPreference(mApp));

        // Not opted in: registering is refused at once with the "unsupported" message.
        final Recorder<String> result = new Recorder<>();
        mApp.registerForPush(mActivity, result);
        waitFor("push answer", () -> result.mResult != null || result.mError != null);
        assertEquals(mApp.getTranslatedString(R.string.unsupported), result.mError);

        // Opted in but offline: no registration is attempted at all.
        InfinityPushSuiteSDK.setUserPreference(mApp, true);
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final Recorder<String> offline = new Recorder<>();
        mApp.registerForPush(mActivity, offline);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(offline.mResult);
        assertNull(offline.mError);
        assertTrue(recordedSince(before, "push ").isEmpty());
    }

    // ---- F3 tracking

    /** F3: the config's analytics set up MixedTrackingHelper; tracked actions reach the analytics service for switched-on systems only; no analytics config, no tracking. */
    @Test
    public void trackedActionsReachAnalytics() throws Exception {
        launch();
        waitFor("tracking helper", () -> mApp.mTrackingHelper != null);
        assertTrue(mApp.mUsesTracking);
        final int before = Stubs.server().recorded().size();
        mApp.openUrl(mActivity, HOST + "/config/terms.html");
        mApp.loadWeather(mActivity);
        waitFor("viewWeather event", () -> {
            for (String e : recordedSince(before, "analytics ")) if (e.contains("\"viewWeather\"")) return true;
            return false;
        });
        final List<String> events = recordedSince(before, "analytics ");
        boolean openUrl = false;
        for (String e : events) {
            assertFalse("cxense is switched off by the build flags: " + e, e.contains("cxense"));
            if (e.contains("\"openUrl\"")) {
                openUrl = true;
                assertTrue(e, e.contains("\"system\":\"googleAnalytics\""));
                assertTrue(e, e.contains("UA-0000-1"));
                assertTrue(e, e.contains("terms.html"));
            }
        }
        assertTrue(events.toString(), openUrl);

        // Tracking switched on in the build but no analytics in the config: nothing is tracked, and links still open.
        mApp.mAppConfigRoot.mAnalytics = null;
        mApp.mTrackingHelper = null;
        mApp.checkTrackingSetup(() -> { });
        assertFalse(mApp.mUsesTracking);
        while (shadowOf(mActivity).getNextStartedActivity() != null) { }
        mApp.openUrl(mActivity, HOST + "/config/terms.html");
        assertNotNull(shadowOf(mActivity).getNextStartedActivity());
    }

    // ---- A9 push deep links

    private Intent pushIntent(String message, String deepLink) {
        final Context context = appContext();
        return new Intent(context, MixedMainActivity.class)
                .putExtra(context.getString(R.string.json_message_gcm), message)
                .putExtra(context.getString(R.string.json_deepLink_gcm), deepLink);
    }

    /** A9: a push linking to an article downloads it and opens it in Activity_Mixed_RelatedArticle. */
    @Test
    public void pushArticleLinkOpensRelatedArticle() throws Exception {
        launch(pushIntent("Sport news", HOST + "/content/get_article_by_key.aspx?key=s2002"));
        final Intent intent = waitForStarted(mActivity, Activity_Mixed_RelatedArticle.class);
        assertEquals("s2002", intent.getStringExtra("article"));
        assertEquals("Marathon route announced", mApp.mDeepLinkArticle.Headline);

        final Activity article = host(Activity_Mixed_RelatedArticle.class, intent);
        final ViewPager pager = find(article.getWindow().getDecorView(), ViewPager.class);
        assertNotNull(pager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    /** A9: any other link opens Fragment_DeepLink on that link, titled with the push message. */
    @Test
    public void pushOtherLinkOpensDeepLinkPage() throws Exception {
        launch(pushIntent("Today's weather", HOST + "/services/forecast.html"));
        final Intent intent = waitForStarted(mActivity, Activity_Mixed_FragmentHolderPro.class);
        assertEquals(Fragment_DeepLink.class.getName(), intent.getStringExtra("loadThisFragment"));
        assertEquals("Today's weather", intent.getStringExtra("fragmentTitle"));
        final WebView web = hostedWebView(intent);
        assertEquals(HOST + "/services/forecast.html", shadowOf(web).getLastLoadedUrl());
        final AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();

        // Deep links redirect on their way: once the page has loaded, its navigations stay here, no prompt.
        final WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, HOST + "/services/forecast.html");
        assertFalse(client.shouldOverrideUrlLoading(web, HOST + "/content/share/s2002.html"));
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A9 error path: an article key the server does not know shows the offline toast and opens nothing. */
    @Test
    public void pushUnknownArticleShowsToast() throws Exception {
        launch(pushIntent("Gone", HOST + "/content/get_article_by_key.aspx?key=nope"));
        final String expected = mApp.getTranslatedString(R.string.offline_webView_contents);
        waitFor("toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        for (Intent i; (i = shadowOf(mActivity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Activity_Mixed_RelatedArticle.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
        assertNull(mApp.mDeepLinkArticle);
    }

    /** Keeps what a listener heard. */
    private static class Recorder<T> implements OnEventListener<T>, Interfaces.SuccessListener {
        T mResult;
        Object mError;

        @Override
        public void onSuccess(T result) {
            mResult = result;
        }

        @Override
        public void onFailure(Exception e) {
            mError = e;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void successful(String message) {
            mResult = (T) message;
        }

        @Override
        public void failed(String message) {
            mError = message;
        }
    }
}
