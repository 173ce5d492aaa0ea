package com.sollario.readersdkv3.activities.sections.reader.search;

import android.content.Context;
import android.text.Html;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the reader search results list: one row per hit (page thumbnail, article name, page
 * number, summary). Subclasses inflate and bind the rows.
 */
public abstract class V3_SearchAdapter extends BaseAdapter {

    protected Context context;
    protected ArrayList<PS_SearchResult> results;

    public V3_SearchAdapter(ArrayList<PS_SearchResult> results, Context context) {
        this.results = results != null ? results : new ArrayList<PS_SearchResult>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public PS_SearchResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Image URL of a result's page (pnum is one-based); editions with a key use the encrypted server. */
    protected String getThumbUrl(String eid, int pnum) {
        Map<String, String> imgDetails = new HashMap<>();
        imgDetails.put(EncryptionUtils.ImageURL.IMAGE_URL_EID, eid);
        imgDetails.put(EncryptionUtils.ImageURL.IMAGE_URL_PNUM, String.valueOf(pnum));
        return EncryptionUtils.getImageURL(getDecryptionKeyForEid(eid) != null, imgDetails);
    }

    /** The summary comes as HTML with the matched words in bold. */
    protected void setSummaryText(TextView summary, String text) {
        summary.setText(Html.fromHtml(text));
    }

    /** Hex key of an encrypted edition's images, or null. */
    public abstract String getDecryptionKeyForEid(String eid);

    public static class ViewHolder {
        public ImageView iv;
        public TextView tvName;
        public TextView tvPage;
        public TextView summary;
    }
}
