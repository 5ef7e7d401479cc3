/*
 * Serves the ViewPagerManager's item list to the ViewPager. Each page object is the ItemView's own
 * view, which is added to and removed from the container directly.
 */
package com.baidu.cloudenterprise.account;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class GuidePagerAdapter extends PagerAdapter {
    final ViewPagerManager manager;

    GuidePagerAdapter(ViewPagerManager manager) {
        this.manager = manager;
    }

    @Override
    public int getCount() {
        // Reads the manager's list on every call, so once clear() nulls it the pager sees zero
        // pages.
        return manager.mItemList == null ? 0 : manager.mItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on a data change.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemView itemView = manager.mItemList.get(position);
        View view = itemView.getItemView();
        container.addView(view);
        return view;
    }
}
