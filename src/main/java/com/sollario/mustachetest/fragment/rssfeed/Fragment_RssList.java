/*
 * Downloads an RSS feed, lists its items in a pull-to-refresh RecyclerView, and opens an article
 * pager when an item is tapped. onCreateView wires the refresh listener, colours the refresh
 * indicator and gives the RecyclerView a vertical layout. onActivityCreated reads the
 * "fragmentTitle" and "url" arguments, attaches the adapter and starts the first download through
 * onRefreshPulled(true). Each download reports back either to downloadFailed, which stops the
 * indicator, or to onFeedDownloaded, which shares the list between mRssFeedItems and the adapter
 * and then hides the indicator. mRecyclerView must be set by onCreateView before onActivityCreated
 * runs; otherwise setAdapter throws, the exception is caught, and the first download never starts.
 */
package com.sollario.mustachetest.fragment.rssfeed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.rssfeed.Adapter_RssFeedList;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.download.feed.Downloader_RssFeed;
import com.sollario.mustachetest.object.RssFeedItem;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Fragment_RssList extends Fragment_Basic {

    /**
     * Handle to the mustache application
     */
    protected MustacheApplication mApplication = MustacheApplication.getInstance();

    /**
     * Taken from the "fragmentTitle" argument and passed to showViewPager as the pager title. It
     * stays null if the argument is missing.
     */
    protected String sectionTitle;

    /**
     * Taken from the "url" argument and handed to a new downloader on every refresh. It stays null
     * if the argument is missing.
     */
    protected String mFeedUrl;

    /**
     * The SwipeRefresh layout used to wrap the recycler view making it able to be pulled to refresh
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The recycler view display the RSS feed
     */
    protected RecyclerView mRecyclerView;

    /**
     * The recycler view adapter for the RSS feed
     */
    protected Adapter_RssFeedList mAdapter;

    /**
     * Storage for the downloaded RSS feed items
     */
    protected ArrayList<RssFeedItem> mRssFeedItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try{
            this.mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipetorefresh);
            if(this.mSwipeRefreshLayout != null){
                this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        try{
                            // false because the user's pull already shows the SwipeRefreshLayout
                            // indicator, so it is not shown again.
                            onRefreshPulled(false);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                if (this.mApplication.mAppConfigRoot != null) {
                    // Colour the refresh spinner with the header background colour, if one is configured
                    int backgroundColour = -1;
                    if(this.mApplication.mAppConfigRoot.mColourScheme != null && this.mApplication.mAppConfigRoot.mColourScheme.size() > 0) {
                        HashMap<String, AppConfig_ColourScheme> colourSchemeHashMap = this.mApplication.mAppConfigRoot.mColourScheme;
                        Set<String> keys = colourSchemeHashMap.keySet();
                        // Matching ignores case, and a later matching key overwrites an earlier
                        // one. HashMap order is unspecified, so with duplicate case variants the
                        // chosen colour is arbitrary.
                        for (String key : keys) {
                            if (key.equalsIgnoreCase("Header")) {
                                AppConfig_ColourScheme colourScheme = colourSchemeHashMap.get(key);
                                if (colourScheme.mBackgroundColour != -1) {
                                    backgroundColour = colourScheme.mBackgroundColour;
                                }
                            }
                        }
                    }

                    if (backgroundColour != -1) {
                        // Only one colour is passed, so the indicator uses that single colour
                        // throughout.
                        this.mSwipeRefreshLayout.setColorSchemeColors(backgroundColour);
                    }
                }
            }
            this.mRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_recyclerview);
            if (this.mRecyclerView != null) {
                // A vertical LinearLayoutManager gives a single scrolling column of items.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(layoutManager);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            Bundle extras = getArguments();
            if(extras != null){
                if(extras.containsKey("fragmentTitle")){
                    this.sectionTitle = extras.getString("fragmentTitle");
                }
                if(extras.containsKey("url")){
                    this.mFeedUrl = extras.getString("url");
                }
            }

            // Setup the adapter once only
            this.mAdapter = new Adapter_RssFeedList(application);
            // onItemClicked expects the clicked view to carry the item position under
            // tag_recyclerPosition.
            this.mAdapter.mClickListener =new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(view);
                }
            };
            mRecyclerView.setAdapter(this.mAdapter);

            // true because no user pull started this load, so the indicator must be turned on
            // explicitly.
            this.onRefreshPulled(true);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Triggered when an item within the RecyclerView is clicked.
     * @param view The RecyclerView view item clicked
     */
    protected void onItemClicked(View view){
        try{
            if(isAdded() && getActivity() != null && view != null){
                // If the view has no Integer position tag, -1 is passed to the pager unchanged.
                int position = -1;
                Object positionObj = view.getTag(R.id.tag_recyclerPosition);
                if(positionObj instanceof Integer){
                    position = (Integer) positionObj;
                }
                RssFeedItem rssFeedItem = null;
                Object rssFeedItemObj = view.getTag(R.id.tag_recyclerView);
                if(rssFeedItemObj instanceof RssFeedItem){
                    rssFeedItem = (RssFeedItem) rssFeedItemObj;
                }
                // The whole list is handed to the pager rather than the tapped item. A null or
                // empty list shows a short error toast instead.
                if(this.mRssFeedItems != null && mRssFeedItems.size() > 0){
                    // The Fragment_RssArticle class name tells the pager which fragment to create
                    // for each page.
                    this.mApplication.showViewPager(getActivity(), this.sectionTitle, Fragment_RssArticle.class.getName(), this.mRssFeedItems, position);
                }else{
                    Toast.makeText(getActivity(), this.mApplication.getTranslatedString(R.string.error_opening_article),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Triggers a download from the download feed URL
     * @param isArtificial true if the download was triggered without manual user intervention
     */
    protected void onRefreshPulled(boolean isArtificial){
        try{
            // A user-pulled refresh already shows its own indicator, so only an artificial one
            // turns it on here.
            if(isArtificial) {
                showHideSpinner(true);
            }
            // A new downloader is created for each refresh, and it uses the feed URL as it stands
            // at that moment.
            Downloader_RssFeed rssFeedDownloader = new Downloader_RssFeed();
            rssFeedDownloader.mFeedUrl = this.mFeedUrl;
            rssFeedDownloader.download(getActivity(), new Listeners.Listener_Generic<Object>() {
                        @Override
                        public void downloadFailed() {
                            // On failure the indicator is stopped directly and again through
                            // showHideSpinner, which runs on the UI thread. The items already
                            // shown are left untouched.
                            if(mSwipeRefreshLayout != null){
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            showHideSpinner(false);
                        }

                        @Override
                        public void downloadComplete(Object object) {
                            onFeedDownloaded(object);
                        }
                    }
            );
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Called when the feed has been downloaded to handle setting the adapter, updating it and then
     * hiding the spinner
     * @param object the object passed up from the download call back
     */
    @SuppressWarnings("unchecked")
    protected void onFeedDownloaded(Object object){
        try{
            // Set the data into the adapter and update it
            if(object instanceof ArrayList) {
                // The cast is unchecked, so the elements are assumed to be RssFeedItem. Any other
                // object type leaves the old list in place, but the indicator is still hidden
                // below.
                this.mRssFeedItems = (ArrayList<RssFeedItem>) object;
                if (this.mAdapter != null) {
                    // The adapter is given the same list reference as mRssFeedItems, so both
                    // always see the same items.
                    this.mAdapter.mRssFeedItems = this.mRssFeedItems;
                    this.mAdapter.notifyDataSetChanged(); // update the adapter
                }
            }

            showHideSpinner(false);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows or hides the Swipe layout spinner based on the passed in value.
     * @param showSpinner boolean, True=show, False=hide
     */
    protected void showHideSpinner(final boolean showSpinner){
        try{
            if(isAdded() && getActivity() != null){
                // runOnUiThread makes sure setRefreshing runs on the UI thread, whichever thread
                // calls this method.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Checked again inside the task because the fragment can detach before
                            // the task runs.
                            if(isAdded() && getActivity() != null && mSwipeRefreshLayout != null){
                                mSwipeRefreshLayout.setRefreshing(showSpinner);
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        // This layout must provide layout_swipetorefresh and layout_recyclerview for the refresh
        // and list set-up to work.
        return R.layout.fragment_rssfeed_list;
    }
}
