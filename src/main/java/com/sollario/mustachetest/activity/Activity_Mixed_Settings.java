/*
 * Builds a single-choice list of menu items from the intent or the app config, and runs the item
 * the user taps. onCreate fills mItems once, before the adapter is attached. SettingsAdapter and
 * the click listener both read mItems by position, so a row and the item it runs come from the
 * same list. runSetting either clears the cache or passes the item to the navigation helper. It
 * then repaints the background and the rows, because the action may have changed colours or night
 * mode. A preselected item from the intent is found with findItem and checked, and it is run only
 * on a fresh start.
 */
package com.sollario.mustachetest.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;

import java.util.ArrayList;

/**
 * The settings list: the items of the "metaObj" menu tab, else the config's settings items. A tap
 * runs the item's action: "clearCache" clears the app's cache and stored preferences, every other
 * action goes through the menu navigation (night mode, feedback, share, links, ...). The night
 * mode row shows whether night mode is on. A "selectedSetting" item is marked and run at once.
 */
public class Activity_Mixed_Settings extends AppCompatActivity {

    /**
     * Compared case-insensitively with an item's action in runSetting. This is the only action
     * handled here; every other action goes to the navigation helper.
     */
    public static final String ACTION_CLEAR_CACHE = "clearCache";
    /**
     * Compared case-insensitively in getView. Only rows with this action show the checkbox, and it
     * is ticked from the application's night mode flag.
     */
    public static final String ACTION_NIGHT_MODE = "nightMode";

    protected MustacheApplication mApplication;
    protected ListView mListView;
    /**
     * Rows in display order. The code here fills this list once in onCreate and does not change it
     * afterwards, so a row position indexes it directly.
     */
    protected ArrayList<IMenuItem> mItems = new ArrayList<IMenuItem>();
    protected SettingsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_settings);
        mApplication = MustacheApplication.getInstance();
        // Any exception during setup is printed and swallowed. The activity stays open with
        // whatever was built before the failure.
        try {
            final String title = getIntent().getStringExtra("fragmentTitle");
            if (!TextUtils.isEmpty(title)) {
                setTitle(mApplication.getTranslatedString(title));
            }

            final AppConfig_MenuTabContent meta = getIntent().getParcelableExtra("metaObj");
            // The intent's menu tab is used when it carries items. Otherwise each link of the
            // config chain is null-checked, and if neither source is available the list stays
            // empty.
            if (meta != null && meta.mItems != null) {
                mItems.addAll(meta.mItems);
            } else if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSettings != null
                    && mApplication.mAppConfigRoot.mSettings.mMenuItems != null) {
                mItems.addAll(mApplication.mAppConfigRoot.mSettings.mMenuItems);
            }

            mListView = (ListView) findViewById(R.id.settings_list);
            // The background colour comes from the style handler, and runSetting sets it again
            // after each action.
            mListView.setBackgroundColor(mApplication.mStyleHandler.getAppBackgroundColour());
            // Single-choice mode is what lets setItemChecked below mark exactly one preselected
            // row.
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mAdapter = new SettingsAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position indexes mItems directly, matching what the adapter shows.
                    runSetting(mItems.get(position));
                }
            });

            final IMenuItem selected = getIntent().getParcelableExtra("selectedSetting");
            if (selected != null) {
                // The passed item need not be the same instance as a listed one, so it is matched
                // by action and text. On -1 no row is marked, but the item is still run below.
                final int position = findItem(selected);
                if (position >= 0) {
                    mListView.setItemChecked(position, true);
                    mListView.setSelection(position);
                }
                // The setting runs only when savedInstanceState is null. After a recreation (for
                // example, a rotation) it is non-null, so the setting is not run a second time.
                if (savedInstanceState == null) {
                    runSetting(selected);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The position of the listed item with the same action and text, or -1.
     */
    protected int findItem(IMenuItem item) {
        // A linear scan that returns the first match; TextUtils.equals treats two nulls as equal.
        // For example, with items (share, "Share") and (nightMode, "Night"), a query of
        // (nightMode, "Night") returns 1.
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getAction(), item.getAction()) && TextUtils.equals(mItems.get(i).getText(), item.getText())) {
                return i;
            }
        }
        return -1;
    }

    protected void runSetting(IMenuItem item) {
        try {
            // Calling equalsIgnoreCase on the constant tolerates a null action; such an item goes
            // to navigation.
            if (ACTION_CLEAR_CACHE.equalsIgnoreCase(item.getAction())) {
                mApplication.mCacheHelper.clearCache();
                Toast.makeText(this, mApplication.getTranslatedString(R.string.screens_cacheCleared), Toast.LENGTH_SHORT).show();
            } else {
                mApplication.mNavigationHelper.navigate(this, item);
            }
            // Re-applied after every action so that a colour or night mode change made by the
            // action shows at once. notifyDataSetChanged then redraws the text colours and the
            // checkbox.
            mListView.setBackgroundColor(mApplication.mStyleHandler.getAppBackgroundColour());
            mAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds mItems rows: reuses convertView when given, translates each item's text and styles it
     * from the style handler.
     */
    protected class SettingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the ids are not stable across changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when there is no recycled view. attachToRoot is false because the
                // ListView adds the row itself.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.screens_settings_row, parent, false);
            }
            final IMenuItem item = mItems.get(position);
            final TextView text = (TextView) convertView.findViewById(R.id.settings_row_text);
            text.setText(mApplication.getTranslatedString(item.getText()));
            text.setTextColor(mApplication.mStyleHandler.getAppFontColour());
            if (mApplication.mStyleHandler.mAppTypeface != null) {
                text.setTypeface(mApplication.mStyleHandler.mAppTypeface);
            }
            final CheckBox check = (CheckBox) convertView.findViewById(R.id.settings_row_check);
            final boolean isNightMode = ACTION_NIGHT_MODE.equalsIgnoreCase(item.getAction());
            // Both visibility and checked state are set on every bind, because a recycled view may
            // previously have been the night mode row.
            check.setVisibility(isNightMode ? View.VISIBLE : View.GONE);
            check.setChecked(isNightMode && mApplication.mIsNightMode);
            mApplication.mStyleHandler.applyBackgroundSelected(convertView, Color.TRANSPARENT, false);
            return convertView;
        }
    }
}
