/*
 * Lists supplement publications as rows of a recycler, showing only those that already have a
 * default edition in ReaderManager. onViewCreated builds the adapter with three click listeners
 * (leader, edition tile and button), sets the layout manager, shows the zone picker if asked, and
 * then calls loadSupplements. loadSupplements starts one editions download per supplement. Each
 * completion rebuilds the shown list from the whole supplement list, so the order in which
 * downloads finish does not matter. onDestroyView clears mAdapter, which late callbacks check
 * before touching the view.
 */
package com.sollario.mustachetest.fragment.supplements;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements_Recycled;
import com.sollario.mustachetest.component.Listeners.Listener_Zones;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

/**
 * The supplements of the selected zone (else the reader's supplements, else its publications):
 * per supplement the leader cover and title, and a strip of its editions. The leader opens the
 * newest edition, a cover opens that edition, the button downloads it (or reads it once
 * downloaded). With the "showZones" argument a button picks another zone.
 */
public class Fragment_SupplementsContainer_Phone extends Fragment_Basic {

    /**
     * Set in onViewCreated; the listeners and helpers below read it.
     */
    public MustacheApplication mApplication;
    /**
     * Null once the view is destroyed. Download callbacks and onResume check it.
     */
    public Adapter_Mixed_Supplements_Recycled mAdapter;
    protected RecyclerView mRecyclerView;
    protected TextView mEmptyText;

    @Override
    protected int getLayout() {
        return R.layout.editions_supplements;
    }

    /**
     * Hook for subclasses to supply another adapter.
     */
    protected Adapter_Mixed_Supplements_Recycled createAdapter() {
        return new Adapter_Mixed_Supplements_Recycled(mApplication);
    }

    /**
     * Hook for subclasses to supply another layout manager, such as a grid.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mApplication = MustacheApplication.getInstance();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.editions_supplementsList);
        mEmptyText = (TextView) view.findViewById(R.id.editions_supplementsEmpty);

        mAdapter = createAdapter();
        mAdapter.mLeaderTileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leader's tag holds the publication config, not an edition stub. Any other
                // type is ignored.
                Object publication = v.getTag(R.id.tag_editionStub);
                if (publication instanceof AppConfig_Publication) {
                    mApplication.loadPublication(getActivity(), ((AppConfig_Publication) publication).mPublicationGuid);
                }
            }
        };
        mAdapter.mTileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEdition(v);
            }
        };
        mAdapter.mButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditionStub stub = (EditionStub) v.getTag(R.id.tag_editionStub);
                if (stub == null) {
                    return;
                }
                // A downloaded edition opens. One that is not yet downloading starts a download.
                // One already downloading is left alone.
                if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                    openEdition(v);
                } else if (!ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid)) {
                    mApplication.downloadEdition(getActivity(), stub, null, true, false);
                    // Redraws the rows so that the started download shows.
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        mRecyclerView.setLayoutManager(createLayoutManager());
        mRecyclerView.setAdapter(mAdapter);

        Bundle args = getArguments();
        // Only with "showZones" set to true is the zone button set up. Without it the button keeps
        // the layout's visibility.
        if (args != null && args.getBoolean("showZones", false)) {
            Button zoneButton = (Button) view.findViewById(R.id.editions_supplementsZoneButton);
            zoneButton.setText(mApplication.getTranslatedString(R.string.editions_selectZone));
            zoneButton.setVisibility(View.VISIBLE);
            zoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApplication.showZonesSelector(getActivity(), new Listener_Zones() {
                        @Override
                        public void zoneSelected(AppConfig_Zone zone) {
                            // A newly chosen zone rebuilds the list from that zone's supplements.
                            loadSupplements();
                        }
                    });
                }
            });
        }
        loadSupplements();
    }

    /** The supplements shown: the selected zone's, else the reader's list, else its publications. */
    protected ArrayList<AppConfig_Publication> getSupplements() {
        AppConfig_Zone zone = mApplication.mZoneHelper != null ? mApplication.mZoneHelper.getSelectedZone() : null;
        // A zone's list is used only when it is non-empty. A zone with an empty list falls through
        // to the reader config.
        if (zone != null && zone.mSupplements != null && !zone.mSupplements.isEmpty()) {
            return zone.mSupplements;
        }
        ArrayList<AppConfig_Publication> supplements = new ArrayList<>();
        if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mReader != null) {
            if (mApplication.mAppConfigRoot.mReader.supplements != null) {
                // Guids that findPublication cannot resolve are dropped.
                for (String pubGuid : mApplication.mAppConfigRoot.mReader.supplements) {
                    AppConfig_Publication publication = mApplication.findPublication(pubGuid);
                    if (publication != null) {
                        supplements.add(publication);
                    }
                }
            }
            // The reader's publications stand in only when no configured supplement resolved.
            if (supplements.isEmpty() && mApplication.mAppConfigRoot.mReader.mPublications != null) {
                supplements.addAll(mApplication.mAppConfigRoot.mReader.mPublications);
            }
        }
        // Never null, but may be empty.
        return supplements;
    }

    /** Shows the supplements and loads each one's editions; a row appears once they are known. */
    protected void loadSupplements() {
        final ArrayList<AppConfig_Publication> supplements = getSupplements();
        // At first the empty note shows only when no supplement is configured at all. After each
        // download it follows whether any supplement has editions.
        mAdapter.mSupplements = withEditions(supplements);
        mAdapter.notifyDataSetChanged();
        showEmpty(supplements.isEmpty());
        for (final AppConfig_Publication supplement : supplements) {
            // Each download's editionStubs are not used directly. The callback re-checks every
            // supplement through withEditions.
            ReaderManager.downloadEditions(supplement.mPublicationGuid, new Listeners.EditionsDownloadListener() {
                @Override
                public void editionsDownloaded(ArrayList<EditionStub> editionStubs) {
                    // The view was destroyed while the download ran, so the result is dropped.
                    if (mAdapter == null) {
                        return;
                    }
                    ArrayList<AppConfig_Publication> shown = withEditions(supplements);
                    mAdapter.mSupplements = shown;
                    mAdapter.notifyDataSetChanged();
                    showEmpty(shown.isEmpty());
                }

                @Override
                public void editionsFailed() {
                }
            });
        }
    }

    /** The supplements whose editions are known, in the order of the list. */
    private static ArrayList<AppConfig_Publication> withEditions(ArrayList<AppConfig_Publication> supplements) {
        ArrayList<AppConfig_Publication> shown = new ArrayList<>();
        for (AppConfig_Publication supplement : supplements) {
            // A supplement counts as having editions once ReaderManager returns a default edition
            // for it.
            if (ReaderManager.getDefaultEdition(supplement.mPublicationGuid) != null) {
                shown.add(supplement);
            }
        }
        return shown;
    }

    protected void showEmpty(boolean empty) {
        // The text is set on every call.
        mEmptyText.setText(mApplication.getTranslatedString(R.string.editions_noSupplements));
        mEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Opens the tapped edition after the payment check. */
    protected void openEdition(View v) {
        EditionStub stub = (EditionStub) v.getTag(R.id.tag_editionStub);
        // Tiles without a position tag open at 0.
        Integer position = (Integer) v.getTag(R.id.tag_recyclerPosition);
        if (stub == null) {
            return;
        }
        mApplication.openEdition(getActivity(), stub, position != null ? position : 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Redraws every row when the fragment returns, so the rows show the reader state as it
            // is now.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so download callbacks that arrive later see null and stop.
        mAdapter = null;
        super.onDestroyView();
    }
}
