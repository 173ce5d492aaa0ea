package com.sollario.infinitypro;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.BookmarkHandler;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.component.helper.StyleHandler;
import com.sollario.infinitypro.component.helper.TrackingHandler;
import com.sollario.infinitypro.object.AppConfig;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;

/**
 * Base application of the news apps: it holds the shared handlers (style, sections, images,
 * bookmarks, payments, subscriptions, tracking) and the build flags, and runs the start-up hooks
 * in a fixed order from init. The app's own application class supplies the hooks and the routes
 * from UI actions to its screens.
 */
public abstract class InfinityProApplication extends V3_Application {

    /**
     * The running application. Set in onCreate and again by init.
     */
    public static InfinityProApplication application;
    public static ImageHandler mImageHandler;

    public StyleHandler mStyleHandler;
    public SectionsHandler mSectionsHandler;
    public BookmarkHandler mBookmarkHandler;
    public PaymentsHelper mPaymentsHelper;
    public SubscriptionsHelper mSubscriptionsHelper;
    public Listener_Services mSubscriptionsListener;
    public TrackingHandler mTrackingHandler;
    public PushSuiteConfig mPushSuiteConfig;
    /**
     * The legacy config; null until one is loaded.
     */
    public AppConfig mAppConfig;
    public Listeners.Listener_ConfigChanges mConfigListener;

    public boolean isKindle = false;
    public boolean isPhone = true;
    public String mOperatingSystem = "google";
    public boolean mUsesGAnalytics = false;
    public boolean mUsesPuzzles = false;
    public boolean mIsContentEdition = false;

    public static InfinityProApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * Called once by the launcher activity. The hooks run in this order: arrays, user preferences,
     * build flags, style and sections handlers, then the subscriptions listener, payments helper and
     * subscriptions helper (which is built from the other two), tracking, and last the config
     * download.
     */
    public void init(final Activity activity, final Listeners.Listener_ConfigChanges configListener) {
        application = this;
        mConfigListener = configListener;
        try {
            isKindle = "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
            final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            isPhone = screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE;
            mOperatingSystem = isKindle ? "amazon" : "google";

            createArrays();
            loadUserPreferences();
            updateBuildFlags();
            createStyleHandler();
            createSectionsHandler();
            mBookmarkHandler = new BookmarkHandler(this);
            mImageHandler = ImageHandler.getInstance(this);
            mSubscriptionsListener = getSubscriptionsListener();
            mPaymentsHelper = loadPaymentsHelper();
            mSubscriptionsHelper = loadSubscriptionsHelper();
            loadTrackingHandler();
            ReaderManager.init(this);
            ReaderManager.mEditionZipUrl = getEditionZipUrl();
            downloadConfig(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Allocates the collections the subclass keeps. The base keeps none.
     */
    protected void createArrays() {
    }

    /**
     * Reads the stored user preferences. The base stores none.
     */
    protected void loadUserPreferences() {
    }

    /**
     * Reads the build flags from the bool resources.
     */
    protected void updateBuildFlags() {
        try {
            mUsesPuzzles = getResources().getBoolean(R.bool.buildFlag_usesPuzzles);
            mIsContentEdition = getResources().getBoolean(R.bool.buildFlag_isContentEdition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void createStyleHandler();

    protected abstract void createSectionsHandler();

    protected abstract Listener_Services getSubscriptionsListener();

    protected abstract PaymentsHelper loadPaymentsHelper();

    protected abstract SubscriptionsHelper loadSubscriptionsHelper();

    protected abstract void loadTrackingHandler();

    public abstract void downloadConfig(Activity activity);

    /**
     * The address edition zips are downloaded from.
     */
    protected String getEditionZipUrl() {
        return getString(R.string.urls_editionZip);
    }

    protected abstract String getPublicKey();

    public abstract void loadArticle(Context context, Article article);

    public abstract void loadSavedArticle(Context context, Article article);

    public abstract void loadWebLink(Context context, String urlString, Parcelable article);

    public abstract void showSettings(Activity activity);

    public abstract void showSubscriptions(Activity activity);

    public abstract void showDownloads(Activity activity);

    public abstract void checkPaymentsMethod(Activity context, EditionStub editionStub, int position, Listener_PaymentResponse checkResponse);

    /**
     * A query fragment identifying the user, appended to feed URLs; "" when there is none.
     */
    public abstract String getUserId_2();

    /**
     * The first publication of the legacy config, or null without one.
     */
    public AppConfig_Publication getDefaultInfinityPublication() {
        if (mAppConfig != null && mAppConfig.mPublications != null && mAppConfig.mPublications.size() > 0) {
            return mAppConfig.mPublications.get(0);
        }
        return null;
    }

    /**
     * Without a payments helper nothing has been bought, so no edition is unlocked.
     */
    public boolean isAccessAllowed(String pubGuid, String editionGuid) {
        return false;
    }

    /**
     * The base config has no advert slots.
     */
    public AppConfig_Advert getAdvertObject(String advertType, String advertPosition) {
        return null;
    }

    /**
     * The base has no translations: the text is returned as it is.
     */
    public String getTranslatedString(String defaultString) {
        return defaultString;
    }

    /**
     * Looks the string resource up and passes it through getTranslatedString(String), so the
     * subclass's translations apply.
     */
    public String getTranslatedString(int resId) {
        return getTranslatedString(getString(resId));
    }

    /**
     * Queues the edition with the reader's download manager; the listener gets its progress.
     */
    public void downloadEdition(Activity context, EditionStub editionStub, EditionDownloadListener extraListener, boolean showToast, boolean isAutomaticDownload) {
        try {
            ReaderManager.downloadEdition(editionStub, extraListener);
            if (showToast) {
                Toast.makeText(context, getTranslatedString(R.string.translations_editionDownloadQueued), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The hex AES key of an encrypted edition's images (edition GUID xor publication GUID), or
     * null when the edition is unknown or not encrypted.
     */
    public String getDecryptionKeyForEid(String eid) {
        final EditionStub edition = ReaderManager.findEdition(eid);
        if (edition != null && edition.mIsEncrypted) {
            return EncryptionUtils.byteArrayToHexString(EncryptionUtils.getDecryptionKey(edition.mEditionGuid, edition.mPubGuid));
        }
        return null;
    }

    public void setPushSuiteConfig(PushSuiteConfig pushSuiteConfig) {
        mPushSuiteConfig = pushSuiteConfig;
    }

    /**
     * The app's display name.
     */
    public String getName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public boolean isXLargeTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
