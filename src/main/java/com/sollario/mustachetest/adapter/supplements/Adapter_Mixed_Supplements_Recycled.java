/*
 * Lists supplement publications, with each row showing a leader cover and title above a horizontal
 * list of that publication's editions. The owner fills mSupplements, the colours, the typeface and
 * three click listeners before rows are created and bound. Each bind cancels the cover's pending
 * load, builds a cover URL from the publication guid, and loads it with a decryption key when
 * ReaderManager has a default edition. It then sets up or reuses a nested
 * Adapter_Mixed_Supplements_Editions and refreshes its colours, listeners and edition list from
 * ReaderManager.mEditionStubs.
 */
package com.sollario.mustachetest.adapter.supplements;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Adapter_Mixed_Supplements_Recycled extends Adapter_Basic {
    /**
     * mTileClickListener becomes the nested adapter's mButtonClickListener and
     * mButtonClickListener becomes its mSavedClickListener; mLeaderTileClickListener goes on each
     * leader image.
     */
    public View.OnClickListener mTileClickListener, mButtonClickListener, mLeaderTileClickListener;
    public ArrayList<AppConfig_Publication> mSupplements;
    /**
     * This class passes only mTitleColour on; the Vulcan subclass uses mForegroundColour as the
     * nested tint.
     */
    public int mForegroundColour = Color.BLACK, mBackgroundColour = Color.WHITE;
    /**
     * Colours the leader title and, in this class, both the tint and the title colour of the
     * nested editions adapter.
     */
    public int mTitleColour = Color.BLACK;

    public Adapter_Mixed_Supplements_Recycled(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SupplementHolder holder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_supplement_content, parent, false);
            holder = new SupplementHolder(view);

            holder.mLeaderTitle.setTextColor(mTitleColour);
            if(mTypeface != null) {
                holder.mLeaderTitle.setTypeface(mTypeface);
            }

            // The listener, colour and typeface are fixed when the holder is created, so changing
            // these fields later affects only holders created afterwards.
            holder.mLeaderImage.setOnClickListener(mLeaderTileClickListener);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            // Any failure while inflating or finding views returns null in place of a holder.
            holder = null;
        }

        return (holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if(holder instanceof SupplementHolder) {
                SupplementHolder supplementHolder = (SupplementHolder)holder;

                AppConfig_Publication supplement = mSupplements.get(position);

                //Set Leader Tile
                supplementHolder.mLeaderTitle.setText(supplement.mPublicationName);

                // Stops a cover load from the holder's previous publication before the new one
                // starts.
                MustacheApplication.mImageHandler.cancelLoading(supplementHolder.mLeaderImage);
                // With no default edition yet, the cover is asked for by publication alone, and
                // the rest of the bind still runs.
                EditionStub stub = ReaderManager.getDefaultEdition(supplement.mPublicationGuid);

                // Load new image.
                Map<String, String> imgDetails = new HashMap<String, String>();
                // The URL is built from the publication guid and ReaderManager.mEditionCoverSize,
                // and it is marked encrypted only when a default edition exists and is encrypted.
                imgDetails.put("pbid", supplement.mPublicationGuid);
                imgDetails.put("h", ReaderManager.mEditionCoverSize);
                String imageLink = EncryptionUtils.getImageURL(stub != null && stub.mIsEncrypted, imgDetails);

                supplementHolder.mLeaderImage.setTag(imageLink);
                // The tag keyed tag_editionStub holds the publication config, not an EditionStub,
                // while the plain tag holds the cover URL.
                supplementHolder.mLeaderImage.setTag(R.id.tag_editionStub, supplement);

                // A decryption key from the edition and publication guids is passed only when a
                // default edition exists; otherwise the key is null.
                InfinityProApplication.mImageHandler.loadImage(
                        supplementHolder.mLeaderImage,
                        imageLink,
                        false,
                        stub != null ? EncryptionUtils.getDecryptionKey(stub.mEditionGuid, stub.mPubGuid) : null);

                RecyclerView.LayoutManager recyclerManager = supplementHolder.mRecyclerView.getLayoutManager();
                // The layout manager and adapter are created once per nested list and kept when
                // the holder is rebound; only the fields set below change on each bind.
                if(recyclerManager == null) {
                    //Set Edition Layout Manager.
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                    supplementHolder.mRecyclerView.setLayoutManager(layoutManager);
                }

                RecyclerView.Adapter editionAdapter = supplementHolder.mRecyclerView.getAdapter();
                if(editionAdapter == null) {
                    editionAdapter = new Adapter_Mixed_Supplements_Editions(application);
                    supplementHolder.mRecyclerView.setAdapter(editionAdapter);
                }

                if(editionAdapter instanceof Adapter_Mixed_Supplements_Editions) {
                    Adapter_Mixed_Supplements_Editions archiveAdapter = (Adapter_Mixed_Supplements_Editions)editionAdapter;
                    // All nested state is rewritten on each bind because a reused holder may now
                    // show another publication, and notifyDataSetChanged redraws its editions.
                    archiveAdapter.tintColour = mTitleColour;
                    archiveAdapter.mTitleColour = mTitleColour;
                    archiveAdapter.mRecyclerView = supplementHolder.mRecyclerView;
                    archiveAdapter.mButtonClickListener = mTileClickListener;
                    archiveAdapter.mSavedClickListener = mButtonClickListener;
                    archiveAdapter.mEditionList = ReaderManager.mEditionStubs.get(supplement.mPublicationGuid);
                    archiveAdapter.notifyDataSetChanged();
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null mSupplements shows no rows.
        return(mSupplements != null ? mSupplements.size() : 0);
    }

    public class SupplementHolder extends RecyclerView.ViewHolder {
        public RecyclerView mRecyclerView;
        public ImageView mLeaderImage;
        public TextView mLeaderTitle;

        public SupplementHolder(View itemView) {
            super(itemView);

            try {
                //Get elements from view.
                mLeaderImage = (ImageView)itemView.findViewById(R.id.supplement_leaderImage);
                mLeaderTitle = (TextView)itemView.findViewById(R.id.supplement_leaderTitle);
                mRecyclerView = (RecyclerView)itemView.findViewById(R.id.supplement_recyclerView);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
