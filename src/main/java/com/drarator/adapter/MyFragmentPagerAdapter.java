/*
 * Pages over a list of BaseGattFragment instances held by reference, so changes made to the
 * caller's list show up after notifyDataSetChanged.
 */
package com.drarator.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drarator.base.BaseGattFragment;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<BaseGattFragment> mfragments;

    public MyFragmentPagerAdapter(FragmentManager mgr, List<BaseGattFragment> mfragments) {
        super(mgr);
        this.mfragments = mfragments;
    }

    @Override
    public int getCount() {
        return mfragments.size();
    }

    @Override
    public BaseGattFragment getItem(int position) {
        return mfragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that every page has moved, so all pages are recreated
        // on each notifyDataSetChanged.
        return POSITION_NONE;
    }
}
