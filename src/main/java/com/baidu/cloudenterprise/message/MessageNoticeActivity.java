/*
 * Hosts the message center: a three-page ViewPager of notice lists (file, share, system), a fixed
 * tab strip and a title bar whose right button goes to the current list. initView builds the pager
 * and strip, then picks the starting tab from the intent. Page changes go through switchTab, which
 * tells the old fragment it is hidden and the new one it is shown, then clears the new tab's
 * badge. Fragments report new messages through onNewMessageRec, which badges their tab when it is
 * not the current one. The adapter reads mCurrentIndex and mPageCount directly and calls back
 * createFragment for each page.
 */
package com.baidu.cloudenterprise.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.view.IPagerFragment;
import com.baidu.cloudenterprise.widget.pagertabstrip.PagerFixedTabStrip;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

/**
 * 消息中心页面，包含通知列表选项卡
 */
public class MessageNoticeActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, BaseNoticeFragment.OnNewMessageRecListener,
        ICommonTitleBarClickListener {
    private static final String TAG = "MessageNoticeActivity";

    /**
     * 第一个tab页标签位置
     */
    public static final int INDEX_FILE_TAB = 0;

    /**
     * 第二个tab标签位置
     */
    public static final int INDEX_SHARE_TAB = 1;

    /**
     * 第三个tab标签位置
     */
    public static final int INDEX_SYSTEM_TAB = 2;

    /**
     * 显示的页面个数
     */
    private static final int PAGE_COUNT = 3;

    private ViewPager mViewPager;
    private NoticePagerAdapter mPageAdapter;
    private PagerFixedTabStrip mPagerTabStrip;
    /**
     * Index of the visible tab. The adapter and isCurTab read it, and onNewMessageRec compares
     * against it to decide whether to badge a tab.
     */
    protected int mCurrentIndex;

    /**
     * 显示的页面数目默认值
     */
    int mPageCount = PAGE_COUNT;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_notice;
    }

    @Override
    protected void initView() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setCenterLabel(R.string.message_notice_title);
        mTitleBar.setRightLabel(R.string.message_select_mode);
        mTitleBar.setRightEnable(false);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTopTitleBarClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.fragment_container);
        mPageAdapter = new NoticePagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        // The limit equals the page count, so every page stays attached once created rather than
        // being destroyed when scrolled away.
        mViewPager.setOffscreenPageLimit(PAGE_COUNT);

        mPagerTabStrip = (PagerFixedTabStrip) findViewById(R.id.pager_tab_strip);
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(this);

        // getCount reads mPageCount on each call, so after restoring it the adapter must be told
        // the data changed.
        if (mPageCount == 1) {
            // 自动修正页面个数
            mPageCount = PAGE_COUNT;
            mPageAdapter.notifyDataSetChanged();
        }

        initTabPosition();
    }

    /**
     * Picks the starting tab from the intent extra msg_type_key. A value of 1 opens the system tab
     * (2) and 2 opens the share tab (1). Any other value, a missing extra or a null intent keeps
     * the file tab (0). Example: type 1 gives mCurrentIndex 2.
     */
    private void initTabPosition() {
        mCurrentIndex = MessageNoticeActivity.INDEX_FILE_TAB;
        Intent intent = getIntent();
        if (null == intent) {
            mPagerTabStrip.initTabPosition(mCurrentIndex);
            return;
        }
        
        if (intent.hasExtra("msg_type_key")) {
            int type = intent.getIntExtra("msg_type_key", 3);
            switch (type) {
            case 1:
                mCurrentIndex = MessageNoticeActivity.INDEX_SYSTEM_TAB;
                break;

            case 2:
                mCurrentIndex = MessageNoticeActivity.INDEX_SHARE_TAB;
                break;

            default:
                break;
            }
        }
        mPagerTabStrip.initTabPosition(mCurrentIndex);
    }
    
    @Override
    public CommonTitleBar getTitleBar() {
    	return mTitleBar;
    }

    /**
     * The outgoing fragment is told it is hidden before mCurrentIndex changes, and the incoming
     * one that it is shown after. The order matters because handleFragmentChange always acts on
     * the fragment at mCurrentIndex.
     */
    private void switchTab(int index) {
        String logMessage = "switchTab::index = " + index;
        handleFragmentChange(false);

        mCurrentIndex = index;
        handleFragmentChange(true);
        showTag(mCurrentIndex, false);
    }
    
    /**
     * Does nothing if the strip has no tab view for the index.
     */
    private void showTag(int index, boolean shouldShowTag) {
    	TabItemView tabItemView = (TabItemView) mPagerTabStrip.getTabView(index);
        if (tabItemView != null) {
        	if (shouldShowTag) {
        		tabItemView.showMessageTag();
        	} else {
        		tabItemView.hideMessageTag();
        	}
        }
    }

    public void handleFragmentChange(boolean showed) {
        Fragment fragment = getCurrentFragment();
        if (null != fragment && fragment instanceof IPagerFragment) {
            IPagerFragment pagerFragment = (IPagerFragment) fragment;
            pagerFragment.onFragmentChanged(showed);
        }
    }

    public Fragment getCurrentFragment() {
        return mPageAdapter.getFragment(mCurrentIndex);
    }

    @Override
    public void onBackPressed() {
        // In selection mode, Back is handled by the current fragment instead of closing the page.
        if (mTitleBar.isSelectedMode()) {
            ((BaseNoticeFragment) getCurrentFragment()).onBackKeyPressed();
        } else {
        	finish();
        }
    }

    @Override
    public void onRightButtonClicked() {
        ((BaseNoticeFragment) getCurrentFragment()).switchEditModeByTitleRightBtn();
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * After switching, the new fragment becomes the title bar's selection-mode listener, so those
     * events reach the visible page.
     */
    @Override
    public void onPageSelected(int position) {
        switchTab(position);
        Fragment curFragment = getCurrentFragment();
        if (curFragment instanceof ITitleBarSelectedModeListener) {
        	getTitleBar().setSelectedModeListener((ITitleBarSelectedModeListener) getCurrentFragment());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Called by the pager adapter for each page. The position decides the subclass and is stored
     * as the fragment's index, which onNewMessageRec maps back to a tab. Positions outside 0..2
     * throw.
     */
    final BaseNoticeFragment createFragment(int position) {
        BaseNoticeFragment fragment;
        switch (position) {
        case INDEX_SYSTEM_TAB:
            fragment = SystemNoticeFragment.createFragment(this,
                    position);
            break;

        case INDEX_FILE_TAB:
            fragment = FileNoticeFragment.createFragment(this,
                    position);
            break;

        case INDEX_SHARE_TAB:
            fragment = ShareNoticeFragment.createFragment(this,
                    position);
            break;

        default:
            throw new IllegalArgumentException("createFragment illegalArgument Exception");
        }
        return fragment;
    }

    @Override
    public void onNewMessageRec(BaseNoticeFragment fragment) {
        // 收到新消息时，提示到对应tab增加提示标签
    	int fragmentIndex = fragment.getIndex();
    	// The visible tab gets no badge. Switching to a tab hides its badge again in switchTab.
    	if (fragmentIndex != mCurrentIndex) {
    		showTag(fragmentIndex, true);
    	}
    }
    
    @Override
    public boolean isCurTab(int fragmentIndex) {
    	return mCurrentIndex == fragmentIndex;
    }
}
