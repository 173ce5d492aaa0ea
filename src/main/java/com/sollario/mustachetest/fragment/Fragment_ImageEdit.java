/*
 * Shows one Image in a TouchImageView with a close button and a progress spinner.
 * onActivityCreated creates the Handler, chooses where mImage comes from and calls initImageView,
 * which checks the path and starts the ImageHandler load. The spinner is hidden when the loader
 * reports completion or failure, when the TouchImageView reports a new image, or right away when
 * there is nothing valid to load. The close button hands control to the activity's back handling,
 * and mImage is saved across recreation.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.Image;
import com.sollario.mustachetest.widget.TouchImageView;

public class Fragment_ImageEdit extends Fragment_MustacheBasic {
    public static final String TAG = "devuser";

    /**
     * Argument key whose value is read as a Parcelable Image, not as a string.
     */
    public static final String ARGS_IMAGEEDIT_IMAGE = "imageEditUrl";
    public static final String SAVEDSTATE_IMAGEEDIT = "mImageEdit";

    protected TouchImageView mImageView;
    protected ProgressBar mImageProgressSpinner;
    protected ImageView mCloseBtn;

    protected ImageHandler mImageHandler;
    /**
     * Public so the owner can set it before the activity is created; it is used only when there is
     * no saved state.
     */
    public Image mImage;
    protected Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView != null) {
            mImageView = (TouchImageView) rootView.findViewById(R.id.imageView);
            mCloseBtn = (ImageView) rootView.findViewById(R.id.closeButton);
            mImageProgressSpinner = (ProgressBar) rootView.findViewById(R.id.imageProgressSpinner);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must exist before showProgressBar runs, since that method posts nothing while mHandler
        // is null.
        mHandler = new Handler();
        super.onActivityCreated(savedInstanceState);

        showProgressBar(true);
        // mImage is taken from saved state first, then from a value set before attach, and last
        // from ARGS_IMAGEEDIT_IMAGE. Each starts a load here.
        if(savedInstanceState != null){
            // Saved state wins even when the stored image was null; in that case initImageView
            // takes its failure branch and the arguments are not read.
            mImage = savedInstanceState.getParcelable(SAVEDSTATE_IMAGEEDIT);
            initImageView();
        }else if(mImage != null){
            initImageView();
        } else {
            // When the arguments are missing or lack ARGS_IMAGEEDIT_IMAGE, initImageView is not
            // called.
            Bundle extras = getArguments();
            if (extras != null) {
                if (extras.containsKey(ARGS_IMAGEEDIT_IMAGE)) {
                    mImage = extras.getParcelable(ARGS_IMAGEEDIT_IMAGE);
                    initImageView();
                }
            }
        }

        if(mCloseBtn != null){
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() != null){
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    private void initImageView() {
        // URLUtil.isValidUrl returns false for a null or empty path, so each of these three
        // conditions routes to the branch that only hides the spinner and logs.
        if (mImage != null && URLUtil.isValidUrl(mImage.mImagePath) && mImageView != null) {

            // The view's own image-change callback also hides the spinner, but only while the
            // fragment still has a view.
            mImageView.setOnImageChangedListener(new TouchImageView.ImageSetListener() {
                @Override
                public void imageChanged() {
                    if(getView() != null){
                        showProgressBar(false);
                    }
                }
            });

            mImageHandler = ImageHandler.getInstance();
            mImageView.setTag(mImage.mImagePath);

            if (!TextUtils.isEmpty(mImage.mImagePath)) {
                final String photoUrl = mImage.mImagePath;
                mImageView.setTag(photoUrl);
                // Both outcomes only hide the spinner; unlike Fragment_Image, the view's
                // visibility is not changed.
                Listeners.Listener_ImageLoader imageListener = new Listeners.Listener_ImageLoader() {
                    @Override
                    public void complete(String url) {
                        showProgressBar(false);
                    }

                    @Override
                    public void failed(String url) {
                        showProgressBar(false);
                        Log.e(TAG, "bad image");
                    }
                };
                mImageHandler.loadImage(mImageView, photoUrl, false, imageListener, null);
            } else {
                showProgressBar(false);
                Log.e(TAG, "bad image");
            }
        } else {
            showProgressBar(false);
            Log.e(TAG, "bad image");
        }
    }

    /**
     * Posted through mHandler and checked again when run, so a call made after detach changes
     * nothing.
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
    public void onSaveInstanceState(Bundle outState) {
        // Uses its own key, so this state does not collide with Fragment_Image's saved image.
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVEDSTATE_IMAGEEDIT, mImage);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_imageedit;
    }
}
