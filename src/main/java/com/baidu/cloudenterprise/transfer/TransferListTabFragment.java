/*
 * Hosts the download and upload transfer lists as two pages of a ViewPager, under a fixed tab
 * strip and a title bar. onCreate registers a TransferListHandler with MessageDispatcher and
 * registers FinishedIndicatorHelper, and onDestroy undoes both. The starting tab comes from
 * FinishedIndicatorHelper's count, or from a pending index set through setTabIndex, which onResume
 * and onHiddenChanged apply once. Page selection runs through switchTab, which tells the old and
 * new child pages about the change, clears the matching completion notification and binds the
 * title bar's selection mode to the new page. Title-bar clicks and the back key are forwarded to
 * the current child list.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.utils.MessageDispatcher;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.view.IPagerFragment;
import com.baidu.cloudenterprise.widget.pagertabstrip.PagerFixedTabStrip;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

/**
 * Transfer tab fragment, includes UploadListFragment & DownloadListFragment
 *
 */
public class TransferListTabFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, ICommonTitleBarClickListener {
    public static final String TAG = "TransferListTabFragment";

    /**
     * Page positions used by createFragment, switchTab and statisticsFunc: 0 is the download list
     * and 1 is the upload list.
     */
    public static final int INDEX_DOWNLOAD_TAB = 0;

    public static final int INDEX_UPLOAD_TAB = 1;

    public static final String EXTRA_TRANSFER_TAB_INDEX_KEY = "EXTRA_TRANSFER_TAB_INDEX_KEY";

    public static final String EXTRA_SPEED_UP_SHOW = "EXTRA_SPEED_UP_SHOW";

    private static final int PAGE_COUNT = 2;

    /**
     * Page count used when building pages; initTabs restores it to PAGE_COUNT and notifies the
     * adapter if it had dropped to 1.
     */
    int mPageCount = PAGE_COUNT;

    ViewPager mViewPager;

    /**
     * Index of the selected page, updated by switchTab; getCurrentFragment looks up the child page
     * with it.
     */
    protected int mCurrentIndex;
    private PagerFixedTabStrip mPagerTabStrip;

    private TransferTabPagerAdapter mPageAdapter;

    private View mTabBox;

    private TransferListHandler mTransferHandler;

    /**
     * Pending tab to show, where -1 means none. setTabIndex writes it, and onResume or
     * onHiddenChanged(false) applies it and resets it to -1 so it takes effect only once.
     */
    protected int mSetTabIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is given this fragment and stays registered until onDestroy removes it.
        mTransferHandler = new TransferListHandler(this);
        MessageDispatcher.registerHandler(mTransferHandler);
        FinishedIndicatorHelper.getInstance().register();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Indicators are hidden on each resume, and again on stop and on every change in hidden
        // state.
        FinishedIndicatorHelper.getInstance().hideAll();

        if (mSetTabIndex > -1) {
            mPagerTabStrip.initTabPosition(mSetTabIndex);
            mSetTabIndex = -1;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FinishedIndicatorHelper.getInstance().hideAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without attaching to the container; the returned view is what the fragment
        // shows.
        mLayoutView = inflater.inflate(R.layout.fragment_transfer_list_tab, null, false);

        return mLayoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Must run once the view exists: it looks up the pager and tab strip from rootView, and
     * initTabs at the end needs mTabBox, mPageAdapter and mPagerTabStrip already set.
     */
    protected void initView(View rootView) {
        mTitleBar = new CommonTitleBar(getActivity(), rootView);
        mTitleBar.setTopTitleBarClickListener(this);

        // mTabBox and mPagerTabStrip come from the same view id, so showTabs makes the strip
        // itself visible.
        mTabBox = rootView.findViewById(R.id.pager_tab_strip);

        mViewPager = (ViewPager) rootView.findViewById(R.id.fragment_container);
        mPageAdapter = new TransferTabPagerAdapter(this, getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        // With the limit equal to the page count, both lists are kept alive offscreen, so
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(PAGE_COUNT);
        mPagerTabStrip = (PagerFixedTabStrip) rootView.findViewById(R.id.pager_tab_strip);
        mPagerTabStrip.setViewPager(mViewPager);
        // The strip forwards page changes to this fragment, so selecting a page runs
        // onPageSelected and then switchTab.
        mPagerTabStrip.setOnPageChangeListener(this);

        // The intent is passed along, but the starting tab is taken from FinishedIndicatorHelper's
        // count.
        initTabs(getActivity().getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the two registrations made in onCreate.
        MessageDispatcher.unregisterHandler(mTransferHandler);
        FinishedIndicatorHelper.getInstance().unregister();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public CommonTitleBar getTitleBar() {
        return mTitleBar;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Shows the tabs, restores two pages if the count had been reduced to 1, and selects the tab
     * numbered by FinishedIndicatorHelper's count; for example, a count of 1 opens the upload tab.
     */
    private void initTabs(Intent intent) {
        showTabs();
        if (mPageCount == 1) {
            mPageCount = PAGE_COUNT;
            mPageAdapter.notifyDataSetChanged();
        }
        mCurrentIndex = FinishedIndicatorHelper.getInstance().getCount();

        mPagerTabStrip.initTabPosition(mCurrentIndex);

    }

    /**
     * 设置要切换到的页，在onResume或重新显示时生效
     */
    public void setTabIndex(int tabIndex) {
        mSetTabIndex = tabIndex;
    }

    private void showTabs() {
        mTabBox.setVisibility(View.VISIBLE);
    }

    /**
     * When shown, selects the pending tab if one was set, otherwise the index saved in
     * FinishedIndicatorHelper. When hidden, it saves mCurrentIndex there; for example, hiding
     * while on upload stores 1, and showing again selects upload.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String msg = "onHiddenChanged = " + hidden;

        FinishedIndicatorHelper.getInstance().hideAll();
        if (!hidden) {
            if (mSetTabIndex > -1) {
                mPagerTabStrip.initTabPosition(mSetTabIndex);
                mSetTabIndex = -1;
            } else {
                mPagerTabStrip.initTabPosition(
                        FinishedIndicatorHelper.getInstance().getCount());
            }
        } else {
            FinishedIndicatorHelper.getInstance().setCount(mCurrentIndex);
        }
    }

    /**
     * The order matters. The old page gets onFragmentChanged(false) before mCurrentIndex changes,
     * then the new page gets true, because getCurrentFragment reads mCurrentIndex.
     */
    private void switchTab(int tabIndex) {
        String msg = "switchTab::index = " + tabIndex;
        handleFragmentChange(false);
        mCurrentIndex = tabIndex;
        handleFragmentChange(true);
        switch (tabIndex) {
            // Notification 1002 or 1003 is cancelled only when NotificationHelper reports the
            // matching transfer as done.
            case INDEX_DOWNLOAD_TAB:
                if (NotificationHelper.getDownloadDone()) {
                    NotificationHelper.cancelNotification(getContext(), 1002);
                }
                break;
            case INDEX_UPLOAD_TAB:
                if (NotificationHelper.getUploadDone()) {
                    NotificationHelper.cancelNotification(getContext(), 1003);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the adapter has no page for the current index, or when that page does not
     * implement IPagerFragment.
     */
    public void handleFragmentChange(boolean show) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof IPagerFragment) {
            ((IPagerFragment) currentFragment).onFragmentChanged(show);
        }
    }

    /**
     * Replaces the adapter so the child pages are built again, then selects download before moving
     * to the saved index. The index is copied first because selecting a page can run switchTab,
     * which rewrites mCurrentIndex.
     */
    public void reLoadData() {
        mPageAdapter = new TransferTabPagerAdapter(this, getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        final int index = mCurrentIndex;
        mViewPager.setCurrentItem(INDEX_DOWNLOAD_TAB);
        mViewPager.setCurrentItem(index);
    }

    /**
     * Builds the page for a tab index; any index other than 0 or 1 throws
     * IllegalArgumentException.
     */
    final Fragment createFragment(int tabIndex) {
        TransferListFragment fragment;
        switch (tabIndex) {
            case INDEX_DOWNLOAD_TAB:
                fragment = DownloadListFragment.createTransferListFragment();
                break;
            case INDEX_UPLOAD_TAB:
                fragment = UploadListFragment.createTransferListFragment();
                break;
            default:
                throw new IllegalArgumentException("createFragment illegalArgument Exception");
        }

        return fragment;
    }

    /**
     * handleFragmentChange null-checks this result, while onRightButtonClicked and
     * onBackKeyPressed cast it to TransferListFragment, the type createFragment returns for both
     * pages.
     */
    public Fragment getCurrentFragment() {
        return mPageAdapter.getFragment(mCurrentIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switchTab(position);
        Fragment fragment = getCurrentFragment();
        // The title bar's selection-mode callbacks are rebound to the newly selected page after
        // switchTab has updated mCurrentIndex.
        if (fragment instanceof ITitleBarSelectedModeListener) {
            getTitleBar().setSelectedModeListener((ITitleBarSelectedModeListener) fragment);
        }
    }

    @Override
    public void onRightButtonClicked() {
        TransferListFragment fragment = (TransferListFragment) getCurrentFragment();
        fragment.switchEditModeByTitleRightBtn();
    }

    @Override
    public void onBackButtonClicked() {
        onBackKeyPressed();
    }

    @Override
    public boolean onBackKeyPressed() {
        // Consumes the back key only while the title bar is in selection mode, and then defers to
        // the current list. Otherwise it returns false, leaving the key to the caller.
        if (mTitleBar != null && mTitleBar.isSelectedMode()) {
            TransferListFragment fragment = (TransferListFragment) getCurrentFragment();
            return fragment.onBackKeyPressed();
        }
        return false;
    }

    public void statisticsFunc() {
        // Records a show count for the current tab; indexes other than 0 and 1 record nothing.
        switch (mCurrentIndex) {
            case INDEX_DOWNLOAD_TAB:
                StatisticsReporter.getInstance().record("show_download_list_times");
                break;
            case INDEX_UPLOAD_TAB:
                StatisticsReporter.getInstance().record("show_upload_list_times");
            default:
                break;
        }
    }
}
