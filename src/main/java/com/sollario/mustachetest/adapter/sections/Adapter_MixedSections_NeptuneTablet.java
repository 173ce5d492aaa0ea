/*
 * Lays out a tablet front page as repeating rows whose type depends on orientation, screen size,
 * an optional cover page and an optional cube advert. getItemViewType picks a type for each
 * adapter position and honours fixed entries in mViewType first. getLayout maps that type to a
 * Neptune row layout. onCreateViewHolder builds and styles the holders for double-text rows (2)
 * and single cards (12) itself and leaves every other type to the front-page parent.
 * getLastItemViewType maps a list size to a row type, and loadImage tags each ImageView with its
 * path and, on failure, retries once before falling back to the bundled placeholder drawable.
 */
package com.sollario.mustachetest.adapter.sections;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Magazine;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_News_FrontPage;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class Adapter_MixedSections_NeptuneTablet extends Adapter_SectionContent_News_FrontPage {

    public Adapter_MixedSections_NeptuneTablet(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected int getLayout(int viewType) {
        // Types 0 and 9 share the triple-article row; types not named here, such as 4 for smaller
        // landscape tablets or 10 for the cover page, take the parent's layout.
        return(viewType == 0 || viewType == 9 ? R.layout.row_section_neptune_triplearticle :
               viewType == 1 ? R.layout.row_section_neptune_triplelinear :
               viewType == 2 ? R.layout.row_section_neptune_doubletext :
               viewType == 3 ? R.layout.row_section_neptune_header :
               viewType == 5 ? R.layout.row_section_neptune_quintuplearticle :
               viewType == 6 ? R.layout.row_section_neptune_cubead :
               viewType == 7 ? R.layout.row_section_neptune_quintuple_cubead :
               viewType == 11? R.layout.row_section_neptune_triplearticle_header :
               viewType == 12? R.layout.row_section_neptune_single :
                super.getLayout(viewType));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        try {
            // Double-text rows reuse the magazine adapter's holder; both articles of the pair get
            // the background, headline and body colours, with usesWhite passed to applyBackground.
            if(viewType == 2) {
                //Do Double Text with Description
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                holder = new Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription(itemView, mArticleClickListener, mArticleLongClickListener);

                //Apply Styles
                Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription viewHolder = (Adapter_SectionContent_Magazine.TabletHolder_DoubleTextWithDescription)holder;
                this.application.mStyleHandler.applyBackground(viewHolder.mArticle, false, usesWhite, true);
                this.application.mStyleHandler.applyBackground(viewHolder.mArticle2, false, usesWhite, true);
                this.application.mStyleHandler.applyHeadlineColour(viewHolder.mHeadline);
                this.application.mStyleHandler.applyHeadlineColour(viewHolder.mHeadline2);
                this.application.mStyleHandler.applyBodyColour(viewHolder.mDescription);
                this.application.mStyleHandler.applyBodyColour(viewHolder.mDescription2);
                return(holder);
            }
            else if(viewType == 12) {
                //Do Single Card View
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                // Single-card rows reuse the panel adapter's holder and get the same three styles
                // for its one article.
                holder = new Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description(itemView, mArticleClickListener, mArticleLongClickListener);

                //Apply Styles
                Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description viewHolder = (Adapter_SectionContent_Panel.TabletHolder_SingleArticle_Description)holder;
                this.application.mStyleHandler.applyBackground(viewHolder.mArticle, false, usesWhite, true);
                this.application.mStyleHandler.applyHeadlineColour(viewHolder.mHeadline);
                this.application.mStyleHandler.applyBodyColour(viewHolder.mDescription);
                return(holder);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // This is reached for every other type, and also for 2 or 12 when inflating or styling
        // threw, so a holder from the parent is still returned.
        holder = super.onCreateViewHolder(parent, viewType);
        return(holder);
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // contentPosition counts rows after the cover: with mCoverWrap set, position 0 is the
            // full-page image (type 10) and position 5 becomes content row 4; without a cover the
            // two are equal.
            int contentPosition = position;
            if(mCoverWrap != null) {
                if (position == 0) {
                    //Full Page Image
                    return 10;
                }
                contentPosition--;
            }

            // Fixed types in mViewType are keyed by the raw adapter position, not contentPosition. A
            // value of -1 means no fixed type, so the pattern below applies.
            int viewType = mViewType.get(position, -1);
            if(viewType != -1) {
                return(viewType);
            }

            // In landscape (mOrientation not portrait), even rows are triple-article rows: 11 on
            // extra-large tablets, 4 otherwise. Odd rows are quintuple rows: 7 with a cube advert,
            // 5 without.
            if(mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                // Example, in landscape on a tablet that is not extra large, with a cube advert:
                // content rows 0, 1, 2, 3 get types 4, 7, 4, 7.
                if((contentPosition == 0) || (contentPosition % 2 == 0)) {
                    if(application.isXLargeTablet()){
                        //Large Tablets - Card Wrap - Triple Articles
                        return 11;
                    }
                    else {
                        //Small Tablets - No-Wrap - Triple Articles
                        return 4;
                    }
                }
                else {
                    if(mCubeAd != null) {
                        //Quintuple Articles & Cube Advert
                        return 7;
                    }
                    else {
                        //Quintuple Articles
                        return 5;
                    }
                }
            }
            else {
                //Portrait
                if(contentPosition % 4 == 0) {
                    //Header
                    return 3;
                }
                else if(mCubeAd != null && contentPosition % 4 == 3) {
                    //Cube Advert
                    if(contentPosition > 1 && application.isXLargeTablet()) {
                        // Only extra-large tablets with a cube advert get the advert row in each
                        // group of four; for example content rows 0 to 7 give 3, 1, 0, 6, 3, 1, 0,
                        // 6.
                        return 6;
                    }
                }

                // Without the advert, or on smaller tablets, a row with remainder 3 falls through
                // to the chain below and becomes double text, so content rows 0 to 3 give 3, 1, 0,
                // 2.
                if(contentPosition % 4 == 1) {
                    //Triple Horizontal Articles
                    return 1;
                }
                else if(contentPosition % 4 == 2) {
                    //Triple Articles
                    return 0;
                }
                else if(contentPosition % 4 == 3) {
                   //Double Text with Description
                   return 2;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // For a non-negative position every branch above returns, so the parent's type is used
        // here when a step above threw.
        return super.getItemViewType(position);
    }

    @Override
    protected int getLastItemViewType(int listSize) {
        // Maps listSize to a row type: 1 gives single card 12, 2 gives double text 2, 3 gives
        // triple horizontal 1, 4 gives triple articles 4, and any other size, including 0 or more
        // than 4, gives 12.
        switch(listSize) {
            case 1:
                //Single Card
                return(12);
            case 2:
                //Double with Description
                return(2);
            case 3:
                //Triple Horizontal Articles
                return(1);
            case 4:
                //Triple Articles
                return(4);
            default:
                //Just return default.
                return(12);
        }
    }

    @Override
    protected void loadImage(final ImageView imageView, String imagePath) {
        try {
            if(imageView != null) {
                // A null or empty path skips loading and shows mBlankImage, so no picture from an
                // earlier bind remains.
                if(!TextUtils.isEmpty(imagePath)) {
                    //Set tags
                    imageView.setTag(imagePath);

                    // The callbacks compare the view's tag with url, so a result for a path the
                    // view no longer holds is ignored.
                    MustacheApplication.mImageHandler.loadImage(
                            imageView,
                            imagePath,
                            false,
                            new Listeners.Listener_ImageLoader() {
                                @Override
                                public void complete(String url) {
                                    try {
                                        if (imageView != null) {
                                            if (imageView.getTag().equals(url)) {
                                                if (imageView.getVisibility() != View.VISIBLE) {
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                    catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void failed(String url) {
                                    try {
                                        if((imageView != null) && imageView.getTag().equals(url)) {
                                            if(!("file://" + application.mImageHandler.mPlaceHolderPath).equalsIgnoreCase(url)) {
                                                // This is one retry through
                                                // application.mImageHandler for the same url; its
                                                // callbacks do not check the tag, and a second
                                                // failure shows the bundled placeholder.
                                                application.mImageHandler.loadImage(
                                                        imageView,
                                                        url,
                                                        false,
                                                        new Listeners.Listener_ImageLoader() {
                                                            @Override
                                                            public void complete(String url) {
                                                                if(imageView.getVisibility() != View.VISIBLE) {
                                                                    imageView.setVisibility(View.VISIBLE);
                                                                }
                                                            }

                                                            @Override
                                                            public void failed(String url) {
                                                                imageView.setImageResource(R.drawable.placeholder);
                                                                if(imageView.getVisibility() != View.VISIBLE) {
                                                                    imageView.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        },
                                                        null);
                                            }
                                            else {
                                                imageView.setImageResource(R.drawable.placeholder);
                                                if(imageView.getVisibility() != View.VISIBLE) {
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                    catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            },
                            null);
                }
                else {
                    imageView.setImageDrawable(mBlankImage);
                    if(imageView.getVisibility() != View.VISIBLE) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
