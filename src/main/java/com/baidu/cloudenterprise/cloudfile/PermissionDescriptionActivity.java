/*
 * Explains the three permission levels on a swipeable pager with a fixed tab strip. initView wires
 * a PermissionPagerAdapter to the pager and the strip, starts on the edit tab, and hooks up the
 * close button. createFragment builds a PermissionContentFragment for a tab index and passes the
 * index as the argument that fragment switches on.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.pagertabstrip.PagerFixedTabStrip;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

public class PermissionDescriptionActivity extends BaseActivity implements ICommonTitleBarClickListener {

    /**
     * These indexes match the cases PermissionContentFragment uses to choose the edit, upload and
     * view tables.
     */
    public static final int TAB_EDIT_INDEX = 0;
    public static final int TAB_UPLOAD_INDEX = 1;
    public static final int TAB_VIEW_INDEX = 2;
    private static final int PAGE_COUNT = 3;
    private int mCurrentIndex;
    private static final String TAG = "PermissionDescriptionActivity";

    private PermissionPagerAdapter mPagerAdapter;

    private ViewPager mPermissionPager;
    private Button mCloseButton;
    private PagerFixedTabStrip mPagerTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_description;
    }

    @Override
    protected void initView() {

        mPermissionPager = (ViewPager) findViewById(R.id.permission_pager);
        mPagerAdapter = new PermissionPagerAdapter(this, getSupportFragmentManager());
        mPermissionPager.setAdapter(mPagerAdapter);
        // With a limit of 3 and only 3 pages, every page's fragment stays alive while swiping
        // between the tabs.
        mPermissionPager.setOffscreenPageLimit(PAGE_COUNT);

        mPagerTabStrip = (PagerFixedTabStrip) findViewById(R.id.permission_tab);
        mPagerTabStrip.setViewPager(mPermissionPager);
        // Runs after the strip is bound to the pager and always starts on index 0, the edit tab.
        initTabPosition();
        mCloseButton = (Button) findViewById(R.id.permission_close);
        mCloseButton.setOnClickListener(new PermissionCloseListener(this));

    }
    private void initTabPosition() {
        mCurrentIndex = 0;
        mPagerTabStrip.initTabPosition(mCurrentIndex);
    }

    @Override
    public void onRightButtonClicked() {

    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    /**
     * The tab index is the only argument, so position 0, 1 or 2 shows edit, upload or view
     * respectively.
     */
    final Fragment createFragment(int pagerTabIndex) {
        Fragment fragment = new PermissionContentFragment();
        Bundle args = new Bundle();
        args.putInt(PermissionContentFragment.EXTRA_PERMISSION_TAB, pagerTabIndex);
        fragment.setArguments(args);
        return fragment;
    }
}
