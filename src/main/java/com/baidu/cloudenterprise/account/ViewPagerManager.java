/*
 * Binds a list of ItemView pages to a CustomViewPager and a PageIndexView, and forwards all three
 * page-change events to one optional listener. The constructor wires the adapter, this listener
 * and the index dots only when pager, index view and a non-empty list are all present. clear()
 * releases the pages and leaves the list null, after which getPageSize returns 0.
 */
package com.baidu.cloudenterprise.account;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.widget.PageIndexView;

import java.util.List;

public class ViewPagerManager implements ViewPager.OnPageChangeListener {
    private static final String TAG = "ViewPagerManager";
    private final CustomViewPager mViewPager;
    private final PageIndexView mPageIndexView;
    /**
     * Package-visible so GuidePagerAdapter can read it; it is null after clear().
     */
    List<ItemView> mItemList;
    private OnPagerSelectedListenner mOnPagerSelectedListenner;

    public ViewPagerManager(CustomViewPager viewPager, PageIndexView pageIndexView, List<ItemView> itemViewList) {
        this.mViewPager = viewPager;
        this.mPageIndexView = pageIndexView;
        this.mItemList = itemViewList;
        init();
    }

    private boolean init() {
        if ((mViewPager == null) || (mPageIndexView == null) || (CollectionUtil.isEmpty(mItemList))) {
            return false;
        }
        mViewPager.setAdapter(new GuidePagerAdapter(this));
        mViewPager.addOnPageChangeListener(this);
        // The dot count excludes the last page, which is the login page in the guide, so a 4-page
        // list gets 3 dots.
        mPageIndexView.initIndexView(mItemList.size() - 1);
        return true;
    }

    public void setScrollable(boolean scrollable) {
        mViewPager.setScrollable(scrollable);
    }

    public int getPageSize() {
        return (mItemList != null) ? mItemList.size() : 0;
    }

    public void setTouchable(boolean touchable) {
        mViewPager.setTouchable(touchable);
    }
    public void setOnPagerSelectedListenner(OnPagerSelectedListenner listenner) {
        this.mOnPagerSelectedListenner = listenner;
    }

    public void scroll2Positon(int position) {
        // Advances at most two pages per setCurrentItem call. For example, going from 0 to 5 sets
        // 2, then 4, then 5. Targets at or behind current plus two skip the loop and are set
        // directly.
        int tmp = getCurrentShowItemPos() + 2;
        while(position > tmp){
            mViewPager.setCurrentItem(tmp ,true);
            tmp += 2;
        }
        mViewPager.setCurrentItem(position ,true);
    }

    public int getCurrentShowItemPos() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPagerSelectedListenner != null) {
            mOnPagerSelectedListenner.onPageScrollStateChanged(state);
        }
    }

    /**
     * 将滑动事件转发给监听者
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPagerSelectedListenner != null) {
            mOnPagerSelectedListenner.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        mPageIndexView.selectedIndexView(position);
        // Dots hide on the last page, at or beyond the dot count, and whenever there are exactly
        // two pages; otherwise they show. Example: 4 pages give 3 dots, so position 3 hides them.
        if (position >= mPageIndexView.getPagerCount()) {
            mPageIndexView.setVisibility(View.GONE);
        }else if(mItemList.size() == 2){
            mPageIndexView.setVisibility(View.GONE);
        }else{
            mPageIndexView.setVisibility(View.VISIBLE);
        }

        if (mOnPagerSelectedListenner != null) {
            mOnPagerSelectedListenner.onPageSelected(position);
        }
    }

    /**
     * 释放资源
     */
    public void clear(){
        // Each page's own clear runs before the list is emptied and dropped.
        for (ItemView itemView : mItemList) {
            itemView.clear();
        }
        mItemList.clear();
        mItemList = null;
    }

    public interface OnPagerSelectedListenner {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
