/*
 * Keeps a position-to-Fragment map in step with FragmentPagerAdapter so callers can reach the
 * fragment currently held for a page. Entries are added as pages are instantiated and removed as
 * they are destroyed, so getFragment returns null for any page outside that window.
 */
package com.baidu.cloudenterprise.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * 提供Fragment缓存功能的Adapter
 */
public abstract class CachedFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "CachedFragmentPagerAdapter";

    private SparseArray<Fragment> mFragments;

    public CachedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragments = new SparseArray<Fragment>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // The superclass may return a fragment the FragmentManager already holds rather than a new
        // one from getItem; caching its result covers both cases.
        mFragments.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragments.remove(position);
    }

    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }
}
