package com.sollario.mustachetest.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.mustachetest.fragment.rssfeed.Fragment_RssArticle;
import com.sollario.mustachetest.object.RssFeedItem;

import java.util.ArrayList;

/**
 * Pager adapter that builds one fragment per item in mData by creating the class named in
 * mFragmentType, and keeps the live fragments keyed by pager position.
 */
public class Adapter_ViewPager extends FragmentStatePagerAdapter {

	//Class Objects
	public ArrayList<? extends Parcelable> mData;		    			//The data for the ViewPager
	public SparseArray<Fragment> registeredFragments; 					//Hold a reference to the fragments keyed by their position in ViewPager
	public String mFragmentType;										//Class type for dynamically creating the Fragment for each item in the pager

	//---Initialisation------------------------------------------------------------------------------

	public Adapter_ViewPager(android.support.v4.app.FragmentManager fm){
		super(fm);
	}

	public Adapter_ViewPager(android.support.v4.app.FragmentManager fm, String fragmentType) {
		super(fm);

		try{
			registeredFragments = new SparseArray<Fragment>();

			//Store the class type that we want to create for each data item
			mFragmentType = fragmentType;

		}catch(Exception e){
			//could put reporting here
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if mData is unset, the position is out of range or the fragment class cannot be
	 * built. Exceptions are swallowed here.
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		try{

			//Get the data item
			Object data = mData.get(position);

			//Initialise an instance of the Fragment
			fragment = createFragment();

			//Add any arguments to the fragment and then return it
			Bundle args = new Bundle();
			if(fragment instanceof Fragment_RssArticle){
				//Add any arguments..
				Fragment_RssArticle webFrag = ((Fragment_RssArticle)fragment);

				if (data instanceof RssFeedItem) {
					webFrag.mRssFeedItem = (RssFeedItem)data;
				}
			}

			//Finished
			if(fragment != null && registeredFragments != null){
				// Fragments are also registered in instantiateItem, because the state adapter can
				// restore a saved fragment without calling getItem.
				registeredFragments.put(position, fragment);
			}


		}catch(Exception e){
			//could put reporting here
			e.printStackTrace();
			fragment = null;
		}

		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super reuses a restored fragment if one exists and calls getItem only when none does.
		Object fragment = super.instantiateItem(container, position);
		try
		{
			if(fragment instanceof Fragment) {
				registeredFragments.put(position, (Fragment) fragment);
			}
		}catch (Exception e){
			//could put reporting here
			e.printStackTrace();
		}

		return fragment;
	}


	/**
	 * This should be overriden in classes that extend this class. Can create any fragment
	 * class required as long as it extends Fragment.
	 */
	protected Fragment createFragment(){
		Fragment fragmentToReturn = null;
		try{

			// Try create the Fragment
			Class<?> classType = Class.forName(mFragmentType);
			// newInstance needs a public no-argument constructor. Without one it throws and null
			// is returned.
			Object classInstance = classType.newInstance();

			if (classInstance instanceof Fragment) {
				//We can cast it as a Fragment and add it to the ViewPager FragmentArray
				fragmentToReturn = (Fragment) classInstance;
			}
		}catch(Exception e){
			//could put reporting here
			e.printStackTrace();
		}
		return fragmentToReturn;
	}

	@Override
	public int getCount() {
		// Null data counts as an empty pager.
		return (mData!=null)?mData.size():0;
	}

	//---Lifecycle------------------------------------------------------------------------------------

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try{
			//Remove this instance from the array list we kept for those fragments
			if(registeredFragments!=null){
				// Keeps the map limited to fragments the pager still holds.
				registeredFragments.remove(position);
			}

		}catch(Exception e){
			//could put reporting here
			e.printStackTrace();
		}
		super.destroyItem(container, position, object);  	    			//Finish destroying any items
	}

}
