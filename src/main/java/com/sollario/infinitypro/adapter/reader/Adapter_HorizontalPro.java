/*
 * Pager adapter that records each live page fragment by position in mFragments, so callers can
 * reach it. getItem and instantiateItem both record the fragment; destroyItem removes it and
 * reports the position to mFragmentDestroyedListener before the base destroys it. The DPS and
 * horizontal pages are built from the Pro fragment subclasses.
 */
package com.sollario.infinitypro.adapter.reader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_DPSPro;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_HorizontalPagePro;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.fragments.Fragment_Basic;

public class Adapter_HorizontalPro extends InfinityHorizontalAdapter {
	
	/**
	 * Position to fragment for pages currently instantiated; entries are removed in destroyItem.
	 */
	public SparseArray<Fragment> mFragments;
	/**
	 * Optional; when set, told the position of each destroyed page.
	 */
	public Listeners.Listener_FragmentDestroyed mFragmentDestroyedListener;
	
    public Adapter_HorizontalPro(FragmentManager fragmentManager) {
		super(fragmentManager);
		mFragments = new SparseArray<Fragment>();
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = super.getItem(position);
		try{
			mFragments.put(position, fragment);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return fragment;
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Recording here as well as in getItem keeps the array current whichever path produced the
        // fragment.
        Object object = super.instantiateItem(container, position);
        try{
        	if(object instanceof Fragment) {
        		Fragment fragment = (Fragment) object;
        		mFragments.put(position, fragment);
        	}
        }catch(Exception ex) {
			ex.printStackTrace();
		}
        return object;
    }
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// Removed and reported before the base destroy runs, so the listener sees the position
			// already gone from mFragments.
			mFragments.remove(position);
			if (mFragmentDestroyedListener != null){
				mFragmentDestroyedListener.fragmentDestroyed(position);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		super.destroyItem(container, position, object);
	}

	@Override
	protected Fragment_Basic getDPSFragment() {
		return new Fragment_DPSPro();
	}

	@Override
	protected Fragment_Basic getHorizontalFragment() {
		return new Fragment_HorizontalPagePro();
	}
}
