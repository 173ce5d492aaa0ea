/*
 * Supplies Fragment_VerticalPagePro pages to a vertical reader pager and keeps mFragments, a
 * position-to-fragment map of the pages the pager currently holds. Entries are added in both
 * getItem and instantiateItem, so the map is filled whichever path yields the fragment. They are
 * removed in destroyItem before the superclass tears the page down.
 */
package com.sollario.infinitypro.adapter.reader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.readersdk.adapters.InfinityVerticalAdapter;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;

public class Adapter_VerticalPro extends InfinityVerticalAdapter
{
    /**
     * Holds only positions that have not been destroyed; a lookup for any other position returns
     * null.
     */
    public SparseArray<Fragment> mFragments = new SparseArray<>();

    public Adapter_VerticalPro(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = super.getItem(position);

        try {
            mFragments.put(position, f);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);

        try {
            if(obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                mFragments.put(position, f);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            mFragments.remove(position);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // The superclass call runs even if the removal throws, so the page is still torn down.
        super.destroyItem(container, position, object);
    }

    @Override
    protected Fragment_InfinityVerticalPage getVerticalFragment() {
        return new Fragment_VerticalPagePro();
    }

}
