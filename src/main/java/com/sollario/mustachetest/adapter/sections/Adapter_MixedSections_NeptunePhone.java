/*
 * Supplies the phone section list with Neptune card layouts for view types 0 to 2 and loads each
 * card's image through a guarded fallback chain. loadImage tags the ImageView with its path and
 * asks MustacheApplication.mImageHandler for the image. Its callbacks act only while the tag still
 * equals the callback url, so a view rebound to another article ignores a late result. A failed
 * load is tried once more through application.mImageHandler unless the url is the placeholder
 * file, and a second failure shows the bundled placeholder drawable. Binding lets the parent fill
 * the holder first and then rewrites the headline, and recycling cancels the view's pending load.
 */
package com.sollario.mustachetest.adapter.sections;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Table;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

/*
 * All article sections are cards.
 */
public class Adapter_MixedSections_NeptunePhone extends Adapter_SectionContent_Table {

    public Adapter_MixedSections_NeptunePhone(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected int getLayout(int viewType) {
        // Only types 0, 1 and 2 are swapped for Neptune cards; any other type, for example 3,
        // keeps the table adapter's layout from super.
        return(viewType == 0 ? R.layout.card_article_neptune_header :           //Headline only
                viewType == 1 ? R.layout.card_article_neptune_standard :        //Headline & image
                viewType == 2 ? R.layout.card_article_neptune_advert :          //Advert
                super.getLayout(viewType));
    }

    @Override
    protected void loadImage(final ImageView imageView, String imagePath) {
        try {
            if(imageView != null) {
                // A null or empty path loads nothing and shows mBlankImage instead, so the view
                // drops whatever picture it held from an earlier bind.
                if(!TextUtils.isEmpty(imagePath)) {
                    //Set tags
                    imageView.setTag(imagePath);

                    // The tag set just above is the key both callbacks compare with url, since the
                    // view may be rebound before this load finishes.
                    MustacheApplication.mImageHandler.loadImage(
                            imageView,
                            imagePath,
                            false,
                            new Listeners.Listener_ImageLoader() {
                                @Override
                                public void complete(String url) {
                                    try {
                                        if (imageView != null) {
                                            // Example: the view was tagged a.jpg, then rebound and
                                            // tagged b.jpg; a late completion for a.jpg fails this
                                            // check and leaves the view alone.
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
                                                // This is the second and last attempt for the same
                                                // url; these inner callbacks skip the tag check, so
                                                // they act on the view whatever path it holds by
                                                // then.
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
                                                                // Both attempts failed, so the bundled placeholder
                                                                // resource replaces the image.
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // super runs first, so the headline written below with mTypeface is the last write to
        // titleTextView for this position.
        super.onBindViewHolder(holder, position);

        try {
            if(holder instanceof ArticleHolder) {
                // position indexes mArticles directly; an out-of-range index throws and is only
                // logged by the catch below, leaving the parent's binding in place.
                Article article = mArticles.get(position);
                ArticleHolder articleHolder = (ArticleHolder)holder;
                loadText(articleHolder.titleTextView, article.Headline, mTypeface, true);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        try {
            if(holder instanceof ArticleHolder) {
                ArticleHolder articleHolder = (ArticleHolder)holder;
                if(articleHolder.imageView != null) {
                    // Cancelling here stops a load started for the holder's previous article from
                    // finishing into the view after it is reused.
                    MustacheApplication.mImageHandler.cancelLoading(articleHolder.imageView);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
