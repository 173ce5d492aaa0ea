/*
 * Shows one Image: its picture is loaded through ImageHandler into an ImageView while a spinner is
 * visible, and its title and caption fill a details panel. onActivityCreated creates the Handler,
 * restores mImage from saved state and calls updateContent. Every change to the views is posted
 * through mHandler, and each posted task checks again that the fragment is still attached. The
 * ImageView tag holds the URL of the load in progress. updateContent starts no new load while a
 * tag is set, onConfigurationChanged clears the tag before it inflates the layout again, and
 * onDownloadComplete shows the view only when the finished URL still matches the tag.
 */
package com.sollario.mustachetest.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.Image;

public class Fragment_Image extends Fragment_MustacheBasic {
    public static final String TAG = "devuser";

    /**
     * Bundle key under which onSaveInstanceState stores mImage and onActivityCreated reads it
     * back.
     */
    public static final String SAVEDSTATE_IMAGE = "mImage";

    protected TextView mTitle;
    protected TextView mDescription;
    protected ImageView mImageView;
    protected ProgressBar mImageProgressSpinner;

    protected ImageHandler mImageHandler;
    /**
     * Public so the owner can set it before the activity is created; a saved state replaces it.
     * When it is null, updateContent skips the text and goes down the path that hides the spinner.
     */
    public Image mImage;
    public View.OnClickListener mImageClick;
    protected ViewGroup mImageDetails;
    protected Handler mHandler;
    /**
     * Only when true does updateContent write the title and caption text and show the details
     * panel; an empty title or caption still hides its view when this is false.
     */
    public boolean isSelected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setupViews(rootView);
        return rootView;
    }

    /**
     * Called from onCreateView and again from onConfigurationChanged after the layout is inflated
     * anew, so the fields always point at the current view tree. Title and description are looked
     * up inside imageDetails, not in the whole root.
     */
    protected void setupViews(View rootView) {
        if(rootView != null){
            try {
                mImageView = (ImageView) rootView.findViewById(R.id.imageView);

                mImageDetails = (ViewGroup) rootView.findViewById(R.id.imageDetails);
                mTitle = (TextView) mImageDetails.findViewById(R.id.imageTitle);
                mDescription = (TextView) mImageDetails.findViewById(R.id.imageDescription);
                mImageProgressSpinner = (ProgressBar) rootView.findViewById(R.id.imageProgressSpinner);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // Created before anything else because showProgressBar, updateContent and
            // onDownloadComplete post nothing while mHandler is null; with no Looper argument it
            // binds to the thread running this callback.
            mHandler = new Handler();
            super.onActivityCreated(savedInstanceState);

            // Hidden later by onDownloadComplete, whether the load completes or fails or there is
            // nothing to load.
            showProgressBar(true);

            // Takes effect if mImageClick was assigned before the activity was created; a later
            // assignment is wired when a configuration change inflates the view again.
            if (mImageView != null && mImageClick != null) {
                mImageView.setOnClickListener(mImageClick);
            }

            if (savedInstanceState != null) {
                // A restored value overrides any mImage set by the owner before the activity was
                // created.
                mImage = savedInstanceState.getParcelable(SAVEDSTATE_IMAGE);
            }

            updateContent();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Does two things: it posts the text update, and it starts the image load at once on the
     * calling thread. Nothing happens while the fragment is detached.
     */
    public void updateContent() {
        try {
            if (isAdded() && getActivity() != null) {

                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again because the task runs later, and the fragment may
                                // have been detached by then.
                                if (!isAdded() || getActivity() == null) return;

                                if (mImage != null) {
                                    if (!TextUtils.isEmpty(mImage.mTitle)) {
                                        // A title that is set but not selected leaves the title
                                        // view untouched, neither filled nor hidden.
                                        if(isSelected) {
                                            if (mTitle != null) {
                                                mTitle.setText(mImage.mTitle);
                                            }
                                            if (mImageDetails != null) {
                                                mImageDetails.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        if (mTitle != null) {
                                            mTitle.setVisibility(View.GONE);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(mImage.mCaption)) {
                                        if(isSelected) {
                                            if (mDescription != null) {
                                                // The caption is parsed as HTML, so its markup is
                                                // rendered rather than shown as text.
                                                mDescription.setText(Html.fromHtml(mImage.mCaption));
                                            }
                                            if (mImageDetails != null) {
                                                mImageDetails.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        if (mDescription != null) {
                                            mDescription.setVisibility(View.GONE);
                                        }
                                    }

                                    // Example: title "A" with an empty caption hides only the
                                    // description and leaves the panel visible; with both empty,
                                    // the description is cleared and the whole panel is hidden.
                                    if (TextUtils.isEmpty(mImage.mTitle) && TextUtils.isEmpty(mImage.mCaption)) {
                                        if (mDescription != null) {
                                            mDescription.setText("");
                                        }
                                        if (mImageDetails != null) {
                                            mImageDetails.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                // GET IMAGE
                if (mImage != null && mImageView != null) {
                    mImageHandler = ImageHandler.getInstance();

                    if (!TextUtils.isEmpty(mImage.mImagePath)) {
                        // A non-null tag means a load has already started for this view, so
                        // repeated calls do not start another one; onConfigurationChanged clears
                        // the tag so the image can load again.
                        if (mImageView.getTag() == null) {
                            final String photoUrl = mImage.mImagePath;
                            mImageView.setTag(photoUrl);
                            // Both outcomes go to onDownloadComplete with the URL, so the spinner
                            // is hidden on failure too, and the view is made visible in either
                            // case as long as the tag still matches.
                            Listeners.Listener_ImageLoader imageListener = new Listeners.Listener_ImageLoader() {
                                @Override
                                public void complete(String url) {
                                    onDownloadComplete(url);
                                }

                                @Override
                                public void failed(String url) {
                                    onDownloadComplete(url);
                                    Log.e(TAG, "bad image");
                                }
                            };
                            mImageHandler.loadImage(mImageView, photoUrl, false, imageListener, null);
                        }
                    } else {
                        // Passing null hides the spinner only, because an empty URL never passes
                        // the tag check in onDownloadComplete.
                        onDownloadComplete(null);
                        Log.e(TAG, "bad image");
                    }
                } else {
                    onDownloadComplete(null);
                    Log.e(TAG, "bad image");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(SAVEDSTATE_IMAGE, mImage);
        super.onSaveInstanceState(outState);
    }

    public void resetImageZoom(){

    }

    /**
     * Posts a task that hides the spinner and reveals the image view only when url equals the
     * view's current tag; a callback for a URL that no longer matches leaves the visibility as it
     * is.
     */
    protected void onDownloadComplete(final String url) {
        try {
            if (!isAdded() || getActivity() == null) return;
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getActivity() == null) return;

                        if (mImageView != null) {
                            if (mImageView != null && !TextUtils.isEmpty(url) && mImageView.getTag().equals(url)) {
                                mImageView.setVisibility(View.VISIBLE);
                            }

                            showProgressBar(false);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflate the layout for the new configuration and reload the content

        try {
            // The fragment's root is reused as the container: its children are removed without a
            // layout request, and the new layout is inflated into it.
            ViewGroup vg = (ViewGroup) getView();
            if (vg != null) {
                if (mImageView != null) {
                    // The old view's tag is cleared before it is dropped; setupViews then points
                    // mImageView at the new view, whose tag is null, so updateContent starts a
                    // fresh load into it.
                    mImageView.setTag(null);
                }
                vg.removeAllViewsInLayout();
                // Inflating with vg as the root attaches the layout and returns vg itself, so
                // setupViews searches the whole fragment view.
                View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image, vg);
                setupViews(rootView);
                // The new ImageView has no listener yet, so the stored click listener is set on it
                // again.
                if (mImageView != null && mImageClick != null) {
                    mImageView.setOnClickListener(mImageClick);
                }
                updateContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted through mHandler so it runs on the Handler's thread after any earlier posted updates;
     * INVISIBLE keeps the spinner's layout space, unlike GONE.
     */
    public void showProgressBar(final boolean show) {
        try {
            if (!isAdded() || getActivity() == null) return;
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isAdded() || getActivity() == null) return;
                            if (mImageProgressSpinner != null) {
                                if (show) {
                                    mImageProgressSpinner.setVisibility(View.VISIBLE);
                                } else {
                                    mImageProgressSpinner.setVisibility(View.INVISIBLE);
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_image;
    }

}
