/*
 * Shows edition supplements as cards inflated from card_supplement, titled with the publication
 * name rather than the edition. onCreateViewHolder applies mTypeface to the title and sets the
 * base adapter's application field. The cover URL comes from EncryptionUtils using the edition
 * guid and the drawer image height in pixels.
 */
package com.sollario.infinitypro.adapter.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.util.HashMap;
import java.util.Map;

public class Adapter_EditionSupplements extends ArchiveAdapter {

	public Typeface mTypeface;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		EditionViewHolder viewHolder = null;
		try {

            // Sets the base adapter's application field on every holder creation, before any
            // binding can use it.
            application = InfinityProApplication.getInstance();

			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_supplement, parent, false);
			viewHolder = getViewHolder(view);
			viewHolder.imageView = (VolleyImageView) view.findViewById(R.id.grid_item_icon);
			viewHolder.textView = (TextView) view.findViewById(R.id.grid_item_tv);
			viewHolder.textView.setTypeface(mTypeface);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the card returns a null holder.
			viewHolder = null;
		}
		return viewHolder;
	}

	@Override
	protected String getEditionCoverUrl(Context context, EditionStub stub) {
		String url = null;
		try{
			Map<String, String> imgDetails = new HashMap<String,String>();
			imgDetails.put("eid", stub.mEditionGuid);
			// "h" is the pixel height of the navDrawer_editionImage dimension.
			imgDetails.put("h", Integer.toString(context.getResources().getDimensionPixelSize(R.dimen.navDrawer_editionImage)));
			url = EncryptionUtils.getImageURL(stub.mIsEncrypted,imgDetails);
		}catch(Exception ex) {
			ex.printStackTrace();
			// If building the URL throws, the base adapter's cover URL is used instead.
			url = super.getEditionCoverUrl(context, stub);
		}
		return url;
	}

	@Override
	protected String getCardTitle(EditionStub savedItem) {
		return savedItem.mPubName;
	}
}
