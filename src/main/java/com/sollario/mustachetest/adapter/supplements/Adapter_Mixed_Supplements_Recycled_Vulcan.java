/*
 * Shows the same supplement rows as its parent but uses its own holder type and passes
 * mForegroundColour rather than mTitleColour as the nested editions adapter's tint.
 * onCreateViewHolder builds only SupplementHolder_Vulcan and onBindViewHolder binds only that
 * type, so every row takes this class's path. Both the cover cancel and the cover load use
 * MustacheApplication.mImageHandler. The owner still fills mSupplements, the colours and the
 * listeners beforehand, as the parent needs.
 */
package com.sollario.mustachetest.adapter.supplements;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.util.HashMap;
import java.util.Map;

public class Adapter_Mixed_Supplements_Recycled_Vulcan extends Adapter_Mixed_Supplements_Recycled {

    public Adapter_Mixed_Supplements_Recycled_Vulcan(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SupplementHolder_Vulcan holder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_supplement_content, parent, false);
            holder = new SupplementHolder_Vulcan(view);

            holder.mLeaderTitle.setTextColor(mTitleColour);
            if(mTypeface != null) {
                holder.mLeaderTitle.setTypeface(mTypeface);
            }

            // The leader listener is read once here, so a later change to mLeaderTileClickListener
            // reaches only holders created afterwards.
            holder.mLeaderImage.setOnClickListener(mLeaderTileClickListener);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            // A failure while inflating or finding views yields null in place of a holder.
            holder = null;
        }

        return (holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Only this class's holder is bound; a holder of the parent's type would be left
            // unbound.
            if(holder instanceof SupplementHolder_Vulcan) {
                SupplementHolder_Vulcan supplementHolder = (SupplementHolder_Vulcan)holder;

                AppConfig_Publication supplement = mSupplements.get(position);

                //Set Leader Tile
                supplementHolder.mLeaderTitle.setText(supplement.mPublicationName);

                // Stops a cover load started for the holder's previous publication.
                MustacheApplication.mImageHandler.cancelLoading(supplementHolder.mLeaderImage);
                // With no default edition yet, the cover is asked for by publication alone, and
                // the rest of the bind still runs.
                EditionStub stub = ReaderManager.getDefaultEdition(supplement.mPublicationGuid);

                // Load new image.
                Map<String, String> imgDetails = new HashMap<String, String>();
                imgDetails.put("pbid", supplement.mPublicationGuid);
                imgDetails.put("h", ReaderManager.mEditionCoverSize);
                // The URL is marked encrypted only when a default edition exists and is encrypted;
                // with no edition, the plain URL for the publication guid and cover size is used.
                String imageLink = EncryptionUtils.getImageURL(stub != null && stub.mIsEncrypted, imgDetails);

                supplementHolder.mLeaderImage.setTag(imageLink);
                // The plain tag holds the cover URL and the tag_editionStub key holds the
                // publication config.
                supplementHolder.mLeaderImage.setTag(R.id.tag_editionStub, supplement);
                // The decryption key is built from the default edition's guids, or is null when no
                // default edition exists.
                MustacheApplication.mImageHandler.loadImage(
                        supplementHolder.mLeaderImage,
                        imageLink,
                        false,
                        stub != null ? EncryptionUtils.getDecryptionKey(stub.mEditionGuid, stub.mPubGuid) : null);

                RecyclerView.LayoutManager recyclerManager = supplementHolder.mRecyclerView.getLayoutManager();
                // The layout manager and nested adapter are made once per nested list and kept
                // across rebinds.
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
                    // The tint comes from mForegroundColour, which is black unless the owner
                    // changes it, while titles keep mTitleColour.
                    archiveAdapter.tintColour = mForegroundColour;
                    archiveAdapter.mTitleColour = mTitleColour;
                    archiveAdapter.mRecyclerView = supplementHolder.mRecyclerView;
                    archiveAdapter.mButtonClickListener = mTileClickListener;
                    archiveAdapter.mSavedClickListener = mButtonClickListener;
                    // The edition list is looked up by publication guid on every bind, so a reused
                    // holder shows the editions of its new publication after notifyDataSetChanged.
                    archiveAdapter.mEditionList = ReaderManager.mEditionStubs.get(supplement.mPublicationGuid);
                    archiveAdapter.notifyDataSetChanged();
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the same three views as the parent's holder, found in the card_supplement_content
     * layout inflated above.
     */
    public class SupplementHolder_Vulcan extends RecyclerView.ViewHolder {
        public RecyclerView mRecyclerView;
        public ImageView mLeaderImage;
        public TextView mLeaderTitle;

        public SupplementHolder_Vulcan(View itemView) {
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
