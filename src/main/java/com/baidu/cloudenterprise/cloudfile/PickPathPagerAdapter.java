/*
 * Supplies the pages of the path picker: position 0 gets a cloud-file picker and every other
 * position a share-file picker, with the count taken from activity.mPageCount.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.sharefile.PickShareFilePathFragment;
import com.baidu.cloudenterprise.widget.CachedFragmentPagerAdapter;

class PickPathPagerAdapter extends CachedFragmentPagerAdapter {

    final PickFilePathActivity activity;

    public PickPathPagerAdapter(PickFilePathActivity activity, FragmentManager fragMgr) {
        super(fragMgr);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment rtn;
        if (position == 0) {
            rtn = new PickCloudFilePathFragment();
        } else {
            rtn = new PickShareFilePathFragment();

            // For the share tab opened as the current page, the bottom button is enabled only when
            // the fragment reports that it is not at the root.
            if (activity.mCurrentIndex == position) {
                // 当选择共享文件浏览的时候，需要判断是否为根目录。
                activity.setBottomButtonEnabled(!((BaseFileListFragment) rtn).isRootDir());
            }
        }
        // Only the current page gets the starting path and owner uk; other tabs are built without
        // arguments.
        if (activity.mCurrentIndex == position) {
            Bundle args = new Bundle();
            args.putString("extra_path", activity.mCurrentPath);
            args.putLong("extra_owner_uk", activity.mOwnerUk);
            rtn.setArguments(args);
        }
        return rtn;
    }

    @Override
    public int getCount() {
        return activity.mPageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.tab_cloudfile);
            case 1:
                return activity.getString(R.string.tab_sharefile);
            default:
                // Titles exist only for positions 0 and 1, so a page count above 2 throws here.
                throw new IllegalArgumentException("页面位置 " + position + " 不在正确的范围内");
        }
    }
}
