/*
 * Hosts a ViewPager whose Adapter_ViewPager is built from a list of Parcelables and a fragment
 * type string taken from the arguments. onCreateView finds the pager and forwards each page
 * selection to onViewpagerPageSelected, an empty hook for subclasses. onActivityCreated reads the
 * arguments, builds the adapter only when both the data and the type are present, and moves to the
 * starting page on first creation only.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_ViewPager;

import java.util.ArrayList;

public class Fragment_ViewPager extends Fragment_Basic {
    /**
     * Argument keys: a Parcelable list of pages, the type string handed to the adapter, and an int
     * page index.
     */
    public static String ARGS_DATA = "ViewPagerData";
    public static String ARGS_ADAPTER_FRAGMENT = "ViewPagerAdapterFragment";
    public static String ARGS_STARTING_POSITION = "ViewPagerStartingPosition";

    protected ViewPager mViewPager;
    /**
     * -1 means no starting page was requested, so the pager stays on the page it already shows.
     */
    protected int mPosition = -1;

    protected Adapter_ViewPager mPagerAdapter;

    protected MustacheApplication mApplication = MustacheApplication.getInstance();

    protected String mFragmentType;
    protected ArrayList<? extends Parcelable> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if(rootView != null) {
            try {
                mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
                if (mViewPager != null) {
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Only page selection is forwarded; scroll events are ignored.
                            onViewpagerPageSelected(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The data and fragment type are read on every creation; the starting position only
            // on the first, since the pager restores its own page from saved state.
            Bundle extras = getArguments();
            if (extras != null) {
                if (extras.containsKey(ARGS_DATA)) {
                    mData = extras.getParcelableArrayList(ARGS_DATA);
                }

                if (extras.containsKey(ARGS_ADAPTER_FRAGMENT)) {
                    mFragmentType = extras.getString(ARGS_ADAPTER_FRAGMENT);
                }

                if (savedInstanceState == null && extras.containsKey(ARGS_STARTING_POSITION)) {
                    mPosition = extras.getInt(ARGS_STARTING_POSITION);
                }
            }

            if (mData != null && !TextUtils.isEmpty(mFragmentType)) {
                // The adapter gets this fragment's own FragmentManager and the type string, and
                // its data is set directly on its field.
                mPagerAdapter = new Adapter_ViewPager(getFragmentManager(), mFragmentType);
                mPagerAdapter.mData = mData;
                mViewPager.setAdapter(mPagerAdapter);

                // Example: ARGS_STARTING_POSITION 3 on first creation moves to page 3; after
                // recreation mPosition stays at -1, so the pager keeps its restored page.
                if (mPosition != -1) {
                    mViewPager.setCurrentItem(mPosition);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Called on every page selection; subclasses override it to react.
     */
    protected void onViewpagerPageSelected(int position) {
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_viewpager;
    }
}
