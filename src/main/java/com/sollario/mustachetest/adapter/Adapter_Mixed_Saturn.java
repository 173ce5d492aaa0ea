/*
 * Shows a publication's editions in a RecyclerView. The first row gets a large highlight card and
 * later rows get a compact card, and either one switches to a downloading variant with a circular
 * progress bar while ReaderManager reports that edition as downloading. getItemViewType picks one
 * of six view-type ids from the edition list and download state, and getLayout maps each id to a
 * layout. onCreateViewHolder builds the matching holder and attaches the shared click listeners
 * once, and onBindViewHolder fills in the cover image, title, button text and progress for each
 * position. Download callbacks from the superclass arrive through the notify overrides, which look
 * up holders in mDownloadListenersMap and post progress updates through mHandler; an empty list
 * still yields one row so a no-editions message can appear.
 */
package com.sollario.mustachetest.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.util.HashMap;
import java.util.Map;

//Edition Content adapter with a highlighted first edition, download buttons and download progress views
public class Adapter_Mixed_Saturn extends Adapter_EditionContent_Basic
{
    /**
     * View-type ids returned by getItemViewType and switched on in getLayout and
     * onCreateViewHolder, so they must stay distinct. POSITION_NORMAL (0) also serves as the first
     * row's index, because getItemViewType compares position against it.
     */
    protected static final int POSITION_ZERO_DOWNLOADING = 1;
    protected static final int EDITION_GUID_BLANK = 4;
    protected static final int POSITION_NORMAL = 0;
    protected static final int POSITION_ZERO = 2;
    protected static final int NO_EDITIONS = 3;
    protected static final int EDITION_DOWNLOADING = 5;

    /**
     * Set in the constructor; if any step there throws, the remaining fields keep Java defaults
     * (null or 0).
     */
    protected MustacheApplication mApplication;
    protected float mScreenDensity;
    protected String mDownloadingText;
    protected int mTopMargin;

    //Constructor
    public Adapter_Mixed_Saturn(InfinityProApplication _application)
    {
        super(_application);

        try
        {
            // Each assignment runs only if the previous one succeeded, since one exception skips
            // the rest of the try block.
            mApplication = MustacheApplication.getInstance();
            mDownloadingText = mApplication.getTranslatedString(R.string.str_downloading);
            mScreenDensity = StaticUtils.getScreenDensityScale(_application);
            mTopMargin = _application.getResources().getDimensionPixelSize(R.dimen.item_offset);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Text colour applied to the title of every HighlightViewHolder-based row on each bind; it is
     * public and mutable, so a new value takes effect at the next bind.
     */
    public int mTextColour = Color.BLACK;

    //You can use the getItemViewType, if you return an integer for the position,
    // you can utilise this to assign different ViewHolder objects/types representing different layouts for
    // views based upon the position
    @Override
    public int getItemViewType(int position)
    {
        // Starts as POSITION_NORMAL, which is what a later edition keeps when it is neither
        // downloading nor blank. Trace for three editions where index 0 is idle, index 1 is
        // downloading and index 2 has guid "isBlank": 0 gives POSITION_ZERO (2), 1 gives
        // EDITION_DOWNLOADING (5), 2 gives EDITION_GUID_BLANK (4).
        int viewType = POSITION_NORMAL;

        try
        {
            if ((mEditionList != null) && (mEditionList.size() > 0))
            {
                // Row 0 always gets one of the two highlight types; the blank marker is not
                // checked here, so a blank first edition still gets a highlight card.
                if (position == POSITION_NORMAL)
                {
                    EditionStub editionStub = mEditionList.get(position);
                    if ((editionStub != null) && ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid))
                    {
                        viewType = POSITION_ZERO_DOWNLOADING;
                    }
                    else
                    {
                        viewType = POSITION_ZERO;
                    }
                }
                else
                {
                    // At later rows the downloading check comes first, so an edition that is both
                    // downloading and blank gets EDITION_DOWNLOADING. A null stub keeps
                    // POSITION_NORMAL.
                    EditionStub editionStub = mEditionList.get(position);
                    if (editionStub != null)
                    {
                        if (ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid))
                        {
                            return EDITION_DOWNLOADING;
                        }

                        // Compares against the literal marker "isBlank"; if mEditionGuid were null
                        // this call would throw, and the catch below would turn the row into
                        // NO_EDITIONS.
                        if (editionStub.mEditionGuid.equals("isBlank"))
                        {
                            return EDITION_GUID_BLANK;
                        }
                    }
                }
            }
            else
            {
                // Reached when the list is null or empty; getItemCount reports one row in that
                // case, so position 0 gets the no-editions view.
                viewType = NO_EDITIONS;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any exception, such as a position past the end of the list, also falls back to the
            // no-editions view.
            viewType = NO_EDITIONS;
        }

        return viewType;
    }

    //Basic method to bind the current Edition data object to the layout view elements using the view holder
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // HighlightViewHolder is the base of EditionViewHolder, DownloadingHighlightViewHolder
            // and DownloadingEditionViewHolder, so all four card holders bind through this branch;
            // NoEditionsViewHolder and holders built by the superclass fall through to
            // super.onBindViewHolder.
            if (holder instanceof HighlightViewHolder)
            {
                // With a null or empty list nothing is bound, and the row stays as inflated.
                if ((mEditionList != null) && (mEditionList.size() > 0))
                {
                    final EditionStub stub = mEditionList.get(position);

                    // Cover query parameters: eid and pbid identify the edition and publication, h
                    // takes the reader's cover size, and pnum is fixed at page 1.
                    Map<String, String> imageProperties = new HashMap<String, String>();
                    imageProperties.put("eid", stub.mEditionGuid); //Add parameter value
                    imageProperties.put("h", ReaderManager.mEditionCoverSize); //Add parameter value
                    imageProperties.put("pnum", Integer.toString(1)); //the page number
                    imageProperties.put("pbid", stub.mPubGuid); //Add parameter value

                    // The resulting URL depends on both the parameter map and the stub's encrypted
                    // flag.
                    String imageURL = EncryptionUtils.getImageURL(stub.mIsEncrypted, imageProperties);

                    HighlightViewHolder viewHolder = (HighlightViewHolder) holder;

                    // A recycled holder may still have a load queued for the edition it showed
                    // before; cancelling first and then retagging leaves only this edition's load
                    // on the view.
                    MustacheApplication.mImageHandler.cancelLoading(viewHolder.mEditionImage); //Cancel/Clear the currently queued up image load
                    viewHolder.mEditionImage.setTag(imageURL); //set the tag
                    MustacheApplication.mImageHandler.loadImage(viewHolder.mEditionImage, imageURL, false, EncryptionUtils.getDecryptionKey(stub.mEditionGuid, stub.mPubGuid));

                    viewHolder.mTitle.setText(stub.mName);
                    viewHolder.mTitle.setTextColor(mTextColour);

                    // Listeners are attached once in onCreateViewHolder and shared across rows,
                    // and a click listener receives only the View. The edition and adapter
                    // position are therefore stored as tags on every bind, so they stay current
                    // after recycling.
                    viewHolder.itemView.setTag(R.id.tag_editionStub, stub); //Set the button tag object with edition details
                    viewHolder.itemView.setTag(R.id.tag_recyclerPosition, position);

                    if (viewHolder.mReadButton != null)
                    {
                        viewHolder.mReadButton.setTag(R.id.tag_editionStub, stub); //Set the button tag object with edition details
                        viewHolder.mReadButton.setTag(R.id.tag_recyclerPosition, position);
                    }

                    if (viewHolder.mDownloadButton != null)
                    {
                        viewHolder.mDownloadButton.setTag(R.id.tag_recyclerPosition, position);
                        viewHolder.mDownloadButton.setTag(R.id.tag_editionStub, stub); //Set the button tag object with edition details
                    }

                    if (viewHolder.mArchiveBar != null)
                    {
                        viewHolder.mArchiveBar.setTag(R.id.tag_recyclerPosition, position);

                        if (viewHolder.mArchiveBarText != null)
                        {
                            // The label is replaced only when the publication is found and its
                            // mArchiveLabel is non-empty; otherwise the layout's text, or text
                            // left from an earlier bind of this recycled view, stays.
                            AppConfig_Publication publication = mApplication.findPublication(stub.mPubGuid);
                            if (publication != null)
                            {
                                if (!TextUtils.isEmpty(publication.mArchiveLabel))
                                {
                                    viewHolder.mArchiveBarText.setText(publication.mArchiveLabel);
                                }
                            }
                        }
                    }

                    // Chooses the download button's label and listener. Downloaded editions show
                    // Read on compact cards or Downloaded on highlight cards, downloading holders
                    // show the queued text, and everything else shows Download. The downloading
                    // case tests the holder type, which reflects the view type getItemViewType
                    // chose for this position.
                    if (ReaderManager.isDownloadedEdition(stub.mEditionGuid))
                    {
                        // On the compact card of a downloaded edition, the download button takes
                        // mButtonClickListener in place of the mSavedClickListener attached at
                        // creation.
                        if (holder instanceof EditionViewHolder)
                        {
                            if (viewHolder.mDownloadButtonText != null)
                            {
                                viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Read));
                            }

                            viewHolder.mDownloadButton.setOnClickListener(mButtonClickListener);
                        }
                        else
                        {
                            // Highlight cards only change the label here and keep whichever
                            // listener their download button already has.
                            if (viewHolder.mDownloadButtonText != null)
                            {
                                viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Downloaded));
                            }
                        }

                    }
                    else if (holder instanceof DownloadingEditionViewHolder || holder instanceof DownloadingHighlightViewHolder)
                    {
                        if (viewHolder.mDownloadButtonText != null)
                        {
                            viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.translations_editionDownloadQueued));

                        }
                        viewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                    }
                    else
                    {
                        if (viewHolder.mDownloadButtonText != null)
                        {
                            viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Download));
                        }
                        // Setting mSavedClickListener here and in the downloading branch replaces
                        // the mButtonClickListener that a recycled compact card may carry from a
                        // downloaded edition.
                        viewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);

                    }

                    // Matches both downloading cards, because DownloadingEditionViewHolder extends
                    // DownloadingHighlightViewHolder; only these rows show progress.
                    if (holder instanceof DownloadingHighlightViewHolder)
                    {
                        DownloadingHighlightViewHolder downloadingViewHolder = (DownloadingHighlightViewHolder) holder;
                        // mDownloadProgress is read as the last percentage per edition guid; with
                        // no entry the bar and label are reset to zero in the else branch.
                        if ((mDownloadProgress != null) && (mDownloadProgress.containsKey(stub.mEditionGuid)))
                        {
                            Integer progress = mDownloadProgress.get(stub.mEditionGuid);
                            if (downloadingViewHolder.progressText != null)
                            {
                                downloadingViewHolder.progressText.setTextColor(Color.WHITE);
                                downloadingViewHolder.progressText.setText(progress.intValue() + "%");

                                // Threshold read from an integer resource: once progress reaches
                                // it the percentage label is hidden, otherwise it is shown. If the
                                // resource held 100, a progress of 100 would hide the label and 99
                                // would keep it visible.
                                final int progressFinished = downloadingViewHolder.progressText.getResources().getInteger(R.integer.edition_saturn_progresscheck);
                                if (progress.intValue() >= progressFinished)
                                {
                                    downloadingViewHolder.progressText.setVisibility(View.GONE);
                                }
                                else
                                {
                                    downloadingViewHolder.progressText.setVisibility(View.VISIBLE);
                                    if (downloadingViewHolder.progressBar != null)
                                    {
                                        final int finalProgress = progress.intValue();
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadingViewHolder.progressText.getLayoutParams();
                                        int width = downloadingViewHolder.progressBar.getMeasuredHeight();
                                        float fRatio = finalProgress / (float) 100;
                                        int mPos = Math.round(fRatio * width);
                                    }
                                }
                            }

                            // The bar is updated whether or not a label exists; its max is 100
                            // from the holder constructor, so the value is a percentage.
                            if (downloadingViewHolder.progressBar != null)
                            {
                                downloadingViewHolder.progressBar.setProgress(progress.intValue());
                            }
                        }
                        else
                        {
                            // No recorded progress yet: the row shows 0% and the queued label
                            // until the first progress callback arrives.
                            if (downloadingViewHolder.progressText != null)
                            {
                                downloadingViewHolder.progressText.setTextColor(Color.WHITE);
                                downloadingViewHolder.progressText.setText("0%");
                                if (downloadingViewHolder.mDownloadButtonText != null)
                                {
                                    downloadingViewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.translations_editionDownloadQueued));
                                }

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadingViewHolder.progressText.getLayoutParams();
                            }
                            // Reset even when the label lookup failed, so a recycled holder does
                            // not keep another edition's progress.
                            downloadingViewHolder.progressBar.setProgress(0);
                            downloadingViewHolder.progressText.setVisibility(View.VISIBLE);
                        }

                        // Passes the stub, holder and position to the superclass's assignListener;
                        // the notify overrides below look up holders as packet.mViewHolder in
                        // mDownloadListenersMap, keyed by download listener.
                        assignListener(stub, downloadingViewHolder, position);
                    }
                }
            }
            else if (holder instanceof BlankEditionViewHolder)
            {
                //Blank editions have nothing to bind
            }
            else
            {
                //Otherwise this is a generic View for one of our Editions
                super.onBindViewHolder(holder, position);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //Create the View Holders and for each Holder type, apply the layout resource file to the View Holder
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays null if inflation or the holder constructor throws, and in that case null is
        // returned after the exception is printed.
        RecyclerView.ViewHolder viewHolder = null;

        try
        {
            // Click listeners are attached once per holder here, while onBindViewHolder only
            // refreshes the tags they read and may swap the download button's listener. Whole-card
            // clicks and the read and archive buttons use mButtonClickListener, and download
            // buttons use mSavedClickListener.
            if (viewType == POSITION_ZERO)
            {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new HighlightViewHolder(itemView); //Edition Content Saturn specific Holder
                HighlightViewHolder highlightViewHolder = (HighlightViewHolder) viewHolder;

                viewHolder.itemView.setOnClickListener(mButtonClickListener);
                // If one of these views is missing from the layout, the resulting exception skips
                // the remaining listener calls and the background colour, but the holder built
                // above is still returned.
                highlightViewHolder.mArchiveBar.setOnClickListener(mButtonClickListener);
                highlightViewHolder.mReadButton.setOnClickListener(mButtonClickListener);
                highlightViewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);

            }
            else if (viewType == POSITION_NORMAL)
            {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new EditionViewHolder(itemView);
                EditionViewHolder editionViewHolder = (EditionViewHolder) viewHolder;

                viewHolder.itemView.setOnClickListener(mButtonClickListener);
                editionViewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);

            }
            else if (viewType == POSITION_ZERO_DOWNLOADING)
            {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new DownloadingHighlightViewHolder(itemView);
                viewHolder.itemView.setOnClickListener(mButtonClickListener);
                DownloadingHighlightViewHolder downloadViewHolder = (DownloadingHighlightViewHolder) viewHolder;
                downloadViewHolder.mReadButton.setOnClickListener(mButtonClickListener);
                downloadViewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
            }
            else if (viewType == EDITION_DOWNLOADING)
            {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new DownloadingEditionViewHolder(itemView);
                viewHolder.itemView.setOnClickListener(mButtonClickListener);
                DownloadingEditionViewHolder downloadViewHolder = (DownloadingEditionViewHolder) viewHolder;
                // The compact downloading card starts with a Cancel label taken from the plain
                // resource string, not from getTranslatedString as in onBindViewHolder.
                downloadViewHolder.mDownloadButtonText.setText(mApplication.getString(R.string.Cancel));
                downloadViewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
            }
            else if (viewType == NO_EDITIONS)
            {
                View layout = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new NoEditionsViewHolder(layout);
            }
            else if (viewType == EDITION_GUID_BLANK)
            {
                View layout = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new BlankEditionViewHolder(layout);
            }
            else
            {
                //Otherwise this is a generic View for one of our Editions
                viewHolder = super.onCreateViewHolder(parent, viewType);
            }

            if (viewHolder != null)
            {
                // A value of -1 leaves the layout's own background in place; any other value is
                // applied to every holder type built here.
                if (mainBackgroundColor != -1)
                {
                    viewHolder.itemView.setBackgroundColor(mainBackgroundColor);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return viewHolder;
    }

    /**
     * Holder for the card layouts. The read and download button lookups are null-checked, so the
     * same class serves layouts with or without those buttons. The constructor applies the app's
     * button styles once, at creation, rather than on each bind.
     */
    public class HighlightViewHolder extends RecyclerView.ViewHolder
    {

        public ImageView mEditionImage;
        public TextView mTitle;
        public TextView mDownloadButtonText;
        public View mDownloadButton;
        public ImageView mDownloadButtonIcon;
        public View mReadButton;
        public TextView mReadButtonText;
        public View mArchiveBar;
        public TextView mArchiveBarText;

        public HighlightViewHolder(View itemView)
        {
            super(itemView);

            try
            {
                // Text and icon are looked up inside their button, so they are found only when the
                // button exists.
                mReadButton = itemView.findViewById(R.id.editionContent_readEditionButton);
                if (mReadButton != null)
                {
                    mReadButtonText = (TextView) mReadButton.findViewById(R.id.editionContent_readEditionButtonText);
                }
                mDownloadButton = itemView.findViewById(R.id.editionContent_downloadEditionButton);
                if (mDownloadButton != null)
                {
                    mDownloadButtonText = (TextView) mDownloadButton.findViewById(R.id.editionContent_downloadEditionText);
                    mDownloadButtonIcon = (ImageView) mDownloadButton.findViewById(R.id.editionContent_downloadEditionIcon);
                }

                mEditionImage = (ImageView) itemView.findViewById(R.id.editionContent_editionImage);

                if (mReadButton != null)
                {
                    mApplication.getMixedStyleHandler().modifyButtonStyleToRead(mReadButton);
                }
                if (mDownloadButton != null)
                {
                    mApplication.getMixedStyleHandler().modifyButtonStyleToDownload(mDownloadButton);

                    // The download icon is hidden after styling, so these cards show only the
                    // button text.
                    if (mDownloadButtonIcon != null)
                    {
                        if (mDownloadButtonIcon.getVisibility() == View.VISIBLE)
                        {
                            mDownloadButtonIcon.setVisibility(View.GONE);
                        }
                    }
                }

                mTitle = (TextView) itemView.findViewById(R.id.edition_title);
                mArchiveBar = itemView.findViewById(R.id.archive_bar);
                // The archive bar is styled and its text looked up only when the bar is a
                // LinearLayout; otherwise mArchiveBarText stays null, and onBindViewHolder skips
                // setting the label.
                if (mArchiveBar instanceof LinearLayout)
                {
                    mApplication.getMixedStyleHandler().modifyArchiveBtnStyle((LinearLayout) mArchiveBar);
                    mArchiveBarText = (TextView) itemView.findViewById(R.id.archive_bar_text);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Placeholder for editions whose guid is "isBlank". It uses the compact layout but makes the
     * title, subtitle and image INVISIBLE, which keeps their space so the row stays the size of a
     * normal one.
     */
    public class BlankEditionViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mText1;
        public TextView mText2;
        public ImageView mImageView;

        public BlankEditionViewHolder(View itemView)
        {
            super(itemView);
            try
            {
                mText1 = (TextView) itemView.findViewById(R.id.edition_title);
                if (mText1 != null)
                {
                    mText1.setVisibility(View.INVISIBLE);
                }
                mText2 = (TextView) itemView.findViewById(R.id.edition_subtitle);
                if (mText2 != null)
                {
                    mText2.setVisibility(View.INVISIBLE);
                }
                mImageView = (ImageView) itemView.findViewById(R.id.edition_imageView);
                if (mImageView != null)
                {
                    mImageView.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Single row shown when the list is empty; its message takes the superclass's tintColour.
     */
    public class NoEditionsViewHolder extends RecyclerView.ViewHolder
    {

        public TextView mNoEditionsText;

        public NoEditionsViewHolder(View itemView)
        {
            super(itemView);
            try
            {
                mNoEditionsText = (TextView) itemView.findViewById(R.id.editionContent_nocontent_text);
                // instanceof is false for null, so this acts as a null check on the lookup.
                if (mNoEditionsText instanceof TextView)
                {
                    mNoEditionsText.setTextColor(tintColour);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Compact card for editions after the first. It reuses every highlight lookup, then applies
     * the archive button style to the download button after the download style from the superclass
     * constructor.
     */
    public class EditionViewHolder extends HighlightViewHolder
    {
        public EditionViewHolder(View view)
        {
            super(view);
            if( mDownloadButton != null ){
                mApplication.getMixedStyleHandler().modifyArchiveBtnStyle(mDownloadButton);
            }
        }
    }

    /**
     * Compact downloading card: it inherits the progress bar set-up and, like EditionViewHolder,
     * applies the archive style over the download style.
     */
    public class DownloadingEditionViewHolder extends DownloadingHighlightViewHolder
    {

        public DownloadingEditionViewHolder(View itemView)
        {
            super(itemView);
            if( mDownloadButton != null ){
                mApplication.getMixedStyleHandler().modifyArchiveBtnStyle(mDownloadButton);
            }
        }
    }

    /**
     * Adds the circular progress bar and percentage label to the highlight card; because
     * DownloadingEditionViewHolder extends it, instanceof checks on this class match both
     * downloading cards.
     */
    public class DownloadingHighlightViewHolder extends HighlightViewHolder
    {
        public CircularProgressBar progressBar;
        public TextView progressText;
        public ProgressBar indeterminateProgressBar;


        public DownloadingHighlightViewHolder(View itemView)
        {
            super(itemView);


            try
            {

                progressBar = (CircularProgressBar) itemView.findViewById(R.id.editionContent_progressBar);

                int color = Color.parseColor("#eeffffff");
                // Starts the bar in the colour the style handler gives for progress 0;
                // notifyEditionDownloadProgress recolours it for each later value.
                application.mStyleHandler.setProgressColor(progressBar, 0);

                // Stroke width is 8 density-independent pixels: on a screen with density 2.0, 8 *
                // 2.0 gives a 16 px stroke.
                float scale = itemView.getContext().getResources().getDisplayMetrics().density;
                progressBar.setStrokeWidth((int) (8 * scale));
                progressBar.setShowRemaining(false);

                int radius = (int) itemView.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                // One dimension sets both width and height, and these new RelativeLayout params
                // replace the layout's own, centring the bar in its parent.
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(radius, radius);
                progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                progressBar.setLayoutParams(progressParams);
                // A max of 100 makes every progress value a percentage, matching the "%" labels.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressText = (TextView) itemView.findViewById(R.id.editionContent_progressText);
                if (progressText != null)
                {
                    progressText.setTextColor(tintColour);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Runs the superclass's handling first, then relabels the bound card's download button with
     * the queued text.
     */
    @Override
    protected void notifyEditionDownloadQueued(final Listeners.EditionDownloadListener editionDownloadListener)
    {
        super.notifyEditionDownloadQueued(editionDownloadListener);
        try
        {
            if (mDownloadListenersMap != null)
            {
                final ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
                if (packet != null)
                {
                    //Handle the casting
                    if (packet.mViewHolder instanceof HighlightViewHolder)
                    {
                        final DownloadingHighlightViewHolder viewHolder = (DownloadingHighlightViewHolder) packet.mViewHolder;
                        if (viewHolder.mDownloadButtonText != null)
                        {
                            viewHolder.mDownloadButtonText.setText(R.string.translations_editionDownloadQueued);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void notifyEditionDownloadFailed(final Listeners.EditionDownloadListener editionDownloadListener, DownloaderException downloaderException)
    {
        try
        {
            if (mDownloadListenersMap != null)
            {
                final ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Unlike the other notify overrides, the superclass call comes last, after the try block,
        // so it is reached even when the lookup throws.
        super.notifyEditionDownloadFailed(editionDownloadListener, downloaderException);
    }

    @Override
    protected void notifyEditionDownloadFinished(final Listeners.EditionDownloadListener editionDownloadListener)
    {
        super.notifyEditionDownloadFinished(editionDownloadListener);
        try
        {
            if (mDownloadListenersMap != null)
            {
                final ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * View changes for the bound downloading card are posted through mHandler, so they run on that
     * handler's thread rather than on the thread delivering the callback. Both posts go to the
     * same handler and run in posting order.
     */
    @Override
    protected void notifyEditionDownloadProgress(final Listeners.EditionDownloadListener editionDownloadListener, final int progress)
    {
        super.notifyEditionDownloadProgress(editionDownloadListener, progress);
        try
        {
            if (mDownloadListenersMap != null)
            {
                final ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
                if (packet != null)
                {
                    //Handle the casting
                    if (packet.mViewHolder instanceof HighlightViewHolder)
                    {
                        final DownloadingHighlightViewHolder viewHolder = (DownloadingHighlightViewHolder) packet.mViewHolder;
                        if (viewHolder != null && mHandler != null)
                        {
                            // This first post always updates the label, so a progress of 0 still
                            // shows "0%".
                            mHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        if (viewHolder.progressText instanceof TextView)
                                        {
                                            viewHolder.progressText.setText(progress + "%");
                                            viewHolder.progressText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            // Bar colour, animation and the cancel label change only once progress
                            // is above zero. With progress 35, the label reads "35%", the bar is
                            // recoloured for 35 and animated to it, and the download button shows
                            // the cancel text.
                            if (progress > 0)
                            {
                                mHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        try
                                        {
                                            if (viewHolder != null)
                                            {
                                                if (viewHolder.progressBar instanceof CircularProgressBar)
                                                {
                                                    application.mStyleHandler.setProgressColor(viewHolder.progressBar, progress);
                                                    animateProgressBar(viewHolder.progressBar, progress);
                                                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            if (viewHolder.progressText instanceof TextView)
                                            {
                                                viewHolder.progressText.setText(progress + "%");
                                                viewHolder.progressText.setVisibility(View.VISIBLE);
                                            }
                                            if (viewHolder.mDownloadButtonText != null)
                                            {
                                                viewHolder.mDownloadButtonText.setText(R.string.button_cancel);
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels any pending cover load for a recycled card and resets downloading cards to a visible
     * 0%. The next edition bound to the holder then starts from zero until onBindViewHolder sets
     * its real values.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);
        try
        {
            if (holder instanceof HighlightViewHolder)
            {
                HighlightViewHolder viewHolder = (HighlightViewHolder) holder;
                if (viewHolder.mEditionImage instanceof View)
                {
                    MustacheApplication.mImageHandler.cancelLoading(viewHolder.mEditionImage);
                }
                if (holder instanceof DownloadingHighlightViewHolder)
                {
                    DownloadingHighlightViewHolder downloadingViewHolder = (DownloadingHighlightViewHolder) holder;
                    downloadingViewHolder.progressBar.setProgress(0);
                    downloadingViewHolder.progressText.setText("0%");
                    downloadingViewHolder.progressText.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout(int viewType)
    {
        // POSITION_NORMAL and EDITION_GUID_BLANK share the compact no-controls layout, and
        // BlankEditionViewHolder then hides its contents. Ids not listed here go to the
        // superclass, matching the fallback in onCreateViewHolder.
        if (viewType == POSITION_ZERO)
        {
            return R.layout.card_edition_saturn;
        }
        else if (viewType == POSITION_ZERO_DOWNLOADING)
        {
            return R.layout.card_edition_saturn_downloading;
        }
        else if ((viewType == POSITION_NORMAL) || (viewType == EDITION_GUID_BLANK))
        {
            return R.layout.card_edition_nocontrols;
        }
        else if (viewType == NO_EDITIONS)
        {
            return R.layout.card_edition_noeditions;
        }
        else if (viewType == EDITION_DOWNLOADING)
        {
            return R.layout.card_edition_nocontrols_downloading;
        }
        return super.getLayout(viewType);
    }

    // Always report at least one item so the no-editions view can be shown
    public int getItemCount()
    {
        // With 0 editions the count becomes 1 and getItemViewType(0) returns NO_EDITIONS; with 5
        // editions, 5 is returned unchanged.
        int count = super.getItemCount();
        if( count == 0 ) count = 1;
        return count;
    }


}
