/*
 * Supplies the notice pages and their tab views to the ViewPager and tab strip, leaving fragment
 * creation to the activity. The page count comes from the activity's mPageCount. Titles and tab
 * views are fixed per position, so any position outside 0..2 throws.
 */
package com.baidu.cloudenterprise.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.CachedFragmentPagerAdapter;
import com.baidu.cloudenterprise.widget.pagertabstrip.PagerTabProvider;

class NoticePagerAdapter extends CachedFragmentPagerAdapter implements PagerTabProvider {

    final MessageNoticeActivity activity;

    public NoticePagerAdapter(MessageNoticeActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // A page created while it is already current registers with the title bar here. Later
        // switches register in the activity's onPageSelected.
        BaseNoticeFragment fragment = activity.createFragment(position);
        if (position == activity.mCurrentIndex) {
          activity.getTitleBar().setSelectedModeListener(fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return activity.mPageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case MessageNoticeActivity.INDEX_FILE_TAB:
                title = activity.getString(R.string.file_notice_list);
                break;

            case MessageNoticeActivity.INDEX_SHARE_TAB:
                title = activity.getString(R.string.share_notice_list);
                break;

            case MessageNoticeActivity.INDEX_SYSTEM_TAB:
                title = activity.getString(R.string.system_notice_list);
                break;

            default:
                throw new IllegalArgumentException("页面位置 " + position + " 不在正确的范围内");
        }
        return title;
    }

    /**
     * Builds a new TabItemView on each call from the application context, with the same title
     * strings as getPageTitle, so strip tabs and page titles match.
     */
    @Override
    public View getTabView(int position) {
        TabItemView tabItem = new TabItemView(BaseApplication.getContext());
        switch (position) {
          case MessageNoticeActivity.INDEX_FILE_TAB:
              tabItem.setTitle(R.string.file_notice_list);
              break;

          case MessageNoticeActivity.INDEX_SHARE_TAB:
              tabItem.setTitle(R.string.share_notice_list);
              break;

          case MessageNoticeActivity.INDEX_SYSTEM_TAB:
              tabItem.setTitle(R.string.system_notice_list);
              break;

          default:
              throw new IllegalArgumentException("页面位置 " + position + " 不在正确的范围内");
      }
        return tabItem;
    }
}
