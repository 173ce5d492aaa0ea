/*
 * Searches the text of one edition and lists the pages that match. A search builds a request from
 * the search URL resource, the edition guid and the trimmed query, then downloads and parses it on
 * a background thread. The parsed list is posted back to the main thread and bound to a new
 * adapter. A search starts from a non-empty starting query, the keyboard's search action or the
 * search button. mResults and the adapter are always replaced together, because a tapped row's
 * position is used as an index into mResults.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_ReaderSearch;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Reader search of an edition ("eGuid"): a query box and the pages whose text matches, from the
 * search URL setting. A result opens the edition at its page. A non-empty "query" is searched at
 * once; the empty one shows the box alone.
 */
public class Fragment_Mixed_SearchContainerPro extends Fragment {

    /**
     * Read from the "eGuid" argument. While it is null or empty, search does nothing. openResult
     * also uses it to borrow a publication guid.
     */
    public String mEditionGuid;
    /**
     * Row positions in the list index into this, so it must stay the list the current adapter was
     * built from.
     */
    public ArrayList<PS_SearchResult> mResults = new ArrayList<>();
    public Adapter_Mixed_ReaderSearch mAdapter;

    protected MustacheApplication mApplication;
    protected EditText mQueryBox;
    protected TextView mStatus;
    protected ListView mResultsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reader_search, container, false);
        mApplication = MustacheApplication.getInstance();
        // Without arguments an empty Bundle stands in, so both reads below give null instead of
        // throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mEditionGuid = args.getString("eGuid");
        String query = args.getString("query");

        mQueryBox = (EditText) view.findViewById(R.id.reader_search_query);
        mStatus = (TextView) view.findViewById(R.id.reader_search_status);
        mResultsList = (ListView) view.findViewById(R.id.reader_search_results);
        // A null query leaves the box empty.
        mQueryBox.setText(query);
        mQueryBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.reader_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mQueryBox.getText().toString());
            }
        });
        mResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Valid only while mResults is the adapter's list; showResults keeps that pairing.
                openResult(mResults.get(position));
            }
        });
        // An empty or missing query shows the box alone and sends no request.
        if (!TextUtils.isEmpty(query)) {
            search(query);
        }
        return view;
    }

    /** Asks the search URL for the query's hits in the edition, then lists them. */
    public void search(final String query) {
        // Callers pass text that is never null, because trim would throw on null. A query of
        // spaces only, such as "   ", returns here before the status changes.
        if (TextUtils.isEmpty(query.trim()) || TextUtils.isEmpty(mEditionGuid)) {
            return;
        }
        // This status stays until showResults replaces it or hides it.
        showStatus(getString(R.string.reader_search_searching));
        // The builder encodes both parameters, and the query is trimmed again, so " cat " is sent
        // as q=cat.
        final String url = Uri.parse(getString(R.string.urls_readerSearch)).buildUpon()
                .appendQueryParameter("eid", mEditionGuid)
                .appendQueryParameter("q", query.trim()).build().toString();
        // The download blocks, so it runs on its own thread and keeps the UI thread free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PS_SearchResult> results = null;
                try {
                    // Any failure while downloading, encoding or parsing is caught, and results
                    // stays null. A null download string throws at getBytes and ends the same way.
                    results = PS_SearchResult.parse(new ByteArrayInputStream(SectionsHandler.downloadString(url).getBytes("UTF-8")));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                final ArrayList<PS_SearchResult> found = results;
                // The result is handed to the main looper so that showResults touches views only
                // on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showResults(found);
                    }
                });
            }
        }).start();
    }

    protected void showResults(ArrayList<PS_SearchResult> results) {
        // The reply can arrive after the fragment has been detached. Without this guard, getString
        // and getActivity would run on a detached fragment.
        if (!isAdded()) {
            return;
        }
        // Null means the request failed. An empty list is a separate case and means there are no
        // hits.
        if (results == null) {
            showStatus(getString(R.string.reader_search_failed));
            return;
        }
        mResults = results;
        mAdapter = new Adapter_Mixed_ReaderSearch(mResults, getActivity());
        mAdapter.application = mApplication;
        mAdapter.normalCol = mApplication.mStyleHandler.getTintColour();
        mAdapter.mTypeface = mApplication.mStyleHandler.mAppTypeface;
        mResultsList.setAdapter(mAdapter);
        // When there are hits the status is null, which hides the status line. No hits shows the
        // no-results text.
        showStatus(results.isEmpty() ? getString(R.string.reader_search_noResults) : null);
    }

    protected void showStatus(String text) {
        mStatus.setText(text);
        // Visibility follows the text: null or empty hides the line.
        mStatus.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Opens the result's edition at its page. */
    public void openResult(PS_SearchResult result) {
        // A result whose edition the reader does not know gets a new stub carrying only the guids.
        EditionStub edition = ReaderManager.findEdition(result.eid);
        if (edition == null) {
            EditionStub searched = ReaderManager.findEdition(mEditionGuid);
            edition = new EditionStub();
            edition.mEditionGuid = result.eid;
            // The publication guid comes from the searched edition. It stays null if that edition
            // is unknown as well.
            edition.mPubGuid = searched != null ? searched.mPubGuid : null;
        }
        // The result's page number is the page the edition opens at.
        mApplication.loadEdition(getActivity(), edition, null, result.pnum, true);
    }
}
