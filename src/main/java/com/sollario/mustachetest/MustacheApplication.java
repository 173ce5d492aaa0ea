/*
 * Application-wide hub for a news and digital-edition reader. It loads build flags and user
 * preferences, creates helpers for config, caching, fonts, zones, translations and tracking, and
 * launches most screens through Intents, mostly into Activity_Mixed_FragmentHolderPro with a
 * fragment class name in the loadThisFragment extra. Access to editions runs through
 * requiresPurchase, readerRequiresLogin and checkExemptPub, which decide whether an edition opens,
 * prompts for login, shows a purchase screen or re-verifies a login. Work blocked by a prompt is
 * parked in the shared mAfterLoginRunner field, a one-shot Runnable that retries the action and
 * clears itself. Flags such as mUsesTracking, mUsesPayments and the login requirements are filled
 * by updateBuildFlags and by the Listener_Services callbacks, so what they read depends on when
 * those have run.
 */
package com.sollario.mustachetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.sollario.dynamicmenu.interfaces.helpers.IColorHelper;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.Activity_PhotoGallery;
import com.sollario.infinitypro.activity.Activity_Puzzles;
import com.sollario.infinitypro.component.Foreground;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.Listeners.Listener_CustomSupplementsFeed;
import com.sollario.infinitypro.component.Listeners.Listener_ImageLoader;
import com.sollario.infinitypro.component.Listeners.Listener_TrackingSystem;
import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.component.push.InfinityPushSuiteSDK;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.activity.Activity_Mixed_Articles;
import com.sollario.mustachetest.activity.Activity_Mixed_Bookmarked;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.activity.Activity_Mixed_RelatedArticle;
import com.sollario.mustachetest.activity.Activity_Mixed_SavedArticles;
import com.sollario.mustachetest.activity.Activity_Mixed_Settings;
import com.sollario.mustachetest.activity.Activity_Search_Articles;
import com.sollario.mustachetest.activity.MixedMainActivity;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.component.Listeners.Listener_ArticleDeepLink;
import com.sollario.mustachetest.component.Listeners.Listener_NightMode;
import com.sollario.mustachetest.component.Listeners.Listener_SearchLoginComplete;
import com.sollario.mustachetest.component.Listeners.Listener_Splash;
import com.sollario.mustachetest.component.Listeners.Listener_String;
import com.sollario.mustachetest.component.Listeners.Listener_TranslationsLoaded;
import com.sollario.mustachetest.component.Listeners.Listener_Zones;
import com.sollario.mustachetest.component.OnEventListener;
import com.sollario.mustachetest.component.PublicKey;
import com.sollario.mustachetest.component.download.feed.Downloader_DeepLinkArticle;
import com.sollario.mustachetest.component.download.feed.Downloader_SupplementsFeed;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.component.helper.AccuWeatherHelper;
import com.sollario.mustachetest.component.helper.CacheHelper;
import com.sollario.mustachetest.component.helper.ConfigHelper;
import com.sollario.mustachetest.component.helper.FontsHelper;
import com.sollario.mustachetest.component.helper.LocationHelper;
import com.sollario.mustachetest.component.helper.MemoryHandler;
import com.sollario.mustachetest.component.helper.MixedNavigationHelper;
import com.sollario.mustachetest.component.helper.MixedPaymentHelper;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.helper.MixedSubscriptionsHelper;
import com.sollario.mustachetest.component.helper.MixedTrackingHelper;
import com.sollario.mustachetest.component.helper.TranslationsHelper;
import com.sollario.mustachetest.component.helper.WeatherHelper;
import com.sollario.mustachetest.component.helper.ZoneHelper;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.fragment.Fragment_DataCaptureForm;
import com.sollario.mustachetest.fragment.Fragment_DeepLink;
import com.sollario.mustachetest.fragment.Fragment_ImageEdit;
import com.sollario.mustachetest.fragment.Fragment_ImageGallery;
import com.sollario.mustachetest.fragment.Fragment_ViewPager;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.mustachetest.fragment.Fragment_WebViewStaticContent;
import com.sollario.mustachetest.fragment.commenting.Fragment_Commenting;
import com.sollario.mustachetest.fragment.commenting.Fragment_MuutCommenting;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_SearchContainerPro;
import com.sollario.mustachetest.fragment.rssfeed.Fragment_RssList;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubScriptionLogin_SollaRioCustom;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_AlreadySubscribed;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionLogin_SollaRioCustom_WithSubs;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionPurchase;
import com.sollario.mustachetest.fragment.subscription.Fragment_Subscription_NoLogin;
import com.sollario.mustachetest.fragment.subscription.Fragment_SubscriptionsLogin_WithSubscribe;
import com.sollario.mustachetest.fragment.subscription.thirdparty.Fragment_WebViewLogin_MG2;
import com.sollario.mustachetest.fragment.subscription.thirdparty.oauth.Fragment_Oauth_Piano;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Phone;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer_Tablet;
import com.sollario.mustachetest.fragment.supplements.vulcan.Fragment_SupplementsContainer_Vulcan_Phone;
import com.sollario.mustachetest.fragment.supplements.vulcan.Fragment_SupplementsContainer_Vulcan_Tablet;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.Image;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuLogout;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.weather.Accuweather_Temperature;
import com.sollario.pushsdk.Interfaces;
import com.sollario.pushsdk.PushSDK;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.Listeners.EditionsDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService.LoginState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the IColorHelper, whose method getInvertedColor delegates to UpdatedStaticUtils.
 */
public class MustacheApplication extends InfinityProApplication implements IColorHelper {

    /**
     * Wall-clock millis set in init; checkLoginStillValid measures time since launch from it to
     * decide whether to force a restart.
     */
    protected long mLaunchTimeStamp;
    public ConfigHelper mConfigHelper;
    public CacheHelper mCacheHelper;
    public MixedNavigationHelper mNavigationHelper;
    public MixedTrackingHelper mTrackingHelper;
    /**
     * Lower-cased publication GUIDs locked behind payments, added by
     * specificPublicationRequiresLogin when isPayments is true; an empty set means no
     * per-publication payment lock applies, as publicationIsExemptFromSpecificPaymentLocks reads
     * it.
     */
    public Set<String> mLockedPublications_Payments;
    /**
     * Pixel sizes of the item_offset and item_halfOffset dimensions, read once in init.
     */
    public int fullMargin;
    public int halfMargin;
    public AppConfig_Root mAppConfigRoot;
    public TranslationsHelper mTranslationsHelper;
    /**
     * One-shot continuation for an action blocked by login or purchase; every runnable assigned in
     * this class sets it back to null in its finally block after running, and a new assignment
     * replaces any pending one.
     */
    public Runnable mAfterLoginRunner;
    public MemoryHandler mMemoryHandler;
    /**
     * Static, so it outlives the instance; updateEditionsForLoginChanged stores here the NORMAL or
     * EARLY early-access state of the SollaRioService that chose the editions URL, and leaves it
     * unchanged otherwise.
     */
    public static SollaRioService.LoginState mIFJLoginState;
    public String mCacheDir;
    public AppConfig_MenuLogout mMenuLogout;
    public WeatherHelper mWeatherHelper;
    /**
     * Last article fetched by downloadRelatedArticle; the activity intent it launches carries only
     * that article's MongoID.
     */
    public Article mDeepLinkArticle;
    public FontsHelper mFontsHelper;
    /**
     * Triggered by promptForLogout after a confirmed logout, when set.
     */
    public Listeners.Listener_AlarmTriggered mDrawerLayoutSubscriptionChecker;
    public boolean mUsesComScore = false;
    public boolean mUsesSpring = false;
    public boolean mUsesTealium = false;
    public boolean mUsesFacebook = false;
    public boolean mUsesNetMetrix = false;
    public boolean mUsesCXense = false;
    public boolean mUsesATInternet = false;
    public boolean mUsesTracking = false;
    public boolean mUsesWeather = false;
    public boolean mUsesMuut = false;
    public boolean mUsesSubscriptions = false;
    public boolean mUsesPayments = false;
    public boolean mUsesSollaRioCustom = false;
    public boolean mUsesMG2 = false;
    public boolean mHideShareAndPrintButtons = false;
    /**
     * Private because readerRequiresLogin(EditionStub) is the way to read it, and that method
     * ignores it whenever per-publication subscription locks exist.
     */
    private boolean mReaderRequiresLogin = false;
    public boolean mReaderSavedRequiresLogin = false;
    public boolean mAppRequiresLogin = false;
    public boolean mArticlesRequiresLogin = false;
    public boolean mCommentsRequiresLogin = false;
    public boolean mDisableReaderSharing = false;
    public boolean mDisableReaderBookmarks = false;
    public boolean mDisableReaderSections = false;
    public boolean mDisableReaderTodaysPaper = false;
    public boolean mDisableReaderDownloadEdition = false;
    public boolean mDisableReaderHelp = false;
    public boolean mDisableDateConversion = false;
    public boolean mEditionBroadsheetImage = false;
    public boolean mEnableForceRefresh = false;
    public boolean mEnableReaderPopupPrinting = false;
    public boolean mUsesSinglePageReaderHelp = false;
    public boolean mDisableImmediateGoogleAccountRequest = false;
    public boolean mReaderCapitaliseHelp = false;
    public boolean mSubscriptionsUseHeroImage = false;
    public boolean mSectionsAllowReordering = false;
    public boolean mReaderUsesCustomCancel = false;
    public boolean mReaderHideStartEnd = false;
    public boolean mReaderHideNextPrevious = false;
    public boolean mReaderHideToggleDps = false;
    public boolean mReaderDpsByDefault = false;
    public boolean mReaderMenuAndroidVer = true;
    public boolean mReaderUsesFrontCoverLabel = false;
    public boolean mReaderRememberLastPage = false;
    public boolean mReaderToolbarToggleEnabled = false;
    public boolean mSectionsTintNewContentWithSectionColour = false;
    public boolean mSettingsIncludeClearEditionsDefault = false;
    public boolean mSettingsClearCacheIncludesClearEditions = false;
    public boolean mSubscriptionsUsesLegacyLayout = false;
    public boolean mReaderUsesSinglePdfEdition = false;
    public boolean mUseConfigTabTextFormatting = false;
    /**
     * Guards showLogin against a second login screen: set true there and not reset anywhere in
     * this class.
     */
    public boolean mIsShowingLogin = false;
    /**
     * Hours; checkLoginStillValid multiplies it by 3600000 ms, so the default 2 means a restart
     * once 7,200,000 ms have passed since launch when force refresh is enabled.
     */
    public int mForceRefreshInterval = 2;

    public boolean mSubscriptionsUseTransparentToolbar;

    public boolean mIsNightMode;
    /**
     * Created in createArrays as a ConcurrentLinkedQueue, so switchNightMode can iterate while
     * listeners are added or removed without a ConcurrentModificationException.
     */
    public ConcurrentLinkedQueue<Listener_NightMode> mNightModeListeners;

    /**
     * Bound to the looper of the thread that runs init; checkTrackingSetup posts the
     * tracking-helper creation through it.
     */
    protected Handler mUiHandler;
    public AccuWeatherHelper mAccuWeatherHelper;
    public LocationHelper mLocationHelper;
    public ZoneHelper mZoneHelper;
    /**
     * Whether the previous checkLoginLogoutNavigation call removed the logout item; a new menu is
     * returned only when this state flips.
     */
    protected boolean mNavigationChanged = false;
    public Activity mContext;
    /**
     * Receives subscriptionsChecked when the subscriptions listener reports ready.
     */
    public Listener_Splash mSplashListener;
    /**
     * Lower-cased publication GUIDs locked behind subscriptions; when non-empty,
     * readerRequiresLogin and checkExemptPub decide by membership in it instead of by the global
     * flag.
     */
    public Set<String> mLockedPublications_Subs;

    @Override
    public void init(final Activity context, final Listeners.Listener_ConfigChanges configListener) {
        // The superclass runs first; the steps below share one try block, so a failure at any step
        // prints it and skips the rest, leaving the later helper fields null.
        super.init(context, configListener);
        try {
            Foreground.init(this);
            mUiHandler = new Handler();
            mLaunchTimeStamp = System.currentTimeMillis();
            // Sets the static that getInstance casts back to MustacheApplication.
            application = this;
            mCacheHelper = new CacheHelper(this);
            fullMargin = getResources().getDimensionPixelSize(R.dimen.item_offset);
            halfMargin = getResources().getDimensionPixelSize(R.dimen.item_halfOffset);
            // Platform tag that registerForPush later passes to
            // InfinityPushSuiteSDK.registerDevice.
            mOperatingSystem = (isKindle) ? "amazon" : "google";
            mCacheDir = getCacheDir().getAbsolutePath();
            mFontsHelper = new FontsHelper(this);

            final String appTypeFace = getString(R.string.customFonts_regular);
            // A blank font resource keeps the style handler's existing typeface.
            if (!TextUtils.isEmpty(appTypeFace)){
                mStyleHandler.mAppTypeface = FontCache.get(appTypeFace, this, true);
            }

            mZoneHelper = new ZoneHelper(this);

            mTranslationsHelper = new TranslationsHelper(this);
            // When translations arrive, each ReaderManager string is replaced by its translation,
            // using its current value as the lookup key; payment messages are set only if
            // mPaymentsHelper exists, and the push SDK messages come from translated resources.
            mTranslationsHelper.mListener = new Listener_TranslationsLoaded() {
                @Override
                public void translationsLoaded() {
                    try {
                        ReaderManager.mTranslatedShareTitle = getTranslatedString(ReaderManager.mTranslatedShareTitle);
                        ReaderManager.mTranslatedShareContent = getTranslatedString(ReaderManager.mTranslatedShareContent);
                        ReaderManager.mTranslatedLoading = getTranslatedString(ReaderManager.mTranslatedLoading);
                        ReaderManager.mTranslatedPage = getTranslatedString(ReaderManager.mTranslatedPage);

                        if (mPaymentsHelper != null) {
                            mPaymentsHelper.mBillingNotSupported = getTranslatedString(R.string.str_failed_to_initialize);
                            mPaymentsHelper.mBillingNotSupportedForGoogle = getTranslatedString(R.string.str_failed_to_initialize_google);
                            mPaymentsHelper.mSelectPrimaryGoogleAccount = getTranslatedString(R.string.play_services_selectPrimary);
                        }

                        PushSDK.mUnsupported = getTranslatedString(R.string.unsupported);
                        PushSDK.mRegisterFailed = getTranslatedString(R.string.could_not_register);
                        PushSDK.mRegisterSuccessful = getTranslatedString(R.string.successful_register);
                        PushSDK.mUnregisterFailed = getTranslatedString(R.string.could_not_unregister);
                        PushSDK.mUnregisterSuccessful = getTranslatedString(R.string.successful_unregister);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // MemoryHandler is registered only from API 14; below that mMemoryHandler stays null
            // and checkLoginStillValid does nothing.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mMemoryHandler = new MemoryHandler();
                registerComponentCallbacks(mMemoryHandler);
            }

            // mUsesWeather is false until updateBuildFlags sets it, so a WeatherHelper exists only
            // if that ran before this point.
            if (mUsesWeather) {
                mWeatherHelper = new WeatherHelper(this);
            }

            mConfigHelper = new ConfigHelper(this);
            mNavigationHelper = new MixedNavigationHelper(this);

            // Writes a 100 by 100 bitmap from createSolidColorImage to videoPlaceHolderImage.jpg
            // in the cache directory each time init runs.
            final String filename = "videoPlaceHolderImage.jpg";
            final String path = getCacheDir() + "/";
            Bitmap videoPlaceHolderImage = UpdatedStaticUtils.createSolidColorImage(100, 100, android.R.color.black);
            UpdatedStaticUtils.saveImage(path, filename, videoPlaceHolderImage);

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void createArrays() {
        // The sets made here must exist before the subscriptions listener adds locked GUIDs or
        // switchNightMode iterates listeners; the listener skips a null set and switchNightMode
        // ends in its catch.
        super.createArrays();
        try {
            mLockedPublications_Subs = new HashSet<>();
            mLockedPublications_Payments = new HashSet<>();
            mNightModeListeners = new ConcurrentLinkedQueue<>();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void loadUserPreferences() {
        super.loadUserPreferences();
        try {
            // Same file and key that switchNightMode writes; a missing key means day mode.
            final SharedPreferences userPrefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            mIsNightMode = userPrefs.getBoolean("isNightMode", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void updateBuildFlags() {
        // Copies boolean resources into fields after the superclass has loaded its own; if one
        // lookup throws, every flag after it keeps its field default.
        super.updateBuildFlags();
        try {
            mReaderUsesSinglePdfEdition = getResources().getBoolean(R.bool.buildFlag_reader_singlePdfEdition);
            mUsesGAnalytics = getResources().getBoolean(R.bool.buildFlag_usesGoogleAnalytics);
            mUsesComScore = getResources().getBoolean(R.bool.buildFlag_usesComScore);
            mUsesSpring = getResources().getBoolean(R.bool.buildFlag_usesSpring);
            mUsesTealium = getResources().getBoolean(R.bool.buildFlag_usesTealium);
            mUsesFacebook = getResources().getBoolean(R.bool.buildFlag_usesFacebook);
            mUsesNetMetrix = getResources().getBoolean(R.bool.buildFlag_usesNetMetrix);
            mUsesCXense = getResources().getBoolean(R.bool.buildFlag_usesCXense);
            mUsesATInternet = getResources().getBoolean(R.bool.buildFlag_usesATInternet);
            mUsesMuut = getResources().getBoolean(R.bool.buildFlag_usesMuut);
            // mUsesPayments starts from this resource; the hasPayments callback can later force it
            // to true.
            mUsesPayments = getResources().getBoolean(R.bool.buildFlag_loginUsesSubscriptions);
            mUsesSollaRioCustom = getResources().getBoolean(R.bool.buildFlag_usesSollaRioCustomService);
            mUsesSinglePageReaderHelp = getResources().getBoolean(R.bool.buildFlag_usesSinglePageReaderHelp);
            mUsesMG2 = getResources().getBoolean(R.bool.buildFlag_usesMG2Service);
            mDisableReaderSharing = getResources().getBoolean(R.bool.buildFlag_disableReaderSharing);
            mDisableReaderBookmarks = getResources().getBoolean(R.bool.buildFlag_disableReaderBookmarks);
            mDisableReaderSections = getResources().getBoolean(R.bool.buildFlag_disableReaderSections);
            mDisableReaderTodaysPaper = getResources().getBoolean(R.bool.buildFlag_disableReaderTodaysPaper);
            mDisableReaderDownloadEdition = getResources().getBoolean(R.bool.buildFlag_disableReaderDownloadEdition);
            mDisableReaderHelp = getResources().getBoolean(R.bool.buildFlag_disableReaderHelp);
            mDisableDateConversion = getResources().getBoolean(R.bool.buildFlag_disableDateConversion);
            mEditionBroadsheetImage = getResources().getBoolean(R.bool.buildFlag_editionbroadsheetimage);
            mEnableForceRefresh = getResources().getBoolean(R.bool.buildFlag_enableForceRefresh);
            mEnableReaderPopupPrinting = getResources().getBoolean(R.bool.buildFlag_reader_enablePopupPrinting);
            mDisableImmediateGoogleAccountRequest = getResources().getBoolean(R.bool.buildFlag_subscriptions_disableImmediateGoogleAccountRequest);
            mReaderCapitaliseHelp = getResources().getBoolean(R.bool.buildFlag_reader_capitaliseHelp);
            mSubscriptionsUseHeroImage = getResources().getBoolean(R.bool.buildFlag_subscriptions_useHeroImage);
            mSectionsAllowReordering = getResources().getBoolean(R.bool.buildFlag_sections_allowReordering);
            mReaderUsesCustomCancel = getResources().getBoolean(R.bool.buildFlag_reader_downloadPromptHasCustomCancel);
            mReaderHideNextPrevious = getResources().getBoolean(R.bool.buildFlag_reader_hideNextPrevious);
            mReaderHideStartEnd = getResources().getBoolean(R.bool.buildFlag_reader_hideStartEnd);
            mReaderHideToggleDps = getResources().getBoolean(R.bool.buildFlag_reader_hideToggleDps);
            mReaderDpsByDefault = getResources().getBoolean(R.bool.buildFlag_reader_DpsByDefault);
            mReaderMenuAndroidVer = getResources().getBoolean(R.bool.buildFlag_readermenuandroid);
            mSubscriptionsUseTransparentToolbar = getResources().getBoolean(R.bool.buildFlag_subscriptions_transparentToolbar);
            mSectionsTintNewContentWithSectionColour = getResources().getBoolean(R.bool.buildFlag_sections_tintNewContentViewWithSectionColour);
            mSettingsIncludeClearEditionsDefault = getResources().getBoolean(R.bool.buildFlag_settings_includeClearEditionsDefault);
            mSettingsClearCacheIncludesClearEditions = getResources().getBoolean(R.bool.buildFlag_settings_clearCacheIncludesClearEditions);
            // Read here, but init creates a WeatherHelper only if this was already true when init
            // ran.
            mUsesWeather = getResources().getBoolean(R.bool.buildFlag_usesWeather);
            mSubscriptionsUsesLegacyLayout = getResources().getBoolean(R.bool.buildFlag_subscriptions_usesLegacyLayout);
            mReaderUsesFrontCoverLabel = getResources().getBoolean(R.bool.buildFlag_reader_usesFrontCoverLabel);
            mReaderRememberLastPage = getResources().getBoolean(R.bool.buildFlag_reader_enableRememberPage);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void createStyleHandler() {
        try {
            // Replaces the superclass style handler; getMixedStyleHandler casts mStyleHandler back
            // to this type.
            mStyleHandler = new MixedStyleHandler(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void createSectionsHandler() {
        try {
            // Replaces the superclass sections handler with the mixed variant; a construction
            // failure is printed and leaves the field as it was.
            mSectionsHandler = new MixedSectionsHandler(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getEditionZipUrl() {
        try {
            // Single-PDF builds use their own zip URL resource; otherwise, and after any
            // exception, the superclass URL is returned.
            if (mReaderUsesSinglePdfEdition) {
                return getString(R.string.urls_editionZip_singlePdf);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getEditionZipUrl();
    }

    @Override
    protected PaymentsHelper loadPaymentsHelper() {
        try {
            // Returns null if construction fails, so code reading mPaymentsHelper has to allow
            // null, as the translations listener and isAccessAllowed do.
            return new MixedPaymentHelper(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected SubscriptionsHelper loadSubscriptionsHelper() {
        try {
            // Receives whatever mPaymentsHelper and mSubscriptionsListener hold at call time, so
            // both need to be loaded first for the helper to get them.
            return new MixedSubscriptionsHelper(this, mPaymentsHelper, mSubscriptionsListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void downloadConfig(Activity activity) {
        //Implement another download method as required
    }

    public void checkPush() {
        try {
            // With no parsed config or no push section nothing is set, and registerForPush then
            // has no push config to use.
            if (mAppConfigRoot != null && mAppConfigRoot.mPush != null) {
                setPushSuiteConfig(mAppConfigRoot.mPush);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Listener_Services getSubscriptionsListener(){
        // Each callback only sets a flag to true or adds to a lock set; none sets a flag back to
        // false.
        return new Listener_Services() {
            @Override
            public void ready() {
                try {
                    // The splash screen hears that subscriptions were checked only if it
                    // registered mSplashListener beforehand.
                    if (mSplashListener!=null) {
                        mSplashListener.subscriptionsChecked();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void usesSubscriptions() {
                try {
                    mUsesSubscriptions = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void hasPayments() {
                try {
                    mUsesPayments = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void readerRequiresLogin() {
                try {
                    mReaderRequiresLogin = true;
                    // Whether saved editions need login is read from its build flag only once the
                    // reader itself is reported as needing login.
                    mReaderSavedRequiresLogin = getResources().getBoolean(R.bool.buildFlag_readersavedrequireslogin);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void articlesRequireLogin() {
                try {
                    mArticlesRequiresLogin = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void appRequiresLogin() {
                try {
                    mAppRequiresLogin = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void commentsRequiresLogin() {
                try {
                    mCommentsRequiresLogin = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void specificPublicationRequiresLogin(String GUID, boolean isPayments) {
                try {
                    // isPayments picks the target set; GUIDs are lower-cased here and at every
                    // lookup, so 'ABC-1' is stored as 'abc-1' and matches an edition whose GUID is
                    // 'Abc-1'.
                    if (isPayments) {
                        if (mLockedPublications_Payments!=null) {
                            mLockedPublications_Payments.add(GUID.toLowerCase());
                        }
                    } else {
                        if (mLockedPublications_Subs!=null) {
                            mLockedPublications_Subs.add(GUID.toLowerCase());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    public void updateEditionsForLoginChanged() {
        try {
            // Picks the reader's editions URL from login state: a SollaRioService with NORMAL or
            // EARLY early access selects the month-based URL from buildEditionsUrl, anything else
            // the plain getEditions URL plus the default publication GUID.
            boolean usingIFJ = false;
            SubscriptionService activeService = null;

            if (mSubscriptionsHelper.mServices!=null && !mSubscriptionsHelper.mServices.isEmpty()) {
                // hasLogin yields a service key or 'noLogin'; with no login the services are
                // scanned for a SollaRioService, with a login only the logged-in service is
                // checked.
                final String loginType = mSubscriptionsHelper.hasLogin();
                if (loginType.equalsIgnoreCase("noLogin")) {
                    final Set<String> keys = mSubscriptionsHelper.mServices.keySet();
                    for (final String key : keys) {
                        activeService = mSubscriptionsHelper.mServices.get(key);
                        // Only the first SollaRio service is checked
                        if (activeService instanceof SollaRioService) {
                            final LoginState earlyAccess = ((SollaRioService) activeService).earlyAccess;
                            if (earlyAccess!=null && (earlyAccess.equals(LoginState.NORMAL) || earlyAccess.equals(LoginState.EARLY))) {
                                mIFJLoginState = earlyAccess;
                                usingIFJ = true;
                            }
                            break;
                        }
                    }
                } else {
                    activeService = mSubscriptionsHelper.mServices.get(loginType);
                    if (activeService instanceof SollaRioService) {
                        final LoginState earlyAccess = ((SollaRioService) activeService).earlyAccess;
                        if (earlyAccess!=null && (earlyAccess.equals(LoginState.NORMAL) || earlyAccess.equals(LoginState.EARLY))) {
                            mIFJLoginState = earlyAccess;
                            usingIFJ = true;
                        }
                    }
                }
            }

            if (usingIFJ) {
                // The cast holds because usingIFJ becomes true only after activeService passed the
                // instanceof check.
                final SollaRioService ifjService = (SollaRioService)activeService;
                ReaderManager.mEditionsUrl = buildEditionsUrl(getDefaultInfinityPublication().mPublicationGuid, ifjService.earlyAccess);
            } else {
                // The default publication's GUID is appended directly to the resource string,
                // without encoding.
                ReaderManager.mEditionsUrl = getString(R.string.urls_getEditions) + getDefaultInfinityPublication().mPublicationGuid;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills a template resource by replacing three placeholder tokens, each itself a resource: the
     * publication GUID, the month (always replaced by an empty string) and a preview flag that is
     * 'true' only for EARLY access. A null access, or any other failure, returns null.
     */
    public String buildEditionsUrl(String pubGUID, final LoginState access) {
        String url = null;
        try {
            url = getString(R.string.urls_ifj_get_editions_for_month);

            url = url.replace(getString(R.string.ifj_pubguid), pubGUID);
            url = url.replace(getString(R.string.ifj_month), "");

            boolean preview = false;
            if (access.equals(LoginState.EARLY)) {
                preview = true;
            }
            url = url.replace(getString(R.string.ifj_preview), String.valueOf(preview));
        } catch (Exception ex) {
            ex.printStackTrace();
            url = null;
        }
        return url;
    }

    /**
     * Returns true for a null stub, for a missing or empty subscription lock set, or when the
     * edition's lower-cased publication GUID is in the set; false only when locks exist and
     * exclude this publication, which loadEdition and downloadEdition treat as leave to proceed
     * without purchase.
     */
    public boolean checkExemptPub(final EditionStub editionStub) {
        try {
            if (editionStub==null) {
                return true;
            }
            if (mLockedPublications_Subs==null || mLockedPublications_Subs.isEmpty()) {
                return true;
            } else {
                return mLockedPublications_Subs.contains(editionStub.mPubGuid.toLowerCase());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * When per-publication locks exist, membership alone decides, even if mReaderRequiresLogin is
     * false; example: locks {'abc'} with stub GUID 'ABC' gives true, GUID 'xyz' gives false. A
     * null stub, no locks or an exception returns the global flag.
     */
    public boolean readerRequiresLogin(final EditionStub editionStub) {
        try {
            if (editionStub==null) {
                return mReaderRequiresLogin;
            }
            if (mLockedPublications_Subs==null || mLockedPublications_Subs.isEmpty()) {
                return mReaderRequiresLogin;
            } else {
                return mLockedPublications_Subs.contains(editionStub.mPubGuid.toLowerCase());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mReaderRequiresLogin;
    }

    /**
     * True only when the payment lock set is non-empty and this edition's publication is absent
     * from it; with no locks there is no exemption and requiresPurchase goes on to the
     * subscription checks. A null stub with locks present ends in the catch and returns false.
     */
    public boolean publicationIsExemptFromSpecificPaymentLocks(final EditionStub editionStub) {
        try {
            if (mLockedPublications_Payments==null || mLockedPublications_Payments.isEmpty()) {
                return false;
            } else {
                if (!mLockedPublications_Payments.contains(editionStub.mPubGuid.toLowerCase())) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up orientation, then config name, falling back to the 'Default' entry when that name
     * is missing, and returns the first plan of the list. A missing orientation returns null; a
     * missing Default or an empty list throws inside the try and also returns null.
     */
    public AppConfig_FlatPlan getFlatPlan(final String orientation, final String config) {
        try {
            if (mAppConfigRoot.mFlatplans != null && mAppConfigRoot.mFlatplans.size() > 0) {
                HashMap<String, ArrayList<AppConfig_FlatPlan>> configs = mAppConfigRoot.mFlatplans.get(orientation);
                if (configs != null) {
                    ArrayList<AppConfig_FlatPlan> plans = configs.get(config);
                    if (plans == null) {
                        plans = configs.get("Default");
                    }
                    return plans.get(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getFlatPlan there is no Default fallback: true only when the exact orientation and
     * config entries exist, even if the list is empty. There is no try block, so exceptions reach
     * the caller.
     */
    public boolean isCustomFlatPlan(final String orientation, final String config) {
        boolean hasCustom = false;
        if (mAppConfigRoot.mFlatplans != null && mAppConfigRoot.mFlatplans.size() > 0) {
            final HashMap<String, ArrayList<AppConfig_FlatPlan>> configs = mAppConfigRoot.mFlatplans.get(orientation);
            if (configs != null) {
                final ArrayList<AppConfig_FlatPlan> plans = configs.get(config);
                if (plans != null) {
                    hasCustom = true;
                }
            }
        }
        return hasCustom;
    }

    @Override
    public void loadArticle(final Context context, Article article) {
        try {
            // The article goes in as a Parcelable extra under 'article'; loadSavedArticle uses the
            // same key but opens the saved-articles activity.
            final Intent articlesIntent = new Intent(context, Activity_Mixed_Articles.class);
            articlesIntent.putExtra("article", (Parcelable) article);
            context.startActivity(articlesIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadSavedArticle(Context context, Article article){
        try {
            final Intent articlesIntent = new Intent(context, Activity_Mixed_SavedArticles.class);
            articlesIntent.putExtra("article", (Parcelable) article);
            context.startActivity(articlesIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadComments(final Context context, final Article article) {
        try {
            // The condition amounts to: comments need login and the helper denies comment access.
            // Then login opens with request code 1014 and no comment screen starts; the context
            // has to be an AppCompatActivity for that cast.
            if(mCommentsRequiresLogin && (!mCommentsRequiresLogin || !mSubscriptionsHelper.canAccessComments())) {
                showLogin((AppCompatActivity) context, null, 1014);
            } else {
                // Outside the login case nothing opens unless the article has an ExternalId.
                if (!TextUtils.isEmpty(article.ExternalId)) {
                    if (mUsesTracking) {
                        mTrackingHelper.trackViewComments();
                    }
                    final Intent commentsIntent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
                    // With mUsesMuut the fragment gets the raw article id; otherwise the
                    // commenting URL template has {ARTICLE_ID} replaced, so id '42' turns
                    // 'c?id={ARTICLE_ID}' into 'c?id=42'.
                    if (mUsesMuut) {
                        commentsIntent.putExtra("loadThisFragment", Fragment_MuutCommenting.class.getName());
                        commentsIntent.putExtra("articleId", article.ExternalId);
                    } else {
                        commentsIntent.putExtra("loadThisFragment", Fragment_Commenting.class.getName());
                        String commentsUrl = getString(R.string.urls_commenting);
                        commentsUrl = commentsUrl.replace("{ARTICLE_ID}", article.ExternalId);
                        commentsIntent.putExtra("url", commentsUrl);
                    }
                    commentsIntent.putExtra("fragmentTitle", getString(R.string.translations_comments));
                    context.startActivity(commentsIntent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadFacebookComments(final Context context, final Article article) {
        try {
            // Same login gate as loadComments, with request code 1015; the screen opens only with
            // a shareLink and a non-empty template, whose {URL} token receives the share link as
            // is, without encoding.
            if(mCommentsRequiresLogin && (!mCommentsRequiresLogin || !mSubscriptionsHelper.canAccessComments())) {
                showLogin((AppCompatActivity) context, null, 1015);
            } else {
                if (!TextUtils.isEmpty(article.shareLink)) {
                    if (mUsesTracking) {
                        mTrackingHelper.trackViewComments();
                    }
                    final Intent commentsIntent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
                    commentsIntent.putExtra("loadThisFragment", Fragment_Commenting.class.getName());
                    String commentsUrl = getString(R.string.urls_commenting_facebook);
                    if (!TextUtils.isEmpty(commentsUrl)) {
                        commentsUrl = commentsUrl.replace("{URL}", article.shareLink);
                        commentsIntent.putExtra("fragmentTitle", getString(R.string.translations_comments));
                        commentsIntent.putExtra("url", commentsUrl);
                        context.startActivity(commentsIntent);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadVideo(final Context context, final String videoURL) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL));
            intent.setDataAndType(Uri.parse(videoURL), "video/*");
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadArticleGallery(final Context context, final Article article) {
        try {
            Intent gallery = new Intent(context, Activity_PhotoGallery.class);
            Bundle articleBundle = new Bundle();
            //Save the article object to memory
            String savedObjectID = article.uniqueId + article.Section;

            // The article is held in DataHandler under uniqueId plus Section, so '123' and 'News'
            // give the key '123News'; only that key travels in the intent, wrapped in a Bundle
            // under 'selectedArticle'.
            DataHandler.getInstance().save(savedObjectID, article);

            //Pass the key value of the article
            articleBundle.putString("selectedArticle", savedObjectID);
            gallery.putExtra("selectedArticle", articleBundle);
            context.startActivity(gallery);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadPuzzles(final Activity context) {
        try {
            // mUsesPuzzles is inherited; when it is false this method does nothing.
            if (mUsesPuzzles) {
                final Intent puzzlesIntent = new Intent(context, Activity_Puzzles.class);
                context.startActivity(puzzlesIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openUrl(final Context context, final String urlString) {
        try {
            // Tracking is recorded before the URL is rewritten, so the original URL is what gets
            // tracked.
            if (mUsesTracking) {
                mTrackingHelper.trackOpenUrl(urlString);
            }

            String urlToBeLoadedExternally = null;

            // A URL containing facebook.com is rewritten to the Facebook app's scheme when that
            // app is installed: versionCode 3002850 or above gets the facewebmodal form wrapping
            // the URL, lower versions the page form. Without the app, NameNotFoundException leaves
            // the original URL in place.
            if (urlString.contains("facebook.com")) {
                //Facebook link required
                PackageManager packageManager = getPackageManager();
                try {
                    PackageInfo pInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
                    if (pInfo != null) {
                        int versionCode = pInfo.versionCode;
                        if (versionCode >= 3002850) {
                            urlToBeLoadedExternally = "fb://facewebmodal/f?href=" + urlString;
                        } else {
                            urlToBeLoadedExternally = "fb://page/" + urlString;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    //Failed to load facebook app, just open a browser
                }
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!TextUtils.isEmpty(urlToBeLoadedExternally)) {
                intent.setData(Uri.parse(urlToBeLoadedExternally));
            } else {
                intent.setData(Uri.parse(urlString));
            }

            // A chooser is always shown, titled with the translated chooser text followed by the
            // ellipsis resource.
            context.startActivity(Intent.createChooser(intent, getTranslatedString(R.string.chooser_urls) + getString(R.string.ellipsis)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openWebBrowser(final Context context, final String fragmentTitle, final String urlString, final String presentationStyle) {
        try {
            if (mUsesTracking) {
                mTrackingHelper.trackOpenUrl(urlString);
            }

            final Intent intent = new Intent(context, Activity_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_WebView.class.getName());
            intent.putExtra("fragmentTitle", fragmentTitle);
            intent.putExtra("url", urlString);
            // Any presentationStyle other than 'fullScreen' in any case, including null, opens the
            // web view as a sized dialog with a close button and the back button suppressed. This
            // launch uses the library's Activity_FragmentHolderPro rather than the Mixed holder
            // used by most launches here.
            if (!"fullScreen".equalsIgnoreCase(presentationStyle)) {
                intent.putExtra("isDialog", true);
                intent.putExtra("suppressBackButton", true);
                intent.putExtra("showCloseButton", true);
                intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_width));
                intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_height));
            }
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void openHtmlContent(final Context context, final String fragmentTitle, final String htmlContent, final String presentationStyle) {
        try {

            // Same dialog rules as openWebBrowser, but the HTML itself is passed under
            // ARGS_HTML_CONTENT and no tracking call is made.
            final Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_WebViewStaticContent.class.getName());
            if (!"fullScreen".equalsIgnoreCase(presentationStyle)) {
                intent.putExtra("isDialog", true);
                intent.putExtra("suppressBackButton", true);
                intent.putExtra("showCloseButton", true);
                intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_width));
                intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_htmlContent_height));
            }
            intent.putExtra("fragmentTitle", fragmentTitle);
            intent.putExtra(Fragment_WebViewStaticContent.ARGS_HTML_CONTENT, htmlContent);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadWebLink(final Context context, final String urlString, final Parcelable article) {
        try {
            // The article is ignored; routing through openUrl applies its tracking and app-scheme
            // rewrite.
            openUrl(context, urlString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send an email
     *
     * @param activity
     *            we send from
     *
     * @param emailAddress
     *            to send to
     *
     * @param emailSubject
     *            the emails subject
     *
     * @param emailContent
     *            the body of the email
     */
    public void sendFeedback(final Context activity, String emailAddress, final String emailSubject, final String emailContent) {
        try {
            // Create email intent
            final Intent email = new Intent(Intent.ACTION_SEND);
            // A blank address falls back to the feedback address resource, and whichever address
            // is used is trimmed.
            if (TextUtils.isEmpty(emailAddress)) {
                emailAddress = getString(R.string.settings_feedback_emailAddress);
            }
            email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress.trim() });
            email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            // HTML in the content is reduced to plain text before the device block from
            // getFeedbackDeviceInfo is appended.
            email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailContent).toString() + getFeedbackDeviceInfo());
            email.setType("plain/text");
            activity.startActivity(Intent.createChooser(email, getTranslatedString(R.string.send_reportUsing)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get the attached devices details, version number, name and operating system
     */
    private String getFeedbackDeviceInfo() {
        String deviceInfo = "";
        String version = "";
        try {
            // If the version lookup fails, the 'App version' line is left with an empty value.
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String deviceName = "";
        try {
            // With no Bluetooth adapter, the call on null throws and is caught, the name stays
            // empty and the 'Device name' line is left out; a SecurityException is logged as a
            // warning instead.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            deviceName = bluetoothAdapter.getName();
        } catch (SecurityException e) {
            Log.w(MustacheApplication.class.getSimpleName(), "Failed to get device name, do you have BLUETOOTH permission?");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Starts with a newline so the block sits below the message body; the Dev version text is
        // a fixed literal.
        deviceInfo = "\n" + "App: " + getName() + "\n" + "App version: " + version + "\n"
                + "Dev version: BuildServer 70037d94" + "\n" + "Device type: " + android.os.Build.MANUFACTURER + " "
                + android.os.Build.MODEL;

        if (!TextUtils.isEmpty(deviceName)) {
            deviceInfo += "\n" + "Device name: " + deviceName;
        }

        return deviceInfo;
    }

    public void share(final Context activity) {
        try {
            // Shares the store listing: the Play package URL resource followed by this app's
            // package name, with no subject.
            share(activity, getString(R.string.urls_googlePlayPackage) + getApplicationInfo().packageName, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void share(final Context activity, final String body, final String subject) {
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // With a subject, it becomes the subject and also prefixes the text, so subject
            // 'Title' and body 'Body' give 'Title Body'; otherwise the body alone is sent.
            if (!TextUtils.isEmpty(subject)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, subject + " " + body);
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
            }
            activity.startActivity(Intent.createChooser(shareIntent, getTranslatedString(R.string.chooser_shareVia) + getString(R.string.ellipsis)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void switchNightMode() {
        try {
            // Flips the flag, then persists it with a synchronous commit to the key
            // loadUserPreferences reads, then calls nightModeChanged on each listener on the
            // calling thread. If the listener queue is null, the preference is already saved when
            // the catch ends the method.
            mIsNightMode = !mIsNightMode;

            final SharedPreferences userPrefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = userPrefs.edit();
            editor.putBoolean("isNightMode", mIsNightMode);
            editor.commit();

            if (mNightModeListeners.size() > 0) {
                for (Iterator<Listener_NightMode> iterator = mNightModeListeners.iterator(); iterator.hasNext(); ) {
                    final Listener_NightMode foundListener = iterator.next();
                    foundListener.nightModeChanged();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadPublication(final Activity activity, final String pubGUID) {
        try {
            // A blank GUID does nothing; otherwise ReaderManager's cached default edition opens at
            // once, or the edition list is downloaded first.
            if (!TextUtils.isEmpty(pubGUID)) {
                final EditionStub defaultEdition = ReaderManager.getDefaultEdition(pubGUID);

                if (defaultEdition == null) {
                    //Load edition, then viewing
                    final ProgressDialog progressDialog = new ProgressDialog(
                            activity);
                    progressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);

                    // The listener sits in a static ReaderManager field and is set before
                    // downloadEditions so the callback finds it; each callback clears the field so
                    // later downloads do not reach this dialog and activity.
                    ReaderManager.mEditionsDownloadListener = new EditionsDownloadListener() {
                        @Override
                        public void editionsDownloaded(
                                final ArrayList<EditionStub> editionStubList) {
                            try {
                                ReaderManager.mEditionsDownloadListener = null;
                                progressDialog.dismiss();
                                // The first stub of the downloaded list is opened; a null or empty
                                // list shows the no-editions toast instead.
                                if (editionStubList!=null && editionStubList.size() > 0) {
                                    loadEdition(activity,
                                            editionStubList.get(0));
                                } else {
                                    Toast.makeText(
                                            activity,
                                            getTranslatedString(R.string.toast_noEditionsAvailable),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void editionsFailed() {
                            try {
                                ReaderManager.mEditionsDownloadListener = null;
                                progressDialog.dismiss();
                                Toast.makeText(activity, getTranslatedString(R.string.error_offline), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    progressDialog.show();
                    // The progress dialog is shown before the download starts and dismissed by
                    // whichever callback arrives.
                    ReaderManager.downloadEditions(pubGUID);
                } else {
                    loadEdition(activity, defaultEdition);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadEdition(final Activity context, final EditionStub editionStub){
       // Passes page 0; for multi-PDF editions loadEdition subtracts one, so the reader receives
       // editionPage -1.
       loadEdition(context, editionStub, null, 0);
    }

    public void loadEdition(final Activity context, final EditionStub editionStub, final Listener_SearchLoginComplete extraListener, final int pageNumber){
        // Same as the full form with isFromSearch false.
        loadEdition(context, editionStub, extraListener, pageNumber, false);
    }

    public void loadEdition(final Activity context, final EditionStub editionStub, final Listener_SearchLoginComplete extraListener, final int pageNumber, final boolean isFromSearch) {
        // Chooses between opening the reader, asking for login, showing purchase, or re-verifying
        // an existing login. Offline, only already-downloaded editions go on; a given
        // extraListener is completed instead of launching the reader.
        try {
            if (StaticUtils.isConnected(context) || ReaderManager.isDownloadedEdition(editionStub.mEditionGuid)) {
                final SubscriptionsHelper.LOGIN_STATUS loginStatus = requiresPurchase(editionStub);
                // A downloaded edition opens whatever the login status.
                if (loginStatus == SubscriptionsHelper.LOGIN_STATUS.VERIFIED || ReaderManager.isDownloadedEdition(editionStub.mEditionGuid)) {
                    if (extraListener == null) {
                        final Intent intent = new Intent(context, Activity_Mixed_Reader.class);
                        intent.putExtra("edition", (Parcelable) editionStub);
                        // Multi-PDF editions take one-based page numbers, so pageNumber 5 becomes
                        // editionPage 4; single-PDF editions pass the number unchanged.
                        intent.putExtra("editionPage", pageNumber - (mReaderUsesSinglePdfEdition ? 0 : 1));
                        intent.putExtra("isfromsearch", isFromSearch);
                        context.startActivity(intent);
                    } else {
                        extraListener.complete();
                    }
                } else {
                    if (loginStatus == SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN){
                        // Parked before choosing a prompt so the action can resume: the runnable
                        // completes the listener or reruns this method with the same arguments,
                        // then clears itself.
                        mAfterLoginRunner = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (extraListener!=null) {
                                        extraListener.complete();
                                    } else {
                                        loadEdition(context, editionStub, extraListener, pageNumber, isFromSearch);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    mAfterLoginRunner = null;
                                }
                            }
                        };

                        // Order matters: a login requirement wins; next, locks that exist but
                        // exclude this publication let it open directly; anything else goes to the
                        // purchase screen. Both prompts use request code 1008.
                        if (readerRequiresLogin(editionStub)) {
                            showLogin(context, editionStub, 1008);
                        } else if (!checkExemptPub(editionStub)) {
                            if (extraListener==null) {
                                final Intent intent = new Intent(context, Activity_Mixed_Reader.class);
                                intent.putExtra("edition", (Parcelable) editionStub);
                                intent.putExtra("editionPage", pageNumber - (mReaderUsesSinglePdfEdition ? 0 : 1));
                                intent.putExtra("isfromsearch", isFromSearch);
                                context.startActivity(intent);
                            } else {
                                extraListener.complete();
                            }
                        } else {
                            showSubscriptionsPurchase(context, editionStub, getString(R.string.drawer_subscriptions), 1008);
                        }
                    } else {
                        // Reached for statuses other than VERIFIED and NOT_LOGGED_IN, such as
                        // ACCESS_EXPIRED: the login is re-verified under a non-cancelable progress
                        // dialog, and success reruns this method from the start.
                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));

                        final Listener_SubscriptionLogin listener = new Listener_SubscriptionLogin() {
                            @Override
                            public void successful() {
                                try {
                                    progressDialog.dismiss();
                                    loadEdition(context, editionStub, extraListener, pageNumber, isFromSearch);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(final SubscriptionService.LOGIN_FAILURE failureType, final String errorMessage) {
                                try {
                                    progressDialog.dismiss();
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(getTranslatedString(R.string.login_failed));
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    builder.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        progressDialog.show();
                        // The dialog is shown before verifyLogin starts, so a callback always
                        // finds it open to dismiss.
                        mSubscriptionsHelper.verifyLogin(listener);
                    }
                }
            } else {
                Toast.makeText(context, getTranslatedString(R.string.reader_notAvailableOffline), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public SubscriptionsHelper.LOGIN_STATUS requiresPurchase(final EditionStub edition) {
        // Returns VERIFIED when the config has no subscriptions section, when the edition's
        // publication is exempt from payment locks, or when access has not expired and the user
        // can reach the app, the reader, this edition or this publication; expired access gives
        // ACCESS_EXPIRED. All else, including any exception such as a null config, stays
        // NOT_LOGGED_IN.
        SubscriptionsHelper.LOGIN_STATUS loginStatus = SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN;
        try {
            if (mAppConfigRoot.mSubscriptions == null) {
                loginStatus = SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
            } else {

                final boolean exempt = publicationIsExemptFromSpecificPaymentLocks(edition);
                if (exempt) {
                    loginStatus = SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
                } else {
                    final boolean hasExpired = mSubscriptionsHelper.hasAccessExpired();
                    if (!hasExpired) {
                        boolean canAccessReader = mSubscriptionsHelper.canAccessReader();
                        boolean canAccessApp = mSubscriptionsHelper.canAccessApp();
                        // Both branches here give VERIFIED, so app access or reader access is
                        // enough; only without both are the per-edition and per-publication checks
                        // consulted.
                        if (canAccessApp && !canAccessReader) {
                            loginStatus = SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
                        } else {
                            //Check if user has access to reader or not
                            if (canAccessReader) {
                                loginStatus = SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
                            } else {
                                if (!mSubscriptionsHelper.canAccessEdition(edition.mEditionGuid) &&
                                        !mSubscriptionsHelper.canAccessPublication(edition.mPubGuid)) {
                                    loginStatus = SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN;
                                } else {
                                    loginStatus = SubscriptionsHelper.LOGIN_STATUS.VERIFIED;
                                }
                            }
                        }
                    } else {
                        loginStatus = SubscriptionsHelper.LOGIN_STATUS.ACCESS_EXPIRED;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loginStatus;
    }

    public void loadWeather(Context context) {
        try {
            final AppConfig_Weather weatherConfig = mAppConfigRoot.mWeather;
            // Only a weather config whose type is 'webview' in any case opens anything; its mMeta
            // value is the URL, loaded with the redirect prompt disabled.
            if (weatherConfig != null && weatherConfig.mType.equalsIgnoreCase("webview")) {
                if (mUsesTracking) {
                    mTrackingHelper.trackViewWeather();
                }
                final Intent weatherIntent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
                weatherIntent.putExtra("loadThisFragment", Fragment_WebView.class.getName());
                weatherIntent.putExtra("fragmentTitle", getString(R.string.translations_weather));
                weatherIntent.putExtra("url", weatherConfig.mMeta);
                weatherIntent.putExtra("disableRedirectPrompt", true);
                context.startActivity(weatherIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showLogin(final Activity context, final EditionStub singleEdition, final int requestCode) {
        try {
            // Picks the login fragment from the payments, subscriptions and service setup, adds
            // dialog or title extras by device, and starts it for a result; while mIsShowingLogin
            // is true each call returns without doing anything.
            if (!mIsShowingLogin) {
                mIsShowingLogin = true;
                final Intent loginIntent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);

                // A purchase URL counts only when the config, its subscriptions section and the
                // URL itself are all present and non-empty.
                boolean usesPurchaseURL = (mAppConfigRoot!=null && mAppConfigRoot.mSubscriptions!=null && !TextUtils.isEmpty(mAppConfigRoot.mSubscriptions.mPurchaseURL))?true:false;

                boolean hasProducts = (mPaymentsHelper.mProductsUnlock != null)?true:false;
                // Three tiers: payments plus subscriptions plus products or a purchase URL picks a
                // combined login-and-subscribe fragment, or the already-subscribed one when
                // hasLogin reports 'Payments'; payments with products alone picks the no-login
                // fragment; otherwise the service-specific login.
                if (mUsesPayments && mUsesSubscriptions && (hasProducts || usesPurchaseURL)) {
                    if (mSubscriptionsHelper.hasLogin() == "Payments") {
                        loginIntent.putExtra("loadThisFragment", Fragment_SubscriptionLogin_AlreadySubscribed.class.getName());
                    } else {
                        if (mUsesSollaRioCustom) {
                            loginIntent.putExtra("loadThisFragment", Fragment_SubscriptionLogin_SollaRioCustom_WithSubs.class.getName());
                        } else {
                            loginIntent.putExtra("loadThisFragment", Fragment_SubscriptionsLogin_WithSubscribe.class.getName());
                        }
                    }
                } else if (mUsesPayments && hasProducts) {
                    loginIntent.putExtra("loadThisFragment", Fragment_Subscription_NoLogin.class.getName());
                } else {
                    if (mUsesSollaRioCustom) {
                        loginIntent.putExtra("loadThisFragment", Fragment_SubScriptionLogin_SollaRioCustom.class.getName());
                    } else {
                        // mUsesMG2 is overwritten here from the services map, so a service
                        // registered under 'MG2' takes this path whatever the build flag said; it
                        // gets a full-screen web login whose URL joins two resources.
                        mUsesMG2 = mSubscriptionsHelper.mServices.containsKey("MG2");
                        if (mUsesMG2) {
                            final String url = getString(R.string.urls_mg2_root_url) + getString(R.string.urls_mg2_endpoint_login_access);
                            loginIntent.putExtra("removeActionBar", true);
                            loginIntent.putExtra("loadThisFragment", Fragment_WebViewLogin_MG2.class.getName());
                            loginIntent.putExtra("disableRedirectPrompt", true);
                            loginIntent.putExtra("url", url);
                        } else {
                            // Without MG2, an 'Oauth' service key selects the OAuth fragment;
                            // otherwise the generic subscription login is used.
                            boolean usesOauth = mSubscriptionsHelper.mServices.containsKey("Oauth");
                            if (usesOauth) {
                                loginIntent.putExtra("loadThisFragment", Fragment_Oauth_Piano.class.getName());
                            } else {
                                loginIntent.putExtra("loadThisFragment", Fragment_SubscriptionLogin.class.getName());
                            }
                        }
                    }
                }

                // Both toolbar extras are set when the transparent-toolbar flag is on or the
                // non-legacy layout is used.
                if (mSubscriptionsUseTransparentToolbar || !mSubscriptionsUsesLegacyLayout) {
                    loginIntent.putExtra("alteredActionBar", true);
                    loginIntent.putExtra("transparentToolbar", true);
                }

                // Tablets get a login-sized dialog without action bar; phones get a title instead:
                // in the legacy layout a logout title when logged in, else a login title, and an
                // empty title in the new layout.
                if (!isPhone) {
                    loginIntent.putExtra("isDialog", true);
                    loginIntent.putExtra("removeActionBar", true);
                    loginIntent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
                    loginIntent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
                } else {
                    if (mSubscriptionsUsesLegacyLayout) {
                        if (mSubscriptionsHelper.hasLogin() != "noLogin") {
                            loginIntent.putExtra("fragmentTitle", getString(R.string.subscriptions_logout));
                        } else {
                            loginIntent.putExtra("fragmentTitle", getString(R.string.translations_login));
                        }
                    } else {
                        loginIntent.putExtra("fragmentTitle", "");
                    }
                }
                // The edition that triggered the prompt, if any, travels under 'singleedition'.
                if (singleEdition!=null) {
                    loginIntent.putExtra("singleedition", (Parcelable) singleEdition);
                }

                loginIntent.putExtra("requestCode", requestCode);
                // The request code goes both into the 'requestCode' extra and to
                // startActivityForResult, so the fragment and the calling activity both see it.
                context.startActivityForResult(loginIntent, requestCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void showSubscriptionsPurchase(final Activity context, final EditionStub singleEdition, final String requestScreenTitle, final int requestCode) {
        try {
            // Tablets get a login-sized dialog, with the action bar removed in the legacy layout
            // or a translated purchase title on a transparent toolbar otherwise; phones use the
            // caller's title in the legacy layout and the same translated title and toolbar
            // otherwise.
            final Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_SubscriptionPurchase.class.getName());
            if (!isPhone) {
                intent.putExtra("isDialog", true);
                if (mSubscriptionsUsesLegacyLayout) {
                    intent.putExtra("removeActionBar", true);
                } else {
                    intent.putExtra("fragmentTitle", getTranslatedString(R.string.subscriptions_purchases_purchase));
                    intent.putExtra("transparentToolbar", true);
                }
                intent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
                intent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
            } else {
                if (mSubscriptionsUsesLegacyLayout) {
                    intent.putExtra("fragmentTitle", requestScreenTitle);
                } else {
                    intent.putExtra("fragmentTitle", getTranslatedString(R.string.subscriptions_purchases_purchase));
                    intent.putExtra("transparentToolbar", true);
                }
            }

            if (singleEdition!=null) {
                intent.putExtra("singleedition", (Parcelable) singleEdition);
            }
            // Started for a result under the caller's request code; loadEdition, downloadEdition
            // and checkPaymentsMethod all pass 1008.
            context.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showSettings(final Activity context) {
        try {
            // The overloads chain down to the three-argument form with null meta and no selected
            // setting.
            showSettings(context, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showSettings(final Activity context, final AppConfig_MenuTabContent meta) {
        try {
            showSettings(context, meta, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void showSettings(final Activity context, final AppConfig_MenuTabContent meta, final AppConfig_MenuItem selectedSetting) {
        try {
            final Intent settings = new Intent(context, Activity_Mixed_Settings.class);
            // Meta and selected setting are added only when non-null; the title always comes from
            // the settings_title resource.
            if (meta !=null) {
                settings.putExtra("metaObj", meta);
            }
            if (selectedSetting!=null) {
                settings.putExtra("selectedSetting", selectedSetting);
            }
            settings.putExtra("fragmentTitle", getString(R.string.settings_title));
            context.startActivity(settings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showArticleSearch(final Context context) {
        try {
            final Intent search = new Intent(context, Activity_Search_Articles.class);
            context.startActivity(search);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showFavourites(final Activity activity) {
        try {
            final Intent favourites = new Intent(activity, Activity_Mixed_Bookmarked.class);
            activity.startActivity(favourites);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showRssFeed(final Activity activity, final String title, final String rssUrl) {
        try {
            final Intent intent = new Intent(activity, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_RssList.class.getName());
            intent.putExtra("fragmentTitle", title);
            intent.putExtra("url", rssUrl);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showSupplementsVulcan(final Activity context, boolean fromMainMenu) {
        try {
            final Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
            // Phone or tablet container is chosen from application.isPhone, the same static
            // instance that init set.
            if (application.isPhone) {
                intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Vulcan_Phone.class.getName());
            } else {
                intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Vulcan_Tablet.class.getName());
            }
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_supplements));
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showSupplements(final Activity context) {
        showSupplements(context, false);
    }

    public void showSupplements(final Activity context, boolean showZones) {
        try {
            // Gated on reader access: without it the login screen opens with request code 1018
            // instead; showZones is passed through to the container.
            final boolean canAccess = mSubscriptionsHelper.canAccessReader();
            if (canAccess) {
                final Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
                if (isPhone) {
                    intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Phone.class.getName());
                } else {
                    intent.putExtra("loadThisFragment", Fragment_SupplementsContainer_Tablet.class.getName());
                }
                intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_supplements));
                intent.putExtra("showZones", showZones);
                context.startActivity(intent);

            } else {
                showLogin(context, null, 1018);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showArchive(final Activity context, final boolean fromMainMenu, String publicationGUID) {
        try {
            // Started for result code 1987; content editions may use a custom background, and the
            // archive selector shows unless the disableReaderArchiveFilter build flag is set.
            final Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_Mixed_EditionArchivePro.class.getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_archive));
            if (mIsContentEdition) {
                intent.putExtra("allowCustomBackground", true);
            }
            if(!getResources().getBoolean(R.bool.buildFlag_disableReaderArchiveFilter)){
                intent.putExtra("showSelector", true);
            }
            intent.putExtra("fromMenu", fromMainMenu);
            intent.putExtra("PUBLICATIONGUID", publicationGUID);
            context.startActivityForResult(intent, 1987);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showBookmarks(final Activity context, final String publicationGUID){
      showBookmarks(context, publicationGUID, false);
    }

    public void showBookmarks(final Activity context, final String publicationGUID, final boolean fromMainMenu){
        try{
            // 'eGuid' is added only when ReaderManager already has a default edition cached, and
            // 'fromMenu' only when true; result code 1990.
            final Intent intent = new Intent(context, Activity_Mixed_ReaderBookmarked.class);
            intent.putExtra("PUBLICATIONGUID", publicationGUID);
            EditionStub stub = ReaderManager.getDefaultEdition(publicationGUID);
            if(stub != null){
                intent.putExtra("eGuid", stub.mEditionGuid);
            }
            if(fromMainMenu){
                intent.putExtra("fromMenu", fromMainMenu);
            }
            context.startActivityForResult(intent, 1990);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showReaderSearch(final Activity context, final String pubGUID){
        showReaderSearch(context, pubGUID, false);
    }

    public void showReaderSearch(final Activity context, final String pubGUID, final boolean fromMainMenu){
        try {
            final EditionStub defaultEdition = ReaderManager.getDefaultEdition(pubGUID);
            if (defaultEdition == null) {
                // With no default edition yet, the publication's editions are fetched first and the
                // search then opens on the newest, as loadPublication does.
                ReaderManager.downloadEditions(pubGUID, new EditionsDownloadListener() {
                    @Override
                    public void editionsDownloaded(final ArrayList<EditionStub> editionStubList) {
                        if (editionStubList.size() > 0) {
                            showReaderSearch(context, pubGUID, fromMainMenu);
                        } else {
                            Toast.makeText(context, getTranslatedString(R.string.toast_noEditionsAvailable), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void editionsFailed() {
                        Toast.makeText(context, getTranslatedString(R.string.error_offline), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // Reached only with a default edition: search opens on that edition with an empty
            // query and rotation allowed, for result code 1988.
            final Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_Mixed_SearchContainerPro.class.getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.translations_searchtitle));
            intent.putExtra("allowRotation", true);
            if (mIsContentEdition) {
                intent.putExtra("allowCustomBackground", true);
            }
            intent.putExtra("eGuid", defaultEdition.mEditionGuid);
            intent.putExtra("query", "");
            if (fromMainMenu){
                intent.putExtra("fromMenu", true);
            }
            context.startActivityForResult(intent, 1988);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showNewContentPopup(final Activity activity) {
        try {
            // Only MixedMainActivity carries the new-content popup; any other activity is ignored,
            // and hideNewContentPopup below follows the same rule.
            if (activity instanceof MixedMainActivity) {
                ((MixedMainActivity)activity).mNewContent.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideNewContentPopup(final Activity activity) {
        try {
            if (activity instanceof MixedMainActivity) {
                ((MixedMainActivity)activity).mNewContent.hide();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void showSubscriptions(final Activity activity) {
        try {
            // Subscriptions are shown through the login flow, with request code 1011.
            showLogin(activity, null, 1011);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showImageGallery(final Activity context, final Article article) {
        // No try block here, so exceptions reach the caller. The article is packed as Serializable
        // into a Bundle under 'galleryArticleObj', and that Bundle goes into the intent under the
        // same key, whereas loadArticleGallery passes only a DataHandler key.
        Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
        intent.putExtra("loadThisFragment", Fragment_ImageGallery.class.getName());
        intent.putExtra("fragmentTitle", getString(R.string.gallery_title));
        intent.putExtra("removeActionBar", true);
        Bundle articleBundle = new Bundle();
        articleBundle.putSerializable("galleryArticleObj", article);
        intent.putExtra("galleryArticleObj", articleBundle);
        context.startActivity(intent);
    }

    public void showImageEdit(final Activity context, final Image image) {
        Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
        intent.putExtra("loadThisFragment", Fragment_ImageEdit.class.getName());
        intent.putExtra("fragmentTitle", getString(R.string.Edit));
        intent.putExtra("removeActionBar", true);
        // The Image object itself travels under 'imageEditUrl'.
        intent.putExtra("imageEditUrl", image);

        context.startActivity(intent);
    }

    public void showViewPager(final Activity context, final String title, final String fragmentClass, final ArrayList<?extends Parcelable> parcelableArrayList, final int position) {
        try {
            // Fragment_ViewPager receives the items, the starting index and the class name of the
            // per-page fragment through its ARGS_ keys.
            final Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_ViewPager.class.getName());
            intent.putExtra("fragmentTitle", title);
            intent.putExtra(Fragment_ViewPager.ARGS_DATA, parcelableArrayList);
            intent.putExtra(Fragment_ViewPager.ARGS_STARTING_POSITION, position);
            intent.putExtra(Fragment_ViewPager.ARGS_ADAPTER_FRAGMENT, fragmentClass);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void checkTrackingSetup(final Listener_TrackingSystem listener) {
        try {
            // Tracking needs an analytics config to build the helper from. mTrackingHelper is
            // assigned only when the posted runnable runs, so for a short time mUsesTracking can
            // be true while mTrackingHelper is still null.
            mUsesTracking = (mUsesComScore || mUsesGAnalytics || mUsesSpring || mUsesTealium || mUsesFacebook || mUsesNetMetrix || mUsesCXense || mUsesATInternet)
                    && mAppConfigRoot != null && mAppConfigRoot.mAnalytics != null;
            if (mUsesTracking) {
                // Created on the UI thread
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The same object becomes both the superclass mTrackingHandler and the
                            // typed mTrackingHelper used by the track calls in this class.
                            mTrackingHandler = new MixedTrackingHelper(getInstance(), mAppConfigRoot.mAnalytics, listener);
                            mTrackingHelper = (MixedTrackingHelper) mTrackingHandler;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getUserId_2() {
        // Returns '&userId=' followed by the stored CXense id when that preference exists, ready
        // to append to a query string; otherwise, or when CXense is off, an empty string.
        String cxenseAppend = "";
        try {
            if (mUsesCXense) {
                final String loggedInUser = "";
                SharedPreferences sharedPreferences = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
                if(sharedPreferences.contains("cxense_myuserid" + loggedInUser)){
                    cxenseAppend = "&userId=" +  sharedPreferences.getString("cxense_myuserid" + loggedInUser, "");
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return cxenseAppend;
    }

    @Override
    public AppConfig_Publication getDefaultInfinityPublication() {
        try{
            // With zones configured, the selected zone's first publication wins; with no zone
            // selected or no zones, the first reader publication; failing both, the superclass
            // default. An empty publication list in the selected zone throws and also ends at the
            // superclass.
            if (mAppConfigRoot!=null && mAppConfigRoot.mReader!=null) {
                if (mAppConfigRoot.mReader.mZones!=null && mAppConfigRoot.mReader.mZones.size()>0) {
                    final AppConfig_Zone defaultZone = mZoneHelper.getSelectedZone();
                    if (defaultZone!=null) {
                        return defaultZone.mAllPublications.get(0);
                    }
                }
                if (mAppConfigRoot.mReader.mPublications!=null && mAppConfigRoot.mReader.mPublications.size()>0) {
                    return mAppConfigRoot.mReader.mPublications.get(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getDefaultInfinityPublication();
    }

    /**
     * Left empty; in this class the tracking handler is created by checkTrackingSetup instead.
     */
    @Override
    protected void loadTrackingHandler() {

    }

    @Override
    public void showDownloads(Activity activity) {
        try {
            // Saved editions open for result code 1985, marked as coming from the menu.
            Intent intent = new Intent(activity, Activity_Mixed_ReaderSavedEditionsPro.class);
            intent.putExtra("fromMenu", true);
            activity.startActivityForResult(intent, 1985);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void showDataCaptureForm(final Activity context, final int requestCode) {
        try {
            if (mUsesTracking) {
                this.mTrackingHelper.trackViewDataCaptureForm();
            }
            // The intent is built on the application context but started from the given activity,
            // so the result returns to that activity; tablets get the login-sized dialog.
            final Intent loginIntent = new Intent(this, Activity_Mixed_FragmentHolderPro.class);
            loginIntent.putExtra("loadThisFragment", Fragment_DataCaptureForm.class.getName());

            if (!isPhone) {
                loginIntent.putExtra("isDialog", true);
                loginIntent.putExtra("removeActionBar", true);
                loginIntent.putExtra("dialogWidth", getResources().getDimensionPixelSize(R.dimen.dialogs_login_width));
                loginIntent.putExtra("dialogHeight", getResources().getDimensionPixelSize(R.dimen.dialogs_login_height));
            }
            context.startActivityForResult(loginIntent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void checkLoginStillValid(final AppCompatActivity activity) {
        try {
            // Acts only when MemoryHandler has flagged a stay in the background, then clears that
            // flag. Online and past the force-refresh window the app restarts; otherwise the
            // logged-in service logs in again, and a failure opens login with request code 1009
            // only if the whole app requires login.
            if (mMemoryHandler!=null) {
                if (mMemoryHandler.isBackground) {
                    if (StaticUtils.isConnected(this)) {
                        // Example: with interval 2 the window is 3600000L * 2 = 7,200,000 ms, so a
                        // resume two hours and one minute after launch restarts; the long literal
                        // keeps the product from overflowing int.
                        if (mEnableForceRefresh && System.currentTimeMillis()-mLaunchTimeStamp>(3600000L*mForceRefreshInterval)) {
                            restartApp(activity);
                        } else {
                            final String loginType = mSubscriptionsHelper.hasLogin();
                            if (loginType!= "noLogin") {
                                final SubscriptionService subscriptionService = mSubscriptionsHelper.mServices.get(loginType);
                                // A successful silent login does nothing further; only failure has
                                // an effect.
                                subscriptionService.login(new Listener_SubscriptionLogin() {
                                    @Override
                                    public void successful() {

                                    }

                                    @Override
                                    public void failed(SubscriptionService.LOGIN_FAILURE failureType, String errorMessage) {
                                        try {
                                            if (mAppRequiresLogin) {
                                                showLogin(activity, null, 1009);
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                // Cleared whether or not anything ran, so only the first check after returning
                // from the background acts.
                mMemoryHandler.isBackground = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void restartApp(final Activity context){
        try {
            // Relaunches the package's launcher activity with CLEAR_TASK and an 'isRestart' extra
            // from the application context, then finishes the calling activity.
            Intent intent = getBaseContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(
                            getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isRestart", true);
            startActivity(intent);

            context.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void requestContactsPermission(Activity context) {
        try {
            boolean hasPermission = false;
            // Checks READ_PHONE_STATE on Android 6 and later; if it is missing, the reason dialog
            // requests it with code 190 and this call returns without registering. When granted,
            // or on older versions where permissions are granted at install, the push preference
            // is enabled and the device registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck==PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                }

                if (!hasPermission) {
                    askForPermission(context, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 190, R.string.permissions_reasons_phones);
                }
            } else {
                hasPermission = true;
            }

            if (hasPermission) {
                InfinityPushSuiteSDK.setUserPreference(application, true);
                registerForPush(context, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void registerForPush(final Context context, final Interfaces.SuccessListener listener) {
        // Does nothing without a push config or a connection; a null or empty device id is sent as
        // an empty string, along with mOperatingSystem from init and the config's key, secret and
        // app id.
        if (mPushSuiteConfig!=null && StaticUtils.isConnected(context)) {
            String uDid = StaticUtils.getUdid(context);
            if (TextUtils.isEmpty(uDid)) {
                uDid = "";
            }
            InfinityPushSuiteSDK.registerDevice(context, mOperatingSystem, mPushSuiteConfig.mKey, mPushSuiteConfig.mSecret, mPushSuiteConfig.mAppId, uDid, listener);
        }
    }

    public void askForPermission(final Activity context, final String[] permissions, final int requestCode, final int reason) {
        try {
            final StringBuilder requests = new StringBuilder();
            for (final String permission : permissions) {
                requests.append(permission + "\n\r");
            }

            // Shows the translated reason; only the OK button requests the permissions, so closing
            // the dialog otherwise requests nothing. Errors as well as Exceptions are caught and
            // printed.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getTranslatedString(R.string.permissions_request));
            builder.setMessage(getTranslatedString(reason));
            builder.setPositiveButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    try {
                        requestPermission(context, permissions, requestCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            builder.show();
        } catch (final Exception ex) {
            ex.printStackTrace();
        } catch (final Error e) {
            e.printStackTrace();
        }
    }

    protected void requestPermission(final Activity context, final String[] permission, final int request) {
        try {
            // The outcome arrives in the activity's onRequestPermissionsResult under the given
            // request code.
            ActivityCompat.requestPermissions(context, permission, request);
        } catch (final Exception ex) {
            ex.printStackTrace();
        } catch (final Error e) {
            e.printStackTrace();
        }
    }

    public void applyPlaceHolder(final ImageView backgroundView, final String imageKey) {
        applyPlaceHolder(backgroundView, imageKey, null);
    }

    public void applyPlaceHolder(final ImageView backgroundView, final String imageKey, final Listener_ImageLoader imageListener) {
        try {
            // Looks up the placeholder by key among the config's placeholder images; a blank key,
            // missing config or unknown key leaves the view untouched.
            if (backgroundView instanceof ImageView && !TextUtils.isEmpty(imageKey) && mAppConfigRoot!=null && mAppConfigRoot.mPlaceholders!=null) {
                final HashMap<String,AppConfig_Placeholder> images = mAppConfigRoot.mPlaceholders.mImages;
                if (images!=null && images.containsKey(imageKey)) {
                    final AppConfig_Placeholder mainPlaceholder = images.get(imageKey);
                    if (mainPlaceholder!=null) {
                        applyPlaceHolder(backgroundView, mainPlaceholder, imageListener);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applyPlaceHolder(final ImageView backgroundView, final AppConfig_Placeholder mainPlaceholder) {
        applyPlaceHolder(backgroundView, mainPlaceholder, null);
    }


    public void applyPlaceHolder(final ImageView backgroundView, final AppConfig_Placeholder mainPlaceholder, final Listener_ImageLoader imageListener) {
        try {
            if (mainPlaceholder!=null) {
                // Any load pending on the view is cancelled before starting this one. The image
                // for the current orientation is loaded into the view, which is tagged with its
                // URL, and the other orientation's image is requested with no target view; in
                // landscape the landscape URL is shown and the portrait URL only fetched.
                mImageHandler.cancelLoading(backgroundView);

                final String primaryImage;
                final String alternateImage;

                final int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    primaryImage = mainPlaceholder.mPortraitImageURL;
                    alternateImage = mainPlaceholder.mLandscapeImageURL;
                } else {
                    primaryImage = mainPlaceholder.mLandscapeImageURL;
                    alternateImage= mainPlaceholder.mPortraitImageURL;
                }

                if (!TextUtils.isEmpty(primaryImage)) {
                    backgroundView.setTag(primaryImage);
                    if (imageListener!=null) {
                        mImageHandler.loadImage(backgroundView, primaryImage, false, imageListener, null);
                    } else {
                        mImageHandler.loadImage(backgroundView, primaryImage, false, null);
                    }
                }

                if (!TextUtils.isEmpty(alternateImage)) {
                    mImageHandler.makeImageRequest(alternateImage);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /** Opens the edition in the reader once the payment check lets it through. */
    public void openEdition(final Activity context, final EditionStub editionStub, final int position) {
        // The position is handed back to onSuccess, but the two-argument loadEdition opens the
        // edition at page 0.
        checkPaymentsMethod(context, editionStub, position, new Listener_PaymentResponse() {
            @Override
            public void onSuccess(EditionStub stub, int position) {
                loadEdition(context, stub);
            }
        });
    }

    @Override
    public void checkPaymentsMethod(final Activity context, final EditionStub editionStub, final int position, final Listener_PaymentResponse checkResponse) {
        try {
            // No purchase is needed when the reader needs login and the user can access it; else
            // when a GoogleService under 'Payments' with single purchase unlocks this edition
            // GUID; else when the reader needs no login. In the single-purchase case an edition
            // that is not unlocked stays blocked even without a login requirement, because that
            // branch shuts out the last one.
            boolean requiresPurchase = true;
            if (readerRequiresLogin(editionStub) && mSubscriptionsHelper.canAccessReader()) {
                requiresPurchase = false;
            } else if (mSubscriptionsHelper.mServices.containsKey("Payments") && mSubscriptionsHelper.mServices.get("Payments") instanceof GoogleService && ((GoogleService) mSubscriptionsHelper.mServices.get("Payments")).hasSinglePurchase) {
                if (mPaymentsHelper.isAccessAllowed(editionStub.mEditionGuid)) {
                    //The unlocked products for this particular edition guid decide access, even if the subscriptions check says otherwise
                    requiresPurchase = false;
                }
            } else if (!readerRequiresLogin(editionStub)) {
                requiresPurchase = false;
            }
            if (requiresPurchase) {
                // Parked so the success callback can run after login or purchase; it clears itself
                // when run.
                mAfterLoginRunner = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (checkResponse != null) {
                                checkResponse.onSuccess(editionStub, position);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            mAfterLoginRunner = null;
                        }
                    }
                };

                // Login if the reader requires it, otherwise the purchase screen; both use request
                // code 1008.
                if (readerRequiresLogin(editionStub)) {
                    showLogin(context, editionStub, 1008);
                } else {
                    showSubscriptionsPurchase(context, editionStub, getString(R.string.drawer_subscriptions), 1008);
                }
            } else {
                if (checkResponse != null) {
                    checkResponse.onSuccess(editionStub, position);
                }
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public boolean isAccessAllowed(String pubGuid, String editionGuid) {
        try {
            // The payments helper decides when present; a missing helper or an exception falls
            // back to the superclass answer.
            if (mPaymentsHelper!=null) {
                return mPaymentsHelper.isAccessAllowed(pubGuid, editionGuid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.isAccessAllowed(pubGuid, editionGuid);
    }

    @Override
    protected String getPublicKey() {
        return PublicKey.GOOGLE_PUBLIC_KEY;
    }

    public void clearAppCache() {
        try {
            // Wipes both preference files synchronously, including the stored night-mode flag;
            // mIsNightMode in memory keeps its value until loadUserPreferences runs again.
            SharedPreferences userPrefs = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            userPrefs.edit().clear().commit();

            SharedPreferences prefsFile = getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
            prefsFile.edit().clear().commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void handlePush(final Activity context, final Bundle extras) {
        if (extras != null) {
            try {
                // Extras keys come from resources. A deep link to get_article_by_key.aspx
                // downloads and opens the article; any other deep link opens in Fragment_DeepLink,
                // titled with the push message. Without a deep link nothing happens.
                final String message = extras.getString(getString(R.string.json_message_gcm));
                final String deepLink = extras.getString(getString(R.string.json_deepLink_gcm));
                if (!TextUtils.isEmpty(deepLink)) {
                    if (deepLink.contains("get_article_by_key.aspx")) {
                        downloadRelatedArticle(context, deepLink, null);
                    } else {
                        final Intent intent = new Intent(context, Activity_Mixed_FragmentHolderPro.class);
                        intent.putExtra("loadThisFragment", Fragment_DeepLink.class.getName());
                        intent.putExtra("fragmentTitle", message);
                        intent.putExtra("url", deepLink);
                        context.startActivity(intent);
                    }
                }

            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void downloadRelatedArticle(final Activity context, final String url, final Listener_ArticleDeepLink deepLinkListener) {
        try {
            final Downloader_DeepLinkArticle downloader = new Downloader_DeepLinkArticle();
            downloader.mFeedUrl = url;
            // Date formats come from the config's settings; a config without settings ends in the
            // catch before any download starts.
            downloader.mFormat = mAppConfigRoot.mSettings.mDateFormat;
            downloader.mShortFormat = mAppConfigRoot.mSettings.mDateFormatShort;
            downloader.mLongFormat = mAppConfigRoot.mSettings.mLongDateFormat;
            downloader.download(this, new Listener_ArticleDeepLink() {
                @Override
                public void downloadComplete(Article deepLinkArticle) {
                    try {
                        // The article is kept in mDeepLinkArticle and only its MongoID goes in the
                        // intent; CLEAR_TOP brings an existing related-article screen in the task
                        // back to the top instead of stacking another.
                        mDeepLinkArticle = deepLinkArticle;
                        final Intent articlesIntent = new Intent(context, Activity_Mixed_RelatedArticle.class);
                        articlesIntent.putExtra("article", mDeepLinkArticle.MongoID);
                        articlesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The caller's listener hears of completion before the login check,
                        // whether or not the article is then shown.
                        if (deepLinkListener != null) {
                            deepLinkListener.downloadComplete(deepLinkArticle);
                        }

                        // A protected article needs login only if articles require login and
                        // access is missing; the parked runnable re-checks access before opening,
                        // so if access is still missing when it runs, nothing opens. Login uses
                        // request code 1016.
                        if (deepLinkArticle.Protected && mArticlesRequiresLogin &&
                                !mSubscriptionsHelper.canAccessArticles()) {
                            mAfterLoginRunner = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mSubscriptionsHelper.canAccessArticles()) {
                                            context.startActivity(articlesIntent);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    } finally {
                                        mAfterLoginRunner = null;
                                    }
                                }
                            };
                            showLogin(context, null, 1016);
                        } else {
                            context.startActivity(articlesIntent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void downloadFailed() {
                    // The caller's listener is told first, then the offline toast appears.
                    if (deepLinkListener != null) {
                        deepLinkListener.downloadFailed();
                    }
                    Toast.makeText(context, getTranslatedString(R.string.offline_webView_contents), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public AppConfig_Advert getAdvertObject(final String advertType, final String advertPosition) {
        try {
            // Looks up type, then position. When the type's map exists and is non-empty its answer
            // is returned directly, so a missing position gives null rather than the superclass
            // default; only a missing or empty advertising or type map falls back to super.
            if (mAppConfigRoot.mAdvertising!=null && mAppConfigRoot.mAdvertising.size()>0) {
                final HashMap <String, AppConfig_Advert> adverts = mAppConfigRoot.mAdvertising.get(advertType);
                if (adverts!=null && adverts.size()>0) {
                    return adverts.get(advertPosition);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getAdvertObject(advertType, advertPosition);
    }

    @Override
    public String getTranslatedString(final String defaultString) {
        try {
            // The translations helper answers once init has created it; before that, or on an
            // exception, the superclass does.
            if (mTranslationsHelper!=null) {
                return mTranslationsHelper.getTranslation(defaultString);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getTranslatedString(defaultString);
    }

    public void showZonesSelector(final Activity context, final Listener_Zones listener) {
        try {
            // Tracking is recorded after the selector is asked to show, and only when tracking is
            // on.
            mZoneHelper.showZonesSelector(context, listener);

            if (mUsesTracking) {
                mTrackingHelper.trackViewZonesSelector();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void downloadEdition(final Activity context, final EditionStub editionStub, final EditionDownloadListener extraListener, final boolean showToast, final boolean isAutomaticDownload) {
        try {
            // Mirrors loadEdition's access flow, but always needs a connection and has no shortcut
            // for already-downloaded editions; each allowed path calls the superclass download.
            if (StaticUtils.isConnected(context)) {
                final SubscriptionsHelper.LOGIN_STATUS loginStatus = requiresPurchase(editionStub);
                if (loginStatus == SubscriptionsHelper.LOGIN_STATUS.VERIFIED) {
                    super.downloadEdition(context, editionStub, extraListener, showToast, isAutomaticDownload);
                } else {
                    if (loginStatus == SubscriptionsHelper.LOGIN_STATUS.NOT_LOGGED_IN){
                        // Reruns this method with the same arguments after login, then clears
                        // itself.
                        mAfterLoginRunner = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    downloadEdition(context, editionStub, extraListener, showToast, isAutomaticDownload);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    mAfterLoginRunner = null;
                                }
                            }
                        };

                        // Same precedence as loadEdition: login first, then locks that exclude
                        // this publication download directly, else purchase; all with request code
                        // 1008.
                        if (readerRequiresLogin(editionStub)) {
                            showLogin(context, editionStub, 1008);
                        } else if (!checkExemptPub(editionStub)) {
                            super.downloadEdition(context, editionStub, extraListener, showToast, isAutomaticDownload);
                        } else {
                            showSubscriptionsPurchase(context, editionStub, getString(R.string.drawer_subscriptions), 1008);
                        }
                    } else {
                        // Other statuses, such as ACCESS_EXPIRED, re-verify the login; success
                        // restarts this method, failure shows the login-failed alert.
                        final ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));

                        final Listener_SubscriptionLogin listener = new Listener_SubscriptionLogin() {
                            @Override
                            public void successful() {
                                try {
                                    progressDialog.dismiss();
                                    downloadEdition(context, editionStub, extraListener, showToast, isAutomaticDownload);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(final SubscriptionService.LOGIN_FAILURE failureType, final String errorMessage) {
                                try {
                                    progressDialog.dismiss();
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(getTranslatedString(R.string.login_failed));
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                    builder.show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        progressDialog.show();
                        mSubscriptionsHelper.verifyLogin(listener);
                    }
                }
            } else {
                Toast.makeText(context, getTranslatedString(R.string.reader_notAvailableOffline), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static MustacheApplication getInstance(){
        // Casts the static that init sets.
        return (MustacheApplication)application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed once the base context is attached, since it needs that context to
        // read the app's package.
        MultiDex.install(this);
    }

    public int getEditionSectionsSpanCount(final int orientation) {
        // 3 columns in portrait and 5 in any other orientation, including an undefined one.
        return (orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    public MixedStyleHandler getMixedStyleHandler(){
        // Relies on createStyleHandler having assigned a MixedStyleHandler.
        return (MixedStyleHandler)mStyleHandler;
    }

    public void loadAccuWeather(final Activity context, final OnEventListener<Accuweather_Temperature> listener) {
        try {
            // Each call builds new weather and location helpers, replacing earlier ones; location
            // updates reach the AccuWeather helper's location listener, which passes results on to
            // the caller's listener. Each helper's init runs before listeners are attached.
            mAccuWeatherHelper = new AccuWeatherHelper(this);
            mAccuWeatherHelper.init();
            mAccuWeatherHelper.mListeners.add(listener);

            mLocationHelper = new LocationHelper(this);
            mLocationHelper.init(context);
            mLocationHelper.mListeners.add(mAccuWeatherHelper.mLocationListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public AppConfig_Menu checkLoginLogoutNavigation(final boolean buildForce) {
        // Returns a cloned menu with the logout item removed when nobody is logged in and both
        // logout positions are set, -9 marking an unset position. Unless buildForce, null is
        // returned when the removal state matches the previous call's, so callers rebuild only on
        // a change.
        AppConfig_Menu menuRedone = null;
        try {
            if (mAppConfigRoot.mMenu != null) {
                menuRedone = (AppConfig_Menu)mAppConfigRoot.mMenu.clone();
                if (mMenuLogout != null) {
                    final int logoutTabPos = mMenuLogout.tabPosition;
                    final int logoutTabItemPos = mMenuLogout.tabItemPosition;
                    boolean modifyMenu = false;
                    if (logoutTabPos!=-9 && logoutTabItemPos!=-9 && mSubscriptionsHelper.hasLogin() == "noLogin") {
                        modifyMenu = true;
                    }

                    if (modifyMenu) {
                        menuRedone.mTabs.mTabs.get(logoutTabPos).mItems.remove(logoutTabItemPos);
                    }

                    // Example: the previous call removed the item, so mNavigationChanged is true;
                    // still logged out, modifyMenu is true and null is returned. After a login
                    // modifyMenu is false, the state flips and the full menu is returned.
                    if (!buildForce && ((mNavigationChanged && modifyMenu) || (!mNavigationChanged && !modifyMenu))) {
                        menuRedone = null;
                    }
                    mNavigationChanged = modifyMenu;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a position outside the tab or item lists, also returns null.
            menuRedone = null;
        }
        return menuRedone;
    }

    public void promptForLogout(final Context context) {
        try {
            // When logged in, asks for confirmation, then clears WebView cookies, logs out through
            // the subscriptions helper and triggers the drawer checker; when not, shows the
            // already-logged-out toast.
            if (!"noLogin".equalsIgnoreCase(mSubscriptionsHelper.hasLogin())) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getTranslatedString(R.string.str_logout));
                // The confirm text goes through the String overload of getTranslatedString, with
                // the resource's text as the lookup key.
                builder.setMessage(getTranslatedString(getString(R.string.str_confirm_logout)));
                builder.setPositiveButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            dialog.dismiss();
                            clearCookies(getInstance());
                            mSubscriptionsHelper.logout();
                            if (mDrawerLayoutSubscriptionChecker!=null) {
                                mDrawerLayoutSubscriptionChecker.alarmTriggered();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(getTranslatedString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                Toast.makeText(context, getTranslatedString(R.string.errors_alreadyLoggedOut), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        // From API 22 the asynchronous removeAllCookies plus flush is used; older versions run the
        // deprecated synchronous removals inside a CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    public int getInvertedColor(int keyColour) {
        // Colour inversion is left entirely to UpdatedStaticUtils.
        return UpdatedStaticUtils.getInvertedColour(keyColour);
    }

    public void configureCustomSupplementsFeeds(final AppConfig_Root parsedAppConfigRoot) {
        try {
            // Same as the two-argument form with no listener.
            configureCustomSupplementsFeeds(parsedAppConfigRoot, null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * listener.handled() can fire more than once: once per zone that has no feed, and once per feed
     * download that succeeds or fails. It never fires for a non-null but empty zone list, or when
     * a downloaded feed fails to parse as JSON.
     */
    public void configureCustomSupplementsFeeds(final AppConfig_Root parsedAppConfigRoot, final Listener_CustomSupplementsFeed listener) {
        try {
            if (parsedAppConfigRoot.mReader!=null && parsedAppConfigRoot.mReader.mZones!=null) {
                // The zone list is held in a local, so feeds that finish and replace
                // mReader.mZones during the loop do not change which zones are iterated.
                final ArrayList<AppConfig_Zone> zones = parsedAppConfigRoot.mReader.mZones;
                final int size = zones.size();
                for (int i=0;i<size;i++) {
                    final AppConfig_Zone zone = zones.get(i);
                    configureCustomSupplementsFeed(parsedAppConfigRoot, zone, listener);
                }
            } else {
                if (listener!=null) {
                    listener.handled();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }



    public void configureCustomSupplementsFeed(final AppConfig_Root parsedAppConfigRoot, final AppConfig_Zone zone, final Listener_CustomSupplementsFeed listener) {
        try {
            // A zone lacking a feed template or a GUID reports handled at once. Otherwise the URL
            // is the template with {{PUBGUID}} replaced, so 'feeds/{{PUBGUID}}.json' with GUID
            // 'abc' gives 'feeds/abc.json'.
            if (!TextUtils.isEmpty(zone.mPublicationFeed) && !TextUtils.isEmpty(zone.mPublicationGuid)) {
                final Downloader_SupplementsFeed downloader = new Downloader_SupplementsFeed();
                downloader.mFeedUrl = zone.mPublicationFeed.replace("{{PUBGUID}}",zone.mPublicationGuid);
                downloader.download(this, new Listener_String() {
                    @Override
                    public void downloadComplete(String data) {
                        try {
                            final JSONObject feed = new JSONObject(data);
                            // A successful parse replaces the config's whole zone list with the
                            // zones of this feed, so with several zones the last feed to finish
                            // determines the list.
                            parsedAppConfigRoot.mReader.mZones = Parser_Config.parseZones(feed);

                            if (listener!=null) {
                                listener.handled();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // As when the download fails, the caller carries on without supplements.
                            if (listener!=null) {
                                listener.handled();
                            }
                        }
                    }

                    @Override
                    public void downloadFailed() {
                        Log.d("rowan","No supplements for "+zone.mPublicationGuid);
                        // A failed download still reports handled, so the caller can go on without
                        // this zone's supplements.
                        if (listener!=null) {
                            listener.handled();
                        }
                    }
                });
            } else {
                if (listener!=null) {
                    listener.handled();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public AppConfig_Publication findPublication(final String pubGUID) {
        AppConfig_Publication pub = null;
        try {
            // Searches the top-level reader publications first, then each zone's full list in
            // order, returning the first case-insensitive GUID match; a blank GUID or missing
            // config gives null.
            if (!TextUtils.isEmpty(pubGUID) && mAppConfigRoot!=null && mAppConfigRoot.mReader!=null) {
                pub = getPublicationByGuid(mAppConfigRoot.mReader.mPublications, pubGUID);

                if (pub==null && mAppConfigRoot.mReader.mZones!=null) {
                    final ArrayList<AppConfig_Zone> zones = mAppConfigRoot.mReader.mZones;
                    for (final AppConfig_Zone zone : zones) {
                        pub = getPublicationByGuid(zone.mAllPublications, pubGUID);
                        if (pub!=null) {
                            break;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return pub;
    }

    public AppConfig_Publication getPublicationByGuid(final ArrayList<AppConfig_Publication> pubs, final String pubGUID) {
        // Skips entries with an empty GUID and returns the first match ignoring case; a null list
        // or no match gives null.
        if (pubs!=null) {
            try {
                for (final AppConfig_Publication pub : pubs) {
                    if (!TextUtils.isEmpty(pub.mPublicationGuid) && pub.mPublicationGuid.equalsIgnoreCase(pubGUID)) {
                        return pub;
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
