/*
 * Declares the callback interfaces that components implement to hear about feed downloads, network
 * and alarm events, navigation, toolbar changes, list drag and swipe, image loading, login and
 * subscription results. Only the interfaces are defined here; nothing in this class implements or
 * calls them. Most feed listeners extend Listener_FeedDownloads, so an implementer handles that
 * feed's typed downloadComplete and also the shared downloadFailed.
 */
package com.sollario.infinitypro.component;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.object.AppConfig;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.infinitypro.object.Puzzles;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.WeatherForecast;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.object.omniture.OmnitureProConfig;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.ArrayList;

/**
 * Holds no state and no behaviour; it only groups the nested interfaces under one name.
 */
public class Listeners {

    /**
     * online carries whether the connection is Wi-Fi, while offline carries nothing.
     */
    public interface Listener_NetworkChanged{
        void online(boolean onWifi);
        void offline();
    }
    /**
     * Completion passes the parsed edition sections and the caller's immediateCheck flag; failure
     * comes through the inherited downloadFailed.
     */
    public interface Listener_EditionSections extends Listener_FeedDownloads{
        void downloadComplete(ArrayList<EditionSection> sectionsList, boolean immediateCheck);
    }

    /**
     * Shared failure callback for the feed listeners that extend it; it passes no cause, so an
     * implementer cannot tell one failure reason from another.
     */
    public interface Listener_FeedDownloads{
        void downloadFailed();
    }

    public interface Listener_Config extends Listener_FeedDownloads {
        void downloadComplete(AppConfig appConfig);
    }

    /**
     * Besides completion and failure, an implementer must handle updateAvailable and noUpdate, so
     * one object can take both the download result and the update check result.
     */
    public interface Listener_Sections extends Listener_FeedDownloads {
        void downloadComplete(ArrayList<Section> sections, boolean immediateCheck);
        void updateAvailable();
        void noUpdate();
    }

    /**
     * No data is delivered; the callbacks only say whether a refresh is needed, and failure
     * arrives through downloadFailed.
     */
    public interface Listener_LastUpdated extends Listener_FeedDownloads {
        void updateRequired();
        void noUpdate();
    }

    public interface Listener_Weather extends Listener_FeedDownloads{
        void downloadComplete(ArrayList<WeatherForecast> forecasts);
    }

    public interface Listener_Puzzles extends Listener_FeedDownloads{
        void downloadComplete(Puzzles puzzles);
    }

    public interface Listener_AlarmTriggered{
        void alarmTriggered();
    }

    public interface Listener_GoogleAnalytics extends Listener_FeedDownloads{
        void downloadComplete(GAnalyticsProConfig gAnalytics);
    }

    public interface Listener_Omniture extends Listener_FeedDownloads{
        void downloadComplete(OmnitureProConfig omniture);
    }

    public interface Listener_SectionSelected {
        void selectedSection(Section section);
    }

    public interface Listener_SectionNavigationListener {
        void sectionNavigated(String sectionName, boolean offline);
    }

    public interface Listener_ToolBarInterface{
        void updateTitle(String newTitle);
        void updateTitleVisibility(boolean showTitle);
        void setOnClickListener(View.OnClickListener listener);
    }
    public interface Listener_ContentFragmentReady{
        void ready();
    }
    /**
     * Takes a source and a target position for a move and a single position for a dismissal;
     * onItemMove reports its outcome as a boolean.
     */
    public interface ItemTouchHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
        void onItemDismiss(int position);
    }
    /**
     * Paired callbacks for when a row is picked up and when it is released.
     */
    public interface ItemTouchHelperViewHolder {
        void onItemSelected();
        void onItemClear();
    }
    public interface OnStartDragListener {


        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
    public interface Listener_NewContent{
        void newContentShowHide(boolean showContent);
    }
    public interface Listener_CustomSupplementsFeed{
        void handled();
    }
    public interface Listener_ConfigChanges {
        void configChanged();
    }

    public interface Listener_ImageLoader {
        void complete(String filename);
        void failed(String filename);
    }

    public interface Listener_DisplayProgress{
        void onVisibilityChanged(boolean visible);
    }
    /**
     * Receives the page number of the destroyed fragment, so a listener can drop state kept for
     * that page.
     */
    public interface Listener_FragmentDestroyed{
        public void fragmentDestroyed(int pageNumber);
    }
    /**
     * Failure passes an error message and the raw response, while success passes only the
     * response.
     */
    public interface Listener_Subscription{
        public void subscriptionSuccess(String response);
        public void subscriptionFailure(String errorMessage, String response);
    }
    /**
     * Failure hands over the DownloaderException itself plus the raw response, where
     * Listener_Subscription gives a message string instead.
     */
    public interface Listener_Login{
        public void loginSuccess(String response);
        public void loginFailure(DownloaderException e, String response);
    }

    public interface Listener_EditionChanged {
        public void editionChanged(EditionStub edition);
    }

    /**
     * sectionChanged carries one section, while sectionsChanged carries nothing.
     */
    public interface Listener_SectionsChanged {
        public void sectionChanged(Section section);
        public void sectionsChanged();
    }

    public interface Listener_SelectPublication {
        public void openPublicationSelector();
    }

    public interface Listener_SavedClickListener{
        public void clicked(int pageIndex);
    }

    public interface Listener_CloseSectionActivity{
        public void killSectionActivity();
    }

    public interface Listener_TrackingSystem{
        public void ready();
    }

    public interface Listener_SectionContentChanged {
        public void sectionsChanged(ArrayList<Section> sections);
    }
    public interface Listener_EditionDownloadPrompt {
        public void downloadEditionPrompt();
    }

    /**
     * Gets either one parsed Section or a failed call with no details.
     */
    public interface Listener_SectionParser {
        void sectionParsed(Section section);
        void failed();
    }
}
