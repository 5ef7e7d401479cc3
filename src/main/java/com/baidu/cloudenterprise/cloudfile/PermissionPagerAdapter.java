/*
 * Feeds the permission description pager three fixed pages, with fragments built by
 * activity.createFragment and titles for edit, upload and view in that order.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.CachedFragmentPagerAdapter;

/**
 * 权限说明页面的ViewPager的Adapter。
 * 
 */
class PermissionPagerAdapter extends CachedFragmentPagerAdapter
{
    final PermissionDescriptionActivity activity;

    public PermissionPagerAdapter(PermissionDescriptionActivity activity, FragmentManager fragMgr)
    {
        super(fragMgr);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position)
    {
        // The activity builds each fragment; this adapter only passes the position on.
        return activity.createFragment(position);
    }

    @Override
    public int getCount()
    {
        // Must match the three cases in getPageTitle, where any other position throws.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case 0:
                return activity.getString(R.string.permission_edit_tab);
            case 1:
                return activity.getString(R.string.permission_upload_tab);
            case 2:
                return activity.getString(R.string.permission_view_tab);
            default:
                throw new IllegalArgumentException("页面位置 " + position + " 不在正确的范围内");
        }
    }
}
