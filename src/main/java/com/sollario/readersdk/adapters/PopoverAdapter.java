/*
 * Pages popover items in a fragment pager, one Fragment_PopoverItem per PopoverStub, each given
 * the stub's URL and the shared cache, listener and edition fields. Those fields are copied into
 * each fragment when it is created, so they must be set before the pager asks for items.
 * registeredFragments tracks the live fragment at each position: it is filled in getItem and
 * instantiateItem and cleared in destroyItem, so updateFontSize reaches only fragments that
 * currently exist.
 */
package com.sollario.readersdk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_PopoverItem;

import java.util.ArrayList;

public class PopoverAdapter extends FragmentStatePagerAdapter {

    //Data
    public ArrayList<PopoverStub> mStubs;
    public String mCachePath;
    /**
     * The same list instance is assigned to every fragment, so they all share it.
     */
    public ArrayList<String> mCacheFolder;

    //Listeners
    public Listeners.PopoverLoadedListener loadedListener;

    //Edition
    public EditionStub edition;

    //UI - Registered popover fragments
    public SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public PopoverAdapter(FragmentManager mgr) {
        super(mgr);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment_PopoverItem item = null;
        try {
            item = getPopoverItem();
            PopoverStub stub = mStubs.get(i);
            item.mDownloadUrl = stub.url;
            item.mCacheFolder = mCacheFolder;
            item.mCachePath = mCachePath;
            item.loadedListener = loadedListener;
            // Zero-based pager position, passed through unchanged.
            item.pageNumber = i;
            item.edition = edition;
            if (item != null) {
                registeredFragments.put(i, item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            item = null;
        }
        return item;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The state adapter can hand back a restored fragment without calling getItem, so the
        // fragment is also registered here to keep the map complete.
        Object object = super.instantiateItem(container, position);
        try {
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                registeredFragments.put(position, fragment);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    /**
     * Hook for subclasses that need a different popover fragment; getItem configures whatever this
     * returns.
     */
    protected Fragment_PopoverItem getPopoverItem() {
        return new Fragment_PopoverItem();
    }

    @Override
    public int getCount() {
        try {
            if (mStubs != null) {
                return mStubs.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Removed before the superclass destroys the fragment, so updateFontSize no longer
            // reaches it.
            registeredFragments.remove(position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Passes the size string to every registered fragment that is a Fragment_PopoverItem and skips
     * any other kind; with none registered it does nothing.
     */
    public void updateFontSize(String textSize) {
        try {
            int length = registeredFragments.size();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    Fragment selectedFragment = registeredFragments.valueAt(i);
                    if (selectedFragment instanceof Fragment_PopoverItem) {
                        Fragment_PopoverItem popoverFragment = (Fragment_PopoverItem) selectedFragment;
                        popoverFragment.updateTextSize(textSize);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
