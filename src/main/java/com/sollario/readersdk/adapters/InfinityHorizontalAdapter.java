package com.sollario.readersdk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.Fragment_Basic;

import java.util.ArrayList;

/**
 * Horizontal pager over an edition. With mUsesSpreads the cover stands alone and the following pages
 * come in pairs (1-2, 3-4, ...) as double-page spreads; otherwise there is one page per position.
 * Subclasses choose the fragments through getDPSFragment and getHorizontalFragment.
 */
public abstract class InfinityHorizontalAdapter extends FragmentStatePagerAdapter {

    public ArrayList<ReaderPage> mPages = new ArrayList<>();
    public boolean mUsesSpreads;

    public InfinityHorizontalAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        if (mUsesSpreads && mPages.size() > 0) {
            return 1 + mPages.size() / 2;
        }
        return mPages.size();
    }

    /** First page shown at a pager position. */
    public int getPageForPosition(int position) {
        return (mUsesSpreads && position > 0) ? position * 2 - 1 : position;
    }

    /** Pager position showing a page. */
    public int getPositionForPage(int page) {
        return mUsesSpreads ? (page + 1) / 2 : page;
    }

    @Override
    public Fragment getItem(int position) {
        int page = getPageForPosition(position);
        Fragment_Basic fragment;
        ReaderPage secondPage = null;
        if (mUsesSpreads) {
            fragment = getDPSFragment();
            if (page > 0 && page + 1 < mPages.size()) {
                secondPage = mPages.get(page + 1);
            }
        } else {
            fragment = getHorizontalFragment();
        }
        fragment.setArguments(Fragment_Basic.createArguments(mPages.get(page), secondPage));
        return fragment;
    }

    protected abstract Fragment_Basic getDPSFragment();

    protected abstract Fragment_Basic getHorizontalFragment();
}
