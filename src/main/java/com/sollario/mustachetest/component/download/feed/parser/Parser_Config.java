/*
 * Builds the app's configuration tree from one JSON object in a single static pass, with no shared
 * state. parse reads each top-level section that is present and either fills its object inline or
 * hands it to a helper. The helpers nest: the menu leads to the header, tabs and tab items, which
 * use parseFont and parseColour, and parseZones and parsePublications share fillPublication. The
 * utilities keys, parseStrings and parseColour turn absent objects, arrays and colours into empty
 * lists or fallbacks, while get* reads of required values abort the whole parse.
 */
package com.sollario.mustachetest.component.download.feed.parser;

import android.graphics.Color;
import android.text.TextUtils;

import com.sollario.infinitypro.object.PushSuiteConfig;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_Analytics;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_Fill;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Font;
import com.sollario.mustachetest.object.config.AppConfig_FontSetting;
import com.sollario.mustachetest.object.config.AppConfig_FontSettingNative;
import com.sollario.mustachetest.object.config.AppConfig_Fonts;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.mustachetest.object.config.AppConfig_Mixed_Reader;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.mustachetest.object.config.AppConfig_Placeholders;
import com.sollario.mustachetest.object.config.AppConfig_Settings;
import com.sollario.mustachetest.object.config.AppConfig_Weather;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader_Close;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting_Border;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuItemSetting_SectionHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabs;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses the app config JSON into AppConfig_Root, filling only the fields the app reads. The keys
 * are the field names without their "m" prefix, starting lower case; colours are "#RRGGBB" or
 * "#AARRGGBB" strings. A missing section leaves its field null.
 */
public class Parser_Config {

    /**
     * Builds a fresh root on each call. Unrecognised top-level keys are ignored, and each section
     * is read on its own, so an absent section does not affect the others.
     */
    public static AppConfig_Root parse(JSONObject json) throws JSONException {
        final AppConfig_Root root = new AppConfig_Root();
        JSONObject o;
        // The assignment inside each condition reuses o for every section. optJSONObject gives
        // null when the key is missing or not an object, and the field is set only when it is not
        // null.
        if ((o = json.optJSONObject("settings")) != null) root.mSettings = parseSettings(o);
        if ((o = json.optJSONObject("menu")) != null) root.mMenu = parseMenu(o);
        if ((o = json.optJSONObject("reader")) != null) root.mReader = parseReader(o);
        if ((o = json.optJSONObject("subscriptions")) != null) root.mSubscriptions = parseSubscriptions(o);
        // Weather and push are built inline. A missing type, meta, key, secret or appId stays
        // null.
        if ((o = json.optJSONObject("weather")) != null) {
            root.mWeather = new AppConfig_Weather();
            root.mWeather.mType = o.optString("type", null);
            root.mWeather.mMeta = o.optString("meta", null);
        }
        if ((o = json.optJSONObject("push")) != null) {
            root.mPush = new PushSuiteConfig();
            root.mPush.mKey = o.optString("key", null);
            root.mPush.mSecret = o.optString("secret", null);
            root.mPush.mAppId = o.optString("appId", null);
        }
        if ((o = json.optJSONObject("analytics")) != null) {
            root.mAnalytics = new AppConfig_Analytics();
            // Every key under analytics names a system whose value must be an object of strings,
            // and a non-object value throws JSONException. For {"ga":{"id":"x"}} the systems map
            // gets ga mapped to a one-entry map of id to x.
            for (final String system : keys(o)) {
                root.mAnalytics.mSystems.put(system, parseStringMap(o.getJSONObject(system)));
            }
        }
        if ((o = json.optJSONObject("fonts")) != null) root.mFonts = parseFonts(o);
        if ((o = json.optJSONObject("placeholders")) != null) {
            root.mPlaceholders = new AppConfig_Placeholders();
            // images may be absent. keys then returns an empty list, the loop does not run, and
            // the placeholder map is left empty instead of throwing.
            final JSONObject images = o.optJSONObject("images");
            for (final String key : keys(images)) {
                final JSONObject image = images.getJSONObject(key);
                final AppConfig_Placeholder placeholder = new AppConfig_Placeholder();
                placeholder.mPortraitImageURL = image.optString("portraitImageURL", null);
                placeholder.mLandscapeImageURL = image.optString("landscapeImageURL", null);
                root.mPlaceholders.mImages.put(key, placeholder);
            }
        }
        if ((o = json.optJSONObject("colourScheme")) != null) {
            root.mColourScheme = new HashMap<>();
            for (final String key : keys(o)) {
                final AppConfig_ColourScheme scheme = new AppConfig_ColourScheme();
                // Only backgroundColour is read for each scheme. When it is missing, the fallback
                // -1 is used, which as an ARGB int is 0xFFFFFFFF, opaque white.
                scheme.mBackgroundColour = parseColour(o.getJSONObject(key), "backgroundColour", -1);
                root.mColourScheme.put(key, scheme);
            }
        }
        if ((o = json.optJSONObject("flatplans")) != null) {
            root.mFlatplans = new HashMap<>();
            // Flat plans have three levels: content type, then a configuration name, then an array
            // of designs. For {"article":{"default":[{"designId":"a"},{"designId":"b"}]}} the
            // result maps article to default to two plans with ids a and b. A design without
            // designId throws.
            for (final String contentType : keys(o)) {
                final JSONObject configs = o.getJSONObject(contentType);
                final HashMap<String, ArrayList<AppConfig_FlatPlan>> byName = new HashMap<>();
                for (final String name : keys(configs)) {
                    final JSONArray designs = configs.getJSONArray(name);
                    final ArrayList<AppConfig_FlatPlan> plans = new ArrayList<>();
                    for (int i = 0; i < designs.length(); i++) {
                        final AppConfig_FlatPlan plan = new AppConfig_FlatPlan();
                        plan.mDesignId = designs.getJSONObject(i).getString("designId");
                        plans.add(plan);
                    }
                    byName.put(name, plans);
                }
                root.mFlatplans.put(contentType, byName);
            }
        }
        if ((o = json.optJSONObject("advertising")) != null) {
            root.mAdvertising = new HashMap<>();
            // Advertising has a two-level shape keyed by type and then position, and keeps only
            // unitId, which stays null when absent. A position whose value is not an object
            // throws.
            for (final String type : keys(o)) {
                final JSONObject positions = o.getJSONObject(type);
                final HashMap<String, AppConfig_Advert> adverts = new HashMap<>();
                for (final String position : keys(positions)) {
                    final AppConfig_Advert advert = new AppConfig_Advert();
                    advert.mUnitId = positions.getJSONObject(position).optString("unitId", null);
                    adverts.put(position, advert);
                }
                root.mAdvertising.put(type, adverts);
            }
        }
        return root;
    }

    /**
     * The zones of a JSON object's "zones" array (the reader config, or a zone's supplements feed).
     */
    public static ArrayList<AppConfig_Zone> parseZones(JSONObject json) throws JSONException {
        final ArrayList<AppConfig_Zone> zones = new ArrayList<>();
        // Unlike the opt* reads elsewhere, this requires the array, so a missing zones key throws
        // JSONException. parseReader checks has before calling.
        final JSONArray array = json.getJSONArray("zones");
        for (int i = 0; i < array.length(); i++) {
            final JSONObject o = array.getJSONObject(i);
            final AppConfig_Zone zone = new AppConfig_Zone();
            // A zone is filled through fillPublication, so a zone is an AppConfig_Publication and
            // reads the same guid, name and archive label keys.
            fillPublication(zone, o);
            zone.mPublications = parsePublications(o.optJSONArray("publications"));
            zone.mSupplements = parsePublications(o.optJSONArray("supplements"));
            zone.mPublicationFeed = o.optString("publicationFeed", null);
            // mAllPublications is a new list of the publications followed by the supplements. With
            // two publications and one supplement it holds three entries, the supplement last.
            // Because parsePublications never returns null, both sources are at least empty lists.
            zone.mAllPublications = new ArrayList<>(zone.mPublications);
            zone.mAllPublications.addAll(zone.mSupplements);
            zones.add(zone);
        }
        return zones;
    }

    protected static AppConfig_Settings parseSettings(JSONObject o) throws JSONException {
        final AppConfig_Settings settings = new AppConfig_Settings();
        settings.mFont2 = o.optString("font2", null);
        settings.mLongDateFormat = o.optString("longDateFormat", null);
        // The fallback is the field's own initial value, so a missing interval keeps whatever
        // AppConfig_Settings starts with.
        settings.mForceRefreshInterval = o.optInt("forceRefreshInterval", settings.mForceRefreshInterval);
        settings.mDateFormat = o.optString("dateFormat", null);
        settings.mDateFormatShort = o.optString("dateFormatShort", null);
        // mMenuItems is always a new list, and it is empty when items is absent.
        settings.mMenuItems = new ArrayList<>();
        final JSONArray items = o.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            settings.mMenuItems.add(parseSettingsItem(items.getJSONObject(i)));
        }
        return settings;
    }

    protected static AppConfig_MenuItem parseSettingsItem(JSONObject o) throws JSONException {
        final AppConfig_MenuItem item = new AppConfig_MenuItem();
        // Every settings item field is optional, and a missing one stays null.
        item.mType = o.optString("type", null);
        item.mAction = o.optString("action", null);
        item.mText = o.optString("text", null);
        item.mUrl = o.optString("url", null);
        item.mMeta = o.optString("meta", null);
        item.mPresentationStyle = o.optString("presentationStyle", null);
        return item;
    }

    protected static AppConfig_Menu parseMenu(JSONObject o) throws JSONException {
        final AppConfig_Menu menu = new AppConfig_Menu();
        // optInt gives 0 for a missing width or openFrom, and colours here fall back to 0, the
        // fully transparent ARGB value.
        menu.mWidth = o.optInt("width");
        menu.mBackgroundColour = parseColour(o, "backgroundColour", 0);
        menu.mStyleMenu = o.optString("styleMenu", null);
        menu.mType = o.optString("type", null);
        menu.mOpenFrom = o.optInt("openFrom");
        final JSONObject header = o.optJSONObject("header");
        if (header != null) {
            // The header is built only when present. Its close button and font come back null when
            // their objects are absent.
            menu.mHeader = new AppConfig_MenuHeader(parseColour(header, "backgroundColour", 0), header.optString("text", null),
                    parseClose(header.optJSONObject("close")), parseFont(header.optJSONObject("font")), header.optInt("height"),
                    header.optInt("position"), parseColour(header, "keyLineColour", 0), parseColour(header, "tint", 0),
                    header.optString("image", null));
        }
        final JSONObject tabs = o.optJSONObject("tabs");
        if (tabs != null) {
            final ArrayList<AppConfig_MenuTabContent> tabList = new ArrayList<>();
            // Once tabs is present, its items array is required, and a tabs object without items
            // throws.
            final JSONArray items = tabs.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                tabList.add(parseTab(items.getJSONObject(i)));
            }
            menu.mTabs = new AppConfig_MenuTabs(parseColour(tabs, "backgroundColour", 0), parseColour(tabs, "selectedBackgroundColour", 0),
                    tabList, parseFont(tabs.optJSONObject("font")));
        }
        return menu;
    }

    protected static AppConfig_MenuTabContent parseTab(JSONObject o) throws JSONException {
        final ArrayList<AppConfig_MenuTabItem> items = new ArrayList<>();
        final JSONArray array = o.optJSONArray("items");
        // A tab without items gets an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(parseTabItem(array.getJSONObject(i)));
        }
        return new AppConfig_MenuTabContent(o.optString("name", null), o.optString("icon", null), o.optString("action", null),
                parseColour(o, "tint", 0), o.optString("type", null), o.optString("meta", null), items);
    }

    protected static AppConfig_MenuTabItem parseTabItem(JSONObject o) throws JSONException {
        final AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
        item.mType = o.optString("type", null);
        item.mHeight = o.optInt("height");
        item.mBackgroundColour = parseColour(o, "backgroundColour", 0);
        item.mKeylineColour = parseColour(o, "keylineColour", 0);
        item.mAction = o.optString("action", null);
        item.mText = o.optString("text", null);
        item.mMeta = o.optString("meta", null);
        item.mMeta2 = o.optString("meta2", null);
        item.mMeta3 = o.optString("meta3", null);
        item.mUrl = o.optString("url", null);
        item.mItemId = o.optInt("itemId");
        item.mFont = parseFont(o.optJSONObject("font"));
        item.mPresentationStyle = o.optString("presentationStyle", null);
        // fill and setting are optional and stay unset when absent. Inside setting, sectionHeader
        // and border become null when missing, missing numbers read 0, and showSectionHeader reads
        // false.
        final JSONObject fill = o.optJSONObject("fill");
        if (fill != null) {
            item.mFill = new AppConfig_Fill(fill.optInt("width"), parseColour(fill, "colour", 0), fill.optInt("position"),
                    fill.optInt("sectionStripPaddingLeft"), fill.optInt("menuTextPaddingLeft"));
        }
        final JSONObject setting = o.optJSONObject("setting");
        if (setting != null) {
            final JSONObject sectionHeader = setting.optJSONObject("sectionHeader");
            final JSONObject border = setting.optJSONObject("border");
            item.mSetting = new AppConfig_MenuItemSetting(setting.optString("icon", null), setting.optString("placeholder", null),
                    setting.optInt("iconHeight"), setting.optInt("iconWidth"), setting.optInt("iconPosition"),
                    setting.optBoolean("showSectionHeader"),
                    sectionHeader == null ? null : new AppConfig_MenuItemSetting_SectionHeader(parseColour(sectionHeader, "backgroundColour", 0), parseFont(sectionHeader.optJSONObject("font"))),
                    border == null ? null : new AppConfig_MenuItemSetting_Border(border.optInt("size"), parseColour(border, "colour", 0)));
        }
        return item;
    }

    /**
     * Null input gives null, so callers can pass optJSONObject results straight in. parseFont
     * follows the same rule.
     */
    protected static AppConfig_MenuHeader_Close parseClose(JSONObject o) {
        if (o == null) {
            return null;
        }
        return new AppConfig_MenuHeader_Close(o.optString("text", null), o.optInt("position"), o.optString("image", null),
                parseColour(o, "tint", 0), parseFont(o.optJSONObject("font")));
    }

    protected static AppConfig_Font parseFont(JSONObject o) {
        if (o == null) {
            return null;
        }
        return new AppConfig_Font(parseColour(o, "colour", 0), o.optInt("size"), o.optString("name", null));
    }

    protected static AppConfig_Mixed_Reader parseReader(JSONObject o) throws JSONException {
        final AppConfig_Mixed_Reader reader = new AppConfig_Mixed_Reader();
        final JSONObject menu = o.optJSONObject("menu");
        if (menu != null) {
            reader.mMenu = parseMenu(menu);
        }
        reader.mPublications = parsePublications(o.optJSONArray("publications"));
        // zones is parsed only when the key exists. Otherwise mZones stays null instead of
        // parseZones throwing.
        if (o.has("zones")) {
            reader.mZones = parseZones(o);
        }
        // Supplements here are plain strings, and the list is empty when the key is absent.
        reader.supplements = parseStrings(o.optJSONArray("supplements"));
        return reader;
    }

    protected static ArrayList<AppConfig_Publication> parsePublications(JSONArray array) throws JSONException {
        final ArrayList<AppConfig_Publication> pubs = new ArrayList<>();
        // A null array yields an empty list, so callers never receive null.
        for (int i = 0; array != null && i < array.length(); i++) {
            final AppConfig_Publication pub = new AppConfig_Publication();
            fillPublication(pub, array.getJSONObject(i));
            pubs.add(pub);
        }
        return pubs;
    }

    protected static void fillPublication(AppConfig_Publication pub, JSONObject o) {
        // A missing key leaves its field null. Only these three fields are written, so callers set
        // any others themselves, as parseZones does.
        pub.mPublicationGuid = o.optString("publicationGuid", null);
        pub.mPublicationName = o.optString("publicationName", null);
        pub.mArchiveLabel = o.optString("archiveLabel", null);
    }

    protected static AppConfig_Subscriptions parseSubscriptions(JSONObject o) throws JSONException {
        final AppConfig_Subscriptions subs = new AppConfig_Subscriptions();
        subs.mHeaderImage = o.optString("headerImage", null);
        subs.mHeroImage = o.optString("heroImage", null);
        subs.mPurchaseURL = o.optString("purchaseURL", null);
        // buttonTint falls back to the field's initial value rather than to 0.
        subs.mButtonTint = parseColour(o, "buttonTint", subs.mButtonTint);
        subs.mModules = new ArrayList<>();
        final JSONArray modules = o.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            final JSONObject m = modules.getJSONObject(i);
            final AppConfig_SubscriptionModule module = new AppConfig_SubscriptionModule();
            module.mType = m.optString("type", null);
            module.mUrl = m.optString("url", null);
            // optBoolean reads false when a flag is missing, so each login requirement is off
            // unless the module sets it.
            module.mReaderRequiresLogin = m.optBoolean("readerRequiresLogin");
            module.mArticlesRequireLogin = m.optBoolean("articlesRequireLogin");
            module.mAppRequiresLogin = m.optBoolean("appRequiresLogin");
            module.mCommentsRequireLogin = m.optBoolean("commentsRequireLogin");
            module.mLockedPublications = parseStrings(m.optJSONArray("lockedPublications"));
            module.mProducts = parseStrings(m.optJSONArray("products"));
            module.mFreeEditions = parseStrings(m.optJSONArray("freeEditions"));
            module.mSinglePurchase = m.optBoolean("singlePurchase");
            subs.mModules.add(module);
        }
        return subs;
    }

    protected static AppConfig_Fonts parseFonts(JSONObject o) throws JSONException {
        final AppConfig_Fonts fonts = new AppConfig_Fonts();
        final JSONArray articleFonts = o.optJSONArray("articleFonts");
        // mArticleFonts is assigned only when articleFonts exists. Each entry must have a
        // placeholder and an int size, or getString or getInt throws.
        if (articleFonts != null) {
            fonts.mArticleFonts = new ArrayList<>();
            for (int i = 0; i < articleFonts.length(); i++) {
                final AppConfig_FontSetting setting = new AppConfig_FontSetting();
                setting.mPlaceholder = articleFonts.getJSONObject(i).getString("placeholder");
                setting.mSize = articleFonts.getJSONObject(i).getInt("size");
                fonts.mArticleFonts.add(setting);
            }
        }
        // Header and other fonts are null when absent, and a missing fontSize reads 0.
        fonts.mHeaderFonts = parseNativeFont(o.optJSONObject("headerFonts"));
        fonts.mOtherFonts = parseNativeFont(o.optJSONObject("otherFonts"));
        return fonts;
    }

    protected static AppConfig_FontSettingNative parseNativeFont(JSONObject o) {
        if (o == null) {
            return null;
        }
        final AppConfig_FontSettingNative font = new AppConfig_FontSettingNative();
        font.mFontName = o.optString("fontName", null);
        font.mFontURL = o.optString("fontURL", null);
        font.mFontSize = o.optInt("fontSize");
        return font;
    }

    protected static int parseColour(JSONObject o, String key, int fallback) {
        // optString gives an empty string for a missing key, which selects the fallback. Any other
        // text goes to Color.parseColor, which accepts forms such as #RRGGBB or #AARRGGBB and
        // throws IllegalArgumentException on text it cannot read. For "#80FF0000" the result is
        // 0x80FF0000, red at about half opacity.
        final String value = o.optString(key);
        return TextUtils.isEmpty(value) ? fallback : Color.parseColor(value);
    }

    protected static ArrayList<String> parseStrings(JSONArray array) throws JSONException {
        final ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }

    protected static HashMap<String, String> parseStringMap(JSONObject o) throws JSONException {
        final HashMap<String, String> map = new HashMap<>();
        for (final String key : keys(o)) {
            // Every value must be readable through getString, or JSONException ends the parse.
            map.put(key, o.getString(key));
        }
        return map;
    }

    protected static ArrayList<String> keys(JSONObject o) {
        final ArrayList<String> keys = new ArrayList<>();
        // A null object gives an empty list, so loops over optional objects run zero times instead
        // of throwing. Copying the iterator into a list lets callers use for-each.
        if (o != null) {
            final Iterator<String> it = o.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
        }
        return keys;
    }
}
