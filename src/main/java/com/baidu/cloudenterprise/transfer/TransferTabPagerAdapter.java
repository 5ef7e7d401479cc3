/*
 * Supplies the transfer tab pages to a pager. Pages come from the owning fragment's
 * createFragment, the count from its mPageCount, and titles for positions 0 and 1 from string
 * resources.
 */
package com.baidu.cloudenterprise.transfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.CachedFragmentPagerAdapter;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

class TransferTabPagerAdapter extends CachedFragmentPagerAdapter {

    final TransferListTabFragment fragment;

    public TransferTabPagerAdapter(final TransferListTabFragment transferListTabFragment, final FragmentManager fm) {
        super(fm);
        this.fragment = transferListTabFragment;
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment frag = fragment.createFragment(position);
        // Only the page at mCurrentIndex that implements the listener becomes the title bar's
        // selected-mode listener. Because getItem runs when a page is created, pages created at
        // other positions are not registered here.
        if (frag instanceof ITitleBarSelectedModeListener
                && position == fragment.mCurrentIndex) {
            fragment.getTitleBar().setSelectedModeListener((ITitleBarSelectedModeListener) frag);
        }
        return frag;
    }

    @Override
    public int getCount() {
        return fragment.mPageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = fragment.getString(R.string.download_list);
                break;
            case 1:
                title = fragment.getString(R.string.upload_list);
                break;
            default:
                // Titles exist only for positions 0 and 1, and any other position throws.
                // mPageCount must therefore stay at 2 or below whenever titles are requested.
                throw new IllegalArgumentException("页面位置 " + position + " 不在正确的范围内");
        }
        return title;
    }
}
