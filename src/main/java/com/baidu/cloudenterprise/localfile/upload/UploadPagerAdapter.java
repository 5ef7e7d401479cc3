/*
 * Supplies the activity's upload pages. getItem delegates to createFragment with the position as
 * the tab state, and getCount reads the activity's mPageCount. Positions 0 and 1 get fixed titles.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.CachedFragmentPagerAdapter;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

/**
 * 统一Pager展示的形式
 * 
 */
class UploadPagerAdapter extends CachedFragmentPagerAdapter {
    final UploadFileSelectActivity activity;

    public UploadPagerAdapter(UploadFileSelectActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = activity.createFragment(position);
        // The page created at the current index becomes the title bar's selected-mode listener
        // here, because ViewPager does not call onPageSelected for the first page it shows.
        if (position == activity.mCurrentIndex && fragment instanceof ITitleBarSelectedModeListener) {
            activity.getTitleBar().setSelectedModeListener(
                    (ITitleBarSelectedModeListener) fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return activity.mPageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = activity.getString(R.string.backup_label_not_yet_upload);
                break;
            case 1:
                title = activity.getString(R.string.both_unupload_upload);
                break;
            default:
                // mPageCount is only ever 1 or 2, so the pager never asks for a position that
                // reaches this branch.
                throw new IllegalArgumentException("页面位置 " + position
                        + " 不在正确的范围内");
        }
        return title;
    }
}
