/*
 * Binds search results into list rows on top of V3_SearchAdapter. getView inflates a row once,
 * fills the superclass ViewHolder, and sets the colours and typeface of its three text views. On
 * every call it then loads the result's thumbnail and sets the name, page label and summary. The
 * constructor does not set the public application, normalCol and mTypeface fields, so the caller
 * must assign them before rows are created.
 */
package com.sollario.infinitypro.adapter.reader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

public class Adapter_V3SearchPro extends V3_SearchAdapter {

    public Typeface mTypeface;
    public InfinityProApplication application;
    public int normalCol;

    public Adapter_V3SearchPro(ArrayList<PS_SearchResult> results, Context context) {
        super(results, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            V3_SearchAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ps_search_box_lv_item, parent, false);
                holder = new V3_SearchAdapter.ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.thumb);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvPage = (TextView) convertView.findViewById(R.id.tv_pnum);
                holder.summary = (TextView) convertView.findViewById(R.id.tv_summary);

                RelativeLayout itemView = (RelativeLayout) holder.iv.getParent();
                // Styling a new row dereferences application; if it is still null, the catch
                // returns the inflated row without a holder tag.
                application.mStyleHandler.applyBackgroundSelected(itemView, normalCol, false);

                int alteredCol = application.mStyleHandler.getAppBodyColour();

                //Colour our styles
                ColorStateList colourList = application.mStyleHandler.selectorText(normalCol, alteredCol, alteredCol, alteredCol);
                holder.tvName.setTextColor(colourList);
                holder.tvPage.setTextColor(colourList);
                holder.summary.setTextColor(colourList);

                holder.tvName.setTypeface(mTypeface);
                holder.tvPage.setTypeface(mTypeface);
                holder.summary.setTypeface(mTypeface);

                convertView.setTag(holder);
            } else {
                // Reused rows already carry their holder, colours and typeface, so only the data
                // below is rebound.
                holder = (V3_SearchAdapter.ViewHolder) convertView.getTag();
            }

            PS_SearchResult res = results.get(position);

            holder.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The view is tagged with the thumbnail URL it is about to load, so a reused row is
            // marked with the current result's source.
            String thumb = getThumbUrl(res.eid, res.pnum);
            holder.iv.setTag(thumb);
            InfinityProApplication.mImageHandler.loadImage(holder.iv, thumb);
            holder.tvName.setText(res.name);
            setPageTitle(holder.tvPage, res.pnum);
            holder.summary.setMaxLines(4);

            // A null summary clears the text, so a reused row does not keep the previous result's.
            if (res.summary != null) {
                setSummaryText(holder.summary, res.summary);
            } else {
                holder.summary.setText("");
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * No decryption key is returned for any eid.
     */
    @Override
    public String getDecryptionKeyForEid(String eid) {
        return null;
    }

    /**
     * Builds the label from the translated page string, a space and the number; for page 12 it is
     * that string followed by " 12".
     */
    protected void setPageTitle(TextView pageTitle, int pageNumber)
    {
        try {
            pageTitle.setText(application.getTranslatedString(R.string.page) + " " + pageNumber);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


}
