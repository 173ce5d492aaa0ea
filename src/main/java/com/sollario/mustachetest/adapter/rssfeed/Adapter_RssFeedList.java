/*
 * Shows a list of RSS feed items as cards, each with a formatted publish time and a title.
 * onCreateViewHolder inflates a card and builds an RSSFeedListItemVH with the adapter's click
 * listener. onBindViewHolder passes the item at that position to the holder's
 * onBindDataToViewHolder, and onViewRecycled clears the holder again through onRecycleView.
 * Callers fill mRssFeedItems and mClickListener directly. The holder also reads the two text
 * colours that the constructor takes from the style handler. Failures at each step are caught and
 * printed, so a bad item leaves its card unfilled instead of stopping the list.
 */
package com.sollario.mustachetest.adapter.rssfeed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.RssFeedItem;
import com.sollario.mustachetest.widget.FontTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Adapter_RssFeedList extends Adapter_Basic {

    //Data
    public ArrayList<RssFeedItem> mRssFeedItems;
    /**
     * Each holder receives this at creation, so assigning it after holders exist does not reach
     * those holders. The click handler can recover the item and its position from the tags set in
     * onBindDataToViewHolder.
     */
    public View.OnClickListener mClickListener;

    //Styling Elements
    public int mTextColour = Color.BLACK;     	        //Normal text colour for elements
    /**
     * Stays 0 unless the style handler supplies the app body colour below. It colours the three
     * non-normal arguments of the text selector.
     */
    public int mInvertedTextColour;     	                //Opposite text colour for elements

    //---Constructors--------------------------------------------------------------------------------

    public Adapter_RssFeedList(InfinityProApplication _application){
        super(_application);

        //Set Style
        try {
            // If either call throws, the error is only printed, and any colour not yet read keeps
            // its default: black for mTextColour and 0 for mInvertedTextColour.
            mTextColour = application.mStyleHandler.getAppFontColour();
            mInvertedTextColour = application.mStyleHandler.getAppBodyColour();
        }catch(Exception e){
            //could put reporting here
            e.printStackTrace();
        }
    }

    //---Adapter--------------------------------------------------------------------------------

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return (mRssFeedItems!=null && mRssFeedItems.size()>0)?mRssFeedItems.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Setup the Viewholder
        RecyclerView.ViewHolder cardHolder = null;

        try {

            // create a new view
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_rssfeed_listitem, parent, false);

            // create the view holder for it
            cardHolder = new RSSFeedListItemVH(itemView,mClickListener);


        }catch(Exception e){
            //could put reporting here
            e.printStackTrace();
        }

        // Null when inflation or holder creation fails.
        return cardHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            //Get the RssFeedItem
            RssFeedItem rssFeedItem = mRssFeedItems.get(position);

            // The item is fetched before the type check, so an out-of-range position or a null
            // list throws here and is only printed, and the holder keeps whatever it showed
            // before.
            if(holder instanceof RSSFeedListItemVH){
                RSSFeedListItemVH vHolder = (RSSFeedListItemVH)holder;
                vHolder.onBindDataToViewHolder(rssFeedItem,position);
            }

        }catch(Exception e){
            //could put reporting here
            e.printStackTrace();
        }

    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder){
        // The base class handles the holder first, then this holder clears its own views and tags.
        super.onViewRecycled(holder);

        try{

            if(holder instanceof RSSFeedListItemVH){
                RSSFeedListItemVH vHolder = (RSSFeedListItemVH)holder;
                vHolder.onRecycleView();
            }

        }catch(Exception e){
            //could put reporting here
            e.printStackTrace();
        }
    }

    //---Viewholder-------------------------------------------------------------------------------------

    public class RSSFeedListItemVH extends RecyclerView.ViewHolder {

        /**
         * Read once from string resources when the holder is built, then reused on every bind.
         */
        protected String inputDatePattern;
        protected String outputDatePattern;

        public FontTextView mTimeTV;
        public FontTextView mTitleTV;

        protected View.OnClickListener mClickListener;

        public RSSFeedListItemVH(View itemView, View.OnClickListener listener) {
            super(itemView);

            try{

                //Views
                mTimeTV = (FontTextView)itemView.findViewById(R.id.card_time);
                mTitleTV = (FontTextView)itemView.findViewById(R.id.card_title);

                //Add listener to entire ViewHolder
                mClickListener = listener;
                // With a null listener the card gets no click handler at all.
                if(mClickListener!=null)  itemView.setOnClickListener(mClickListener);

                //Styling
                application.mStyleHandler.applyBackgroundSelected(itemView, false);
                // The normal colour is the first argument and the inverted colour fills the other
                // three. Both text views share the resulting list.
                ColorStateList textColor = application.mStyleHandler.selectorText(
                        mTextColour,
                        mInvertedTextColour,
                        mInvertedTextColour,
                        mInvertedTextColour
                );

                if(mTimeTV!=null)mTimeTV.setTextColor(textColor);
                if(mTitleTV!=null)mTitleTV.setTextColor(textColor);

                //RSS
                inputDatePattern = itemView.getContext().getResources().getString(R.string.rssfeed_dateformat_intput);
                // The output pattern is applied with the device's default locale in
                // onBindDataToViewHolder.
                outputDatePattern = itemView.getContext().getResources().getString(R.string.rssfeed_dateformat_output);

                }catch(Exception e){
                    //could put reporting here
                    e.printStackTrace();
                }
        }

        public void onBindDataToViewHolder(RssFeedItem rssFeedItem, int position){

            try {

                //Time
                if(mTimeTV!=null){

                    // A null rssFeedItem throws here, and the exception is caught at the end of
                    // this method.
                    String pubDate = rssFeedItem.pubDate;
                    String dateLabel = "";

                    if(!TextUtils.isEmpty(pubDate)){

                        // Feed dates use English day and month names, whatever the device's
                        // locale; the label is written in the device's. A pubDate that does not
                        // match inputDatePattern leaves the label empty.
                        SimpleDateFormat formatInput = new SimpleDateFormat(inputDatePattern, Locale.ENGLISH);
                        SimpleDateFormat formatOutput = new SimpleDateFormat(outputDatePattern);

                        //set inputted
                        try {
                            Date parsedDate = formatInput.parse(pubDate);
                            dateLabel = formatOutput.format(parsedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The view is hidden with GONE whenever no label came out, so a holder reused
                    // from an earlier item never shows that item's time.
                    if(!TextUtils.isEmpty(dateLabel)) {
                        mTimeTV.setText(dateLabel);
                        mTimeTV.setVisibility(View.VISIBLE);
                    }else
                        mTimeTV.setVisibility(View.GONE);


                }


                //Title
                String title = rssFeedItem.title;
                // A null or empty title hides the title view the same way.
                if(mTitleTV!=null){
                    if(!TextUtils.isEmpty(title)) {
                        mTitleTV.setVisibility(View.VISIBLE);
                        mTitleTV.setText(title);
                    }else
                        mTitleTV.setVisibility(View.GONE);
                }

                //Set the Tags
                itemView.setTag(R.id.tag_recyclerView,rssFeedItem);
                // This stores the position at bind time. It is not updated if rows shift without a
                // rebind.
                itemView.setTag(R.id.tag_recyclerPosition,position);

            }catch(Exception e){
                //could put reporting here
                e.printStackTrace();
            }
        }

        /**
         * Text is cleared only when present, avoiding needless setText calls on views that are
         * already empty.
         */
        public void onRecycleView(){
            try{

                //Clear the label
                if(mTimeTV!=null && !TextUtils.isEmpty(mTimeTV.getText()))          mTimeTV.setText("");
                if(mTitleTV!=null && !TextUtils.isEmpty(mTitleTV.getText()))        mTitleTV.setText("");

                // Nulling both tags drops this view's reference to the old item while the holder
                // waits in the pool.
                itemView.setTag(R.id.tag_recyclerView,null);
                itemView.setTag(R.id.tag_recyclerPosition,null);

            }catch(Exception e){
                //could put reporting here
                e.printStackTrace();
            }
        }
    }
}
