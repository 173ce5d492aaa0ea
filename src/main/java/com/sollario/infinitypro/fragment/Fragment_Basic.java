package com.sollario.infinitypro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * Base of the app's screens: the view is inflated from the layout the subclass names in
 * getLayout(). The hosting activity hands its extras over as the fragment's arguments.
 */
public abstract class Fragment_Basic extends Fragment {

    protected InfinityProApplication application = InfinityProApplication.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    /**
     * The layout resource of this screen.
     */
    protected abstract int getLayout();
}
