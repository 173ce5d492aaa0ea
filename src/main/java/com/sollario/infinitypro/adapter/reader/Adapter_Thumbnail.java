/*
 * Binds reader page thumbnails into list rows. getView inflates or reuses a row, keeps its image
 * and page-number views in an ExtendedHolder stored as the row tag, and stamps the position there
 * so the one shared click listener can pass the clicked page and pageGroup to pageClickListener.
 * For each page it picks a URL template by the encryption flag and fills in the page identifier
 * through getImageUrl. It then loads a local copy under rootDir, named by the URL's hash, when one
 * exists, and otherwise the remote image. The selected position gets a tinted highlight
 * background, and other rows have it cleared.
 */
package com.sollario.infinitypro.adapter.reader;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.readersdk.adapters.InfinityThumbnailAdapter;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

public class Adapter_Thumbnail extends InfinityThumbnailAdapter {

    protected ImageHandler mImageHandler;
    protected Typeface mTypeface;
    static class ExtendedHolder
    {
        public ImageView imageView;
        public TextView pagination;
        public int page;
    }


    public Adapter_Thumbnail()
    {
        super();
        try {
            InfinityProApplication application = InfinityProApplication.getInstance();
            mImageHandler = InfinityProApplication.mImageHandler;
            // One listener serves every row: it reads the ExtendedHolder from the clicked row's
            // tag, so it relies on getView having tagged the row and set its page before any
            // click.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ExtendedHolder holder = (ExtendedHolder) v.getTag();
                        if(pageClickListener != null) {
                            pageClickListener.pageClicked(holder.page, Adapter_Thumbnail.this.pageGroup);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            if(application != null && application.mStyleHandler != null) {
                mTypeface = application.mStyleHandler.mAppTypeface;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_thumbnail, parent, false);
                convertView.setOnClickListener(clickListener);
            }

            ReaderPage page = getItem(position);

            if (page != null) {
                ImageView imageView;
                TextView pagination;

                // A tagged row was set up on an earlier call, so its views come from the holder;
                // an untagged one is looked up and given the typeface once. Either way the
                // holder's page is then overwritten with this position, so a recycled row reports
                // the page it now shows.
                if (convertView.getTag() != null) {
                    ExtendedHolder holder = (ExtendedHolder) convertView.getTag();
                    imageView = holder.imageView;
                    pagination = holder.pagination;
                } else {
                    imageView = (ImageView) convertView.findViewById(R.id.thumbnail_imageView);
                    pagination = (TextView) convertView.findViewById(R.id.pagination);
                    pagination.setTypeface(mTypeface);

                    ExtendedHolder holder = new ExtendedHolder();
                    holder.imageView = imageView;
                    holder.pagination = pagination;
                    convertView.setTag(holder);
                }

                ((ExtendedHolder) convertView.getTag()).page = position;
                setPageNumberText(position, page.pageNum, pagination, page);

                //Decide our urls
                if (page.isEncrypted) {
                    // mDefaultImageUrl is a shared field that getImageUrl reads, so it must be set
                    // here for this page before the URL is built.
                    mDefaultImageUrl = ReaderManager.getString(R.string.urls_editionPageEncryptedImage);
                } else {
                    mDefaultImageUrl = ReaderManager.getString(R.string.urls_editionPageImage);
                }

                String url =  getImageUrl(page);

                // The local file name is the hash of the finished URL, so a cached copy is only
                // found for the exact URL this page resolves to.
                String path = rootDir + ReaderManager.hash(url);

                if (thumbnailExists(path)) {
                    imageView.setTag(path);
                    mImageHandler.loadBitmap(path, imageView, EncryptionUtils.getDecryptionKey(page.thumbnailPageIdentifier));
                } else {
                    // Before the remote load, any earlier load on this reused view is cancelled
                    // and the tag is switched to the URL, so the view is marked with the source it
                    // now waits for.
                    InfinityProApplication.mImageHandler.cancelLoading(imageView);
                    //Cancel any pending load before loading the remote image
                    imageView.setTag(url);
                    mImageHandler.loadImage(imageView, url, true, EncryptionUtils.getDecryptionKey(page.thumbnailPageIdentifier));
                }

                if (position == selectedItem) {
                    imageView.setBackgroundResource(R.drawable.thumb_highlight);

                    // Color.parseColor throws on an unparseable string. The catch below then keeps
                    // the row, without the tint.
                    if (!TextUtils.isEmpty(highlightColour)) {
                        imageView.getBackground().setColorFilter(Color.parseColor(highlightColour), PorterDuff.Mode.SRC_ATOP);
                    }

                } else {
                    // Resource 0 removes the background, clearing a highlight left on a recycled
                    // row.
                    imageView.setBackgroundResource(0);
                }
            }
        } catch (Exception ex) {
            // A failure while binding still returns the row, bound as far as it got.
            ex.printStackTrace();
        }

        return convertView;
    }

    protected void setPageNumberText(int position, String pageNum, TextView pagination, ReaderPage page)
    {
        try {
            pagination.setText(pageNum);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the three placeholders of mDefaultImageUrl from thumbnailPageIdentifier; for an
     * identifier such as ab12, {PAGE_ID_0} becomes a, {PAGE_ID_1} becomes b and {PAGE_ID} becomes
     * ab12. An empty or null identifier leaves the template untouched.
     */
    protected String getImageUrl(ReaderPage page)
    {
        String url = mDefaultImageUrl;
        if(!TextUtils.isEmpty(page.thumbnailPageIdentifier)) {
            // The identifier needs at least two characters: substring(1, 2) throws on a
            // one-character one, and getView's catch then returns the row without a new image
            // load.
            url = url.replace("{PAGE_ID_0}", page.thumbnailPageIdentifier.substring(0, 1));
            url  = url.replace("{PAGE_ID_1}", page.thumbnailPageIdentifier.substring(1, 2));
            url  = url.replace("{PAGE_ID}", page.thumbnailPageIdentifier);
        }

        return url;
    }
}
