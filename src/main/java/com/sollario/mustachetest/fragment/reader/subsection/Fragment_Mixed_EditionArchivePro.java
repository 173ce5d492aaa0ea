/*
 * Lists a publication's editions in a grid and reacts to taps on them. onViewCreated picks the
 * publication GUID, builds the adapter with two click listeners, and sets up the grid and the
 * optional selector before calling loadEditions. loadEditions shows the ReaderManager's cached
 * stubs at once and replaces them when the server list arrives. mPubGuid is shared by the
 * selector, loadEditions and its callbacks, and results for any other GUID are dropped.
 * onDestroyView releases the adapter, after which late callbacks see a null adapter and do
 * nothing.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.reader.Adapter_EditionArchivePro;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

/**
 * The edition shelf of a publication (argument "PUBLICATIONGUID", else the default publication):
 * covers and titles with a Read button for downloaded editions and a Download button for the
 * rest. A cover, or Read, opens the edition after the payment check; Download queues it. With
 * "showSelector" a spinner switches between the reader's publications.
 */
public class Fragment_Mixed_EditionArchivePro extends Fragment_Basic {

    public MustacheApplication mApplication;
    public Adapter_EditionArchivePro mAdapter;
    public String mPubGuid;
    protected RecyclerView mRecyclerView;
    protected ProgressBar mProgress;
    protected TextView mEmptyText;

    @Override
    protected int getLayout() {
        return R.layout.editions_archive;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mApplication = MustacheApplication.getInstance();
        // Missing arguments act as an empty bundle, so the GUID falls back to the default
        // publication and the selector is not set up.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mPubGuid = args.getString("PUBLICATIONGUID");
        if (TextUtils.isEmpty(mPubGuid) && mApplication.getDefaultInfinityPublication() != null) {
            mPubGuid = mApplication.getDefaultInfinityPublication().mPublicationGuid;
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.editions_archiveList);
        mProgress = (ProgressBar) view.findViewById(R.id.editions_archiveProgress);
        mEmptyText = (TextView) view.findViewById(R.id.editions_archiveEmpty);

        mAdapter = new Adapter_EditionArchivePro();
        mAdapter.mApplication = mApplication;
        // Without a style handler the adapter gets no typeface.
        mAdapter.mTypeface = mApplication.mStyleHandler != null ? mApplication.mStyleHandler.mAppTypeface : null;
        mAdapter.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cover taps carry the stub as the view's plain tag; the position passed is its
                // index in the adapter's current list.
                if (v.getTag() instanceof EditionStub) {
                    mApplication.openEdition(getActivity(), (EditionStub) v.getTag(), mAdapter.editionStubs.indexOf(v.getTag()));
                }
            }
        };
        mAdapter.mButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button taps carry the stub and the row position under separate tag ids; a view
                // missing either is ignored.
                EditionStub stub = (EditionStub) v.getTag(R.id.tag_editionStub);
                Integer position = (Integer) v.getTag(R.id.tag_recyclerPosition);
                if (stub == null || position == null) {
                    return;
                }
                // A downloaded edition opens; one already downloading ignores the tap; any other
                // starts downloading.
                if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                    mApplication.openEdition(getActivity(), stub, position);
                } else if (!ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid)) {
                    mApplication.downloadEdition(getActivity(), stub, null, true, false);
                    // A download that started turns the row into a progress card.
                    mAdapter.notifyItemChanged(position);
                }
            }
        };
        // Two columns on phones, four otherwise.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), mApplication.isPhone ? 2 : 4));
        mRecyclerView.setAdapter(mAdapter);

        if (args.getBoolean("showSelector", false)) {
            setUpSelector((Spinner) view.findViewById(R.id.editions_archiveSelector));
        }
        loadEditions();
    }

    /** Lets the user pick another publication of the reader, when there is more than one. */
    protected void setUpSelector(Spinner spinner) {
        final ArrayList<AppConfig_Publication> publications = (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mReader != null)
                ? mApplication.mAppConfigRoot.mReader.mPublications : null;
        // With fewer than two publications there is nothing to switch to, and the spinner is not
        // made visible here.
        if (publications == null || publications.size() < 2) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < publications.size(); i++) {
            names.add(publications.get(i).mPublicationName);
            // When no publication matches mPubGuid, the first one is shown as selected.
            if (publications.get(i).mPublicationGuid.equals(mPubGuid)) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        spinner.setVisibility(View.VISIBLE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String pubGuid = publications.get(position).mPublicationGuid;
                // The spinner also reports its initial selection; comparing with mPubGuid keeps
                // that report from reloading the list already shown.
                if (!pubGuid.equals(mPubGuid)) {
                    mPubGuid = pubGuid;
                    loadEditions();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Shows the editions known for the publication and asks the server for the current list. */
    protected void loadEditions() {
        // The GUID is captured so that the callbacks can tell whether the user has switched
        // publication since this request.
        final String pubGuid = mPubGuid;
        // Cached stubs show at once. With no cache the adapter list is null, and the progress bar
        // shows until the download answers.
        showEditions(ReaderManager.mEditionStubs.get(pubGuid));
        if (mAdapter.editionStubs == null) {
            mProgress.setVisibility(View.VISIBLE);
        }
        mEmptyText.setVisibility(View.GONE);
        ReaderManager.downloadEditions(pubGuid, new Listeners.EditionsDownloadListener() {
            @Override
            public void editionsDownloaded(ArrayList<EditionStub> editionStubs) {
                // A null adapter means the view was destroyed, and a different mPubGuid means the
                // selector moved on; in either case the result is ignored.
                if (mAdapter != null && pubGuid.equals(mPubGuid)) {
                    mProgress.setVisibility(View.GONE);
                    showEditions(editionStubs);
                    if (editionStubs.isEmpty()) {
                        mEmptyText.setText(mApplication.getTranslatedString(R.string.toast_noEditionsAvailable));
                        mEmptyText.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void editionsFailed() {
                if (mAdapter != null && pubGuid.equals(mPubGuid)) {
                    mProgress.setVisibility(View.GONE);
                    // A failed refresh shows the offline message only when no list is on screen;
                    // cached editions stay visible.
                    if (mAdapter.editionStubs == null) {
                        mEmptyText.setText(mApplication.getTranslatedString(R.string.error_offline));
                        mEmptyText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    protected void showEditions(ArrayList<EditionStub> editionStubs) {
        // The adapter gets its own copy, so later changes to the passed list, such as the cache,
        // do not reach it.
        mAdapter.editionStubs = editionStubs != null ? new ArrayList<>(editionStubs) : null;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Downloads and logins may have changed while another screen was shown.
        if (mAdapter != null) {
            // Redraws every row so buttons reflect the current download state.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before the field is nulled, and that null is what the
        // loadEditions callbacks check to ignore late answers.
        if (mAdapter != null) {
            mAdapter.blankAdapter();
            mAdapter.onAdapterDestroyed();
            mAdapter = null;
        }
        super.onDestroyView();
    }
}
