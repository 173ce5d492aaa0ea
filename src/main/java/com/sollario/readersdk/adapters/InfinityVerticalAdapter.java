/*
 * Gives the pager one page fragment per entry of mPages, so the pager's count and positions match
 * the page indices directly.
 */
package com.sollario.readersdk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;

import java.util.ArrayList;

/**
 * Vertical pager over an edition: one page per position. Subclasses choose the page fragment through
 * getVerticalFragment.
 */
public abstract class InfinityVerticalAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount and getItem read this list on each call, so after it changes the pager must be told
     * with notifyDataSetChanged.
     */
    public ArrayList<ReaderPage> mPages = new ArrayList<>();

    public InfinityVerticalAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment_InfinityVerticalPage fragment = getVerticalFragment();
        // A vertical page never has a second page, so null is passed. The subclass supplies a
        // fresh fragment, and its arguments are set before the pager adds it.
        fragment.setArguments(Fragment_Basic.createArguments(mPages.get(position), null));
        return fragment;
    }

    protected abstract Fragment_InfinityVerticalPage getVerticalFragment();
}
