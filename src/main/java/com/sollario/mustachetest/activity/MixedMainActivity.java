/*
 * Drives start-up. onCreate wires the views and listeners and calls mApplication.init, whose
 * config callback leads to configLoaded; the menu, supplements and sections are built only after
 * that. mMenuEntries and the label list are filled side by side, so a row position maps to the tab
 * or item it runs. The section area mSectionList is shared: sectionNavigated and showEditions each
 * swap in their own adapter, and the editions callback checks that its adapter is still current
 * before updating. The splash and alarm listeners rebuild the menu and editions when login may
 * have changed.
 */
package com.sollario.mustachetest.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.adapter.reader.Adapter_EditionSupplements;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Saturn;
import com.sollario.mustachetest.adapter.sections.Adapter_MixedSections_NeptunePhone;
import com.sollario.mustachetest.adapter.sections.Adapter_MixedSections_NeptuneTablet;
import com.sollario.mustachetest.component.Listeners.Listener_Splash;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionHome;
import com.sollario.mustachetest.object.config.AppConfig_Menu;
import com.sollario.readersdk.components.Listeners.EditionsDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

/**
 * The launcher: starts the app, waits for the config, then shows the home section and the menu
 * (its tabs and their items as one plain list; a row runs its action through the navigation
 * helper), with the supplements' newest editions under it.
 */
public class MixedMainActivity extends AppCompatActivity implements Listeners.Listener_SectionNavigationListener {

    /**
     * Public so other code can show the banner; it is created in onCreate.
     */
    public NewContent mNewContent;

    protected MustacheApplication mApplication;
    protected ListView mMenuList;
    protected RecyclerView mSectionList;
    protected TextView mStatus;
    protected RecyclerView mSupplementsList;
    /** What each menu row runs: an IMenuTab or an IMenuItem. */
    protected final ArrayList<Object> mMenuEntries = new ArrayList<>();

    /**
     * The "new content" banner; tapping it loads the sections again.
     */
    public class NewContent {
        protected final View mView;

        /**
         * Wraps the banner view and installs its click handler once.
         */
        NewContent(final View view) {
            mView = view;
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the banner first, then reloads; loadSections itself shows the loading
                    // status.
                    hide();
                    loadSections();
                }
            });
        }

        public void show() {
            mView.setVisibility(View.VISIBLE);
        }

        public void hide() {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_activity_main);
        mApplication = (MustacheApplication) getApplication();
        mNewContent = new NewContent(findViewById(R.id.config_newContent));
        mSectionList = (RecyclerView) findViewById(R.id.config_sectionList);
        mSectionList.setLayoutManager(new LinearLayoutManager(this));
        mStatus = (TextView) findViewById(R.id.config_status);
        mMenuList = (ListView) findViewById(R.id.config_menu);
        mSupplementsList = (RecyclerView) findViewById(R.id.config_supplements);
        // A horizontal strip for the supplements.
        mSupplementsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // refreshMenu only adds IMenuTab and IMenuItem objects, so any entry that is not
                // an IMenuItem is a tab.
                final Object entry = mMenuEntries.get(position);
                if (entry instanceof IMenuItem) {
                    mApplication.mNavigationHelper.navigate(MixedMainActivity.this, (IMenuItem) entry);
                } else {
                    mApplication.mNavigationHelper.navigate(MixedMainActivity.this, (IMenuTab) entry);
                }
            }
        });

        // configLoaded runs from this callback, so the menu and content wait for the config.
        mApplication.init(this, new Listeners.Listener_ConfigChanges() {
            @Override
            public void configChanged() {
                configLoaded();
            }
        });
        mStatus.setText(mApplication.getTranslatedString(R.string.str_loading));
        // Section navigation done through the helper comes back to sectionNavigated here.
        mApplication.mNavigationHelper.mSectionListener = this;
        // The menu's logout entry and the editions list depend on the login state: update them when
        // it may have changed.
        mApplication.mSplashListener = new Listener_Splash() {
            @Override
            public void subscriptionsChecked() {
                refreshMenu(false);
                mApplication.updateEditionsForLoginChanged();
            }
        };
        mApplication.mDrawerLayoutSubscriptionChecker = new Listeners.Listener_AlarmTriggered() {
            @Override
            public void alarmTriggered() {
                refreshMenu(false);
                mApplication.updateEditionsForLoginChanged();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login check is skipped until a config exists.
        if (mApplication.mAppConfigRoot != null) {
            mApplication.checkLoginStillValid(this);
        }
    }

    protected void configLoaded() {
        // A null config root after the callback means loading failed. The status shows the error
        // and nothing else is built.
        if (mApplication.mAppConfigRoot == null) {
            mStatus.setText(mApplication.getTranslatedString(R.string.config_loadFailed));
            return;
        }
        // This gets true, while the login listeners pass false. loadSupplements reads
        // mAppConfigRoot.mReader, so it must run after the null check above.
        refreshMenu(true);
        loadSupplements();
        loadSections();
        if (mApplication.mPushSuiteConfig != null) {
            mApplication.requestContactsPermission(this);
        }
        // The launching intent's extras, which may be null, are passed on for push handling.
        mApplication.handlePush(this, getIntent().getExtras());
    }

    /** A granted phone-state permission (asked by requestContactsPermission) registers for push. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. When it is granted, the same request method is called
        // again, now with the permission held.
        if (requestCode == 190 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mApplication.requestContactsPermission(this);
        }
    }

    protected void refreshMenu(final boolean buildForce) {
        // The application supplies the menu for the current login state. With no menu or no tab
        // config, the list is left as it was.
        final AppConfig_Menu menu = mApplication.checkLoginLogoutNavigation(buildForce);
        if (menu == null || menu.getTabsConfig() == null) {
            return;
        }
        // Entries and labels are rebuilt together in the same order, so label i describes entry i.
        // For example, tab A with items x and y, then tab B, gives entries A, x, y, B, with x and
        // y indented four spaces.
        mMenuEntries.clear();
        final ArrayList<String> labels = new ArrayList<>();
        for (final IMenuTab tab : menu.getTabsConfig().getTabs()) {
            mMenuEntries.add(tab);
            labels.add(mApplication.getTranslatedString(tab.getName()));
            if (tab.getItems() != null) {
                for (final IMenuItem item : tab.getItems()) {
                    mMenuEntries.add(item);
                    labels.add("    " + mApplication.getTranslatedString(item.getText()));
                }
            }
        }
        // A new adapter is set on each refresh instead of updating the old one.
        mMenuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    protected void loadSections() {
        mStatus.setVisibility(View.VISIBLE);
        mStatus.setText(mApplication.getTranslatedString(R.string.str_loading));
        // On success the status hides and Home shows. An update opens the new content popup, and a
        // failure leaves the status visible with the offline message.
        mApplication.mSectionsHandler.downloadSections(new Listeners.Listener_Sections() {
            @Override
            public void downloadComplete(ArrayList<Section> sections, boolean immediateCheck) {
                mStatus.setVisibility(View.GONE);
                // Every completed download shows Home, whichever section was showing before.
                sectionNavigated("Home", false);
            }

            @Override
            public void updateAvailable() {
                mApplication.showNewContentPopup(MixedMainActivity.this);
            }

            @Override
            public void noUpdate() {
            }

            @Override
            public void downloadFailed() {
                mStatus.setText(mApplication.getTranslatedString(R.string.error_offline));
            }
        });
    }

    /**
     * "Home" shows the home template; any other section lists its articles (the phone or tablet
     * front), a tap opening one.
     */
    @Override
    public void sectionNavigated(final String sectionName, final boolean offline) {
        // Home hides the list and puts Fragment_SectionHome into the content container.
        // commitAllowingStateLoss lets this run from an async callback even after state has been
        // saved.
        if ("Home".equalsIgnoreCase(sectionName)) {
            mSectionList.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.config_content, new Fragment_SectionHome()).commitAllowingStateLoss();
            return;
        }
        // An unknown name does nothing and leaves the current view.
        final Section section = mApplication.mSectionsHandler.findSection(sectionName);
        if (section != null) {
            final View.OnClickListener openArticle = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mApplication.loadArticle(MixedMainActivity.this, (Article) view.getTag());
                }
            };
            // The phone and tablet adapters get the same articles and listener; only the adapter
            // class differs.
            if (mApplication.isPhone) {
                final Adapter_MixedSections_NeptunePhone adapter = new Adapter_MixedSections_NeptunePhone(mApplication);
                adapter.mArticles = section.Articles;
                adapter.mArticleClickListener = openArticle;
                mSectionList.setAdapter(adapter);
            } else {
                final Adapter_MixedSections_NeptuneTablet adapter = new Adapter_MixedSections_NeptuneTablet(mApplication);
                adapter.mArticles = section.Articles;
                adapter.mArticleClickListener = openArticle;
                mSectionList.setAdapter(adapter);
            }
            mSectionList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The publication's editions in the content area: the newest highlighted with Read, Download
     * and the archive bar, the older ones with Download (Read once downloaded).
     */
    public void showEditions(final String pubGuid) {
        // Starts from ReaderManager's cached stubs for the publication, then refreshes from the
        // download below.
        final Adapter_Mixed_Saturn adapter = new Adapter_Mixed_Saturn(mApplication);
        adapter.mEditionList = ReaderManager.mEditionStubs.get(pubGuid);
        adapter.mButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A button without an edition tag is the archive bar. Any other button opens its
                // edition at the tagged recycler position.
                final EditionStub stub = (EditionStub) view.getTag(R.id.tag_editionStub);
                if (stub == null) {
                    mApplication.showArchive(MixedMainActivity.this, true, pubGuid);
                } else {
                    mApplication.openEdition(MixedMainActivity.this, stub, (Integer) view.getTag(R.id.tag_recyclerPosition));
                }
            }
        };
        adapter.mSavedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditionStub stub = (EditionStub) view.getTag(R.id.tag_editionStub);
                // Acts as a toggle: an edition that is downloading is cancelled, and one not yet
                // downloaded starts downloading. A downloaded edition is left alone. The row then
                // redraws.
                if (ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid)) {
                    ReaderManager.cancelEditionDownload(stub.mEditionGuid, stub.mPubGuid);
                } else if (!ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                    mApplication.downloadEdition(MixedMainActivity.this, stub, null, true, false);
                }
                adapter.notifyItemChanged((Integer) view.getTag(R.id.tag_recyclerPosition));
            }
        };
        mSectionList.setAdapter(adapter);
        ReaderManager.downloadEditions(pubGuid, new EditionsDownloadListener() {
            @Override
            public void editionsDownloaded(ArrayList<EditionStub> editionStubs) {
                // The shared list may by now show another adapter (a section, or another
                // publication's editions); in that case the result is dropped.
                if (mSectionList.getAdapter() == adapter) {
                    adapter.mEditionList = editionStubs;
                    adapter.notifyDataSetChanged();
                    mSectionList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void editionsFailed() {
                Toast.makeText(MixedMainActivity.this, mApplication.getTranslatedString(R.string.error_offline), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Under the menu: the newest edition of each supplement the config names, titled with its publication. */
    protected void loadSupplements() {
        // With no reader config or no supplement list, no strip is built.
        final ArrayList<String> supplements = mApplication.mAppConfigRoot.mReader != null ? mApplication.mAppConfigRoot.mReader.supplements : null;
        if (supplements == null) {
            return;
        }
        final Adapter_EditionSupplements adapter = new Adapter_EditionSupplements();
        adapter.mTypeface = mApplication.mStyleHandler != null ? mApplication.mStyleHandler.mAppTypeface : null;
        adapter.editionStubs = new ArrayList<>();
        adapter.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed is the stub's index in the current list.
                mApplication.openEdition(MixedMainActivity.this, (EditionStub) view.getTag(), adapter.editionStubs.indexOf(view.getTag()));
            }
        };
        mSupplementsList.setAdapter(adapter);
        // Starts one download per supplement. Each completion rebuilds the whole list from every
        // supplement's newest edition, so the order follows the config. For supplements [A, B], if
        // A finishes first the list holds only A's newest (unless B is already cached); when B
        // finishes it holds A then B.
        for (final String pubGuid : supplements) {
            ReaderManager.downloadEditions(pubGuid, new EditionsDownloadListener() {
                @Override
                public void editionsDownloaded(ArrayList<EditionStub> editionStubs) {
                    adapter.editionStubs.clear();
                    for (final String guid : supplements) {
                        final EditionStub newest = ReaderManager.getDefaultEdition(guid);
                        if (newest != null) {
                            adapter.editionStubs.add(newest);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                // A failed supplement download simply leaves that supplement out.
                @Override
                public void editionsFailed() {
                }
            });
        }
    }
}
