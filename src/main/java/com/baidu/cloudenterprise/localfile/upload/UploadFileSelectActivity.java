/*
 * Hosts the screen where local files are picked for upload. The intent's FilterType decides
 * whether there is one file-browser page or two tabbed list pages, whose index doubles as their
 * tab state. A SelectPathFragment holds the target cloud path and the confirm button. The list
 * pages report selection and per-tab counts back through listener interfaces, which drive the
 * title bar's select-all label and enabled state. Confirming turns the current page's selected
 * files into Uris and returns them with the target path and owner id before finishing. Picking a
 * new path in PickFilePathActivity can confirm at once.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.Window;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.cloudfile.PickFilePathActivity;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.localfile.baseui.ISelectChangeListener;
import com.baidu.cloudenterprise.localfile.baseui.LocalFileBaseFragment;
import com.baidu.cloudenterprise.localfile.baseui.UploadFileListBaseFragment;
import com.baidu.cloudenterprise.localfile.model.FileItem;
import com.baidu.cloudenterprise.localfile.utility.FilterType;
import com.baidu.cloudenterprise.view.IPagerFragment;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.pagertabstrip.PagerFixedTabStrip;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

import java.util.ArrayList;
import java.util.List;

public class UploadFileSelectActivity extends BaseActivity implements OnPageChangeListener,
        ISelectChangeListener, IFragmentInterface, ITabChangeListener, ICommonTitleBarClickListener {
    private static final String TAG = "UploadFileSelectActivity";

    /**
     * Request code for PickFilePathActivity; onActivityResult acts only on results carrying it.
     */
    private static final int CREATE_FOLDER = 5;

    /**
     * Intent extra holding a FilterType ordinal. initByIntent indexes FilterType.values() with it,
     * so a value outside the enum's range throws.
     */
    public static final String FITER_TYPE = "com.baidu.netdisk.FITER_TYPE";
    /**
     * Index of the page treated as current. switchTab moves it, and getCurrentFragment,
     * onTabCountChanged and UploadPagerAdapter.getItem read it.
     */
    protected int mCurrentIndex;

    private UploadPagerAdapter mPageAdapter;

    private String mCurrentSelPath = "";

    /**
     * True while every row of the current page is selected, as last reported through
     * onSelectedCountChanged; onRightButtonClicked asks for the opposite.
     */
    private boolean mIsSelectedAll = false;

    private SelectPathFragment mSelectPathFragemnt;

    /**
     * Owner id returned with the chosen path. It falls back to 0 when the intent or the picker
     * result lacks it.
     */
    private long mCurrentOwnerUk;

    private FilterType curType;

    private String mTitle;

    private View mTabBox;
    private ViewPager mViewPager;
    private PagerFixedTabStrip mPagerTabStrip;
    /**
     * Read by UploadPagerAdapter.getCount. initFragment sets it to 1 for EAllFiles and 2
     * otherwise, before the adapter is attached.
     */
    int mPageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are accepted only before content is set, so the request precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_select_file_activity;
    }

    @Override
    protected void initView() {
        // initByIntent runs before initFragment because the page count, the first upload path and
        // createFragment all depend on the fields it fills.
        if (mTitleBar == null) {
            mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        }
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setBackLayoutVisible(true);

        mTitleBar.setRightLabel(R.string.select_all);
        initByIntent();
        initFragment();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        mSelectPathFragemnt = (SelectPathFragment) fm.findFragmentById(R.id.fragment_select_path);
        // After recreation the fragment manager already holds the path fragment, so it is reused
        // rather than added twice. The listener and first path are set on it again in both cases.
        boolean restored = mSelectPathFragemnt != null;
        if (!restored) {
            mSelectPathFragemnt = new SelectPathFragment();
        }
        mSelectPathFragemnt.setInterfaceListener(this);
        mSelectPathFragemnt.setFirstUploadPath(mCurrentSelPath);

        if (!restored) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_select_path, mSelectPathFragemnt);
            transaction.commit();
        }

        mTabBox = findViewById(R.id.pager_tab_strip);
        // All-files mode shows one page and hides the tab strip. Other types show two pages titled
        // by UploadPagerAdapter.getPageTitle.
        if (this.curType == FilterType.EAllFiles) {
            mTabBox.setVisibility(View.GONE);
            mPageCount = 1;
        } else {
            mTabBox.setVisibility(View.VISIBLE);
            mPageCount = 2;
        }
        // createfragment
        mViewPager = (ViewPager) findViewById(R.id.fragment_container);
        mPageAdapter = new UploadPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        // With a limit equal to the page count, both pages stay alive off screen, so switching
        // tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(mPageCount);
        mPagerTabStrip = (PagerFixedTabStrip) findViewById(R.id.pager_tab_strip);
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(this);
        mCurrentIndex = 0;
        mPagerTabStrip.initTabPosition(mCurrentIndex);
    }

    private void initByIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            mCurrentSelPath = intent.getStringExtra("com.baidu.netdisk.FROM_UPLOAD_PATH");
            mCurrentOwnerUk = intent.getLongExtra("com.baidu.netdisk.FROM_OWNER_UK", 0);
            // A missing extra defaults to the EAllFiles ordinal, which gives the single-page file
            // browser.
            curType = FilterType.values()[intent.getIntExtra(FITER_TYPE,
                    FilterType.EAllFiles.ordinal())];
        }
    }

    /**
     * The old page is told it is hidden before the index moves, and the new one is told it is
     * shown afterwards, so each IPagerFragment sees a hide and show pair.
     */
    private void switchTab(int index) {
        // 当前Tab不可见
        handleFragmentChange(false);
        mCurrentIndex = index;
        handleFragmentChange(true);
    }

    public void handleFragmentChange(boolean isVisibale) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof IPagerFragment) {
            IPagerFragment pagerFragment = (IPagerFragment) fragment;
            pagerFragment.onFragmentChanged(isVisibale);
        }
    }

    /**
     * 返回当前选中页的fragment
     */
    public Fragment getCurrentFragment() {
        return mPageAdapter.getFragment(mCurrentIndex);
    }

    /**
     * 创建列表Fragment
     */
    final Fragment createFragment(int tabState) {
        // Called from UploadPagerAdapter.getItem with the page position as tabState;
        // SDCardFragment ignores it. Besides building the page, it sets the title bar's centre
        // label from curType. Image pages also receive the "buket_id" intent extra. Any other
        // type, including a null curType, ends in IllegalArgumentException.
        Fragment fragment;
        if (curType == FilterType.EImage) {
            String buket_id = getIntent().getStringExtra("buket_id");
            mTitle = getResources().getString(R.string.choose_pic);
            mTitleBar.setCenterLabel(mTitle);
            fragment = UploadFileImageFragment.newInstance(buket_id, tabState);
        } else if (curType == FilterType.EVideo) {
            mTitle = getResources().getString(R.string.choose_video);
            mTitleBar.setCenterLabel(mTitle);
            fragment = UploadFileVideoFragment.newInstance(tabState);
        } else if (curType == FilterType.EDocument) {
            mTitle = getResources().getString(R.string.choose_doc);
            mTitleBar.setCenterLabel(mTitle);
            fragment = UploadFileDocumentFragment.newInstance(tabState);
        } else if (curType == FilterType.EAllFiles) {
            mTitle = getResources().getString(R.string.choose_file);
            mTitleBar.setCenterLabel(mTitle);
            fragment = new SDCardFragment();
        } else {
            throw new IllegalArgumentException("createFragment illegalArgument Exception");
        }
        // Pages of these base types are wired to this activity here, so their selection counts and
        // tab counts come back to onSelectedCountChanged and onTabCountChanged.
        if (fragment instanceof LocalFileBaseFragment) {
            LocalFileBaseFragment localFileBaseFragment = (LocalFileBaseFragment) fragment;
            localFileBaseFragment.setSelectChangeListener(this);
        }
        if (fragment instanceof UploadFileListBaseFragment) {
            UploadFileListBaseFragment uploadFileBaseFragment = (UploadFileListBaseFragment) fragment;
            uploadFileBaseFragment.setTabChangeListener(this);
        }
        return fragment;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // 暂时不用处理
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 暂时不用处理
    }

    @Override
    public void onPageSelected(int position) {
        // switchTab runs first, so getCurrentFragment below already returns the new page, which
        // then replaces the title bar's selected-mode listener.
        switchTab(position);
        // 对于不同的，进行相应的处理
        if (getCurrentFragment() instanceof ITitleBarSelectedModeListener) {
            getTitleBar().setSelectedModeListener(
                    (ITitleBarSelectedModeListener) getCurrentFragment());
        }
    }

    @Override
    public void onSelectedCountChanged(int selectedCount, int totalCount) {
        // For example, 3 of 3 selected sets mIsSelectedAll and shows deselect-all. 0 of 0 takes
        // the else branch because of the totalCount check, so an empty list never counts as fully
        // selected and the right button is disabled.
        if (totalCount > 0 && selectedCount == totalCount) {
            mIsSelectedAll = true;
            mTitleBar.setRightLabel(R.string.deselect_all);
        } else {
            mIsSelectedAll = false;
            mTitleBar.setRightLabel(R.string.select_all);
        }
        mTitleBar.setRightEnable(totalCount > 0 ? true : false);
        // The path fragment shows the selected count on its confirm button.
        mSelectPathFragemnt.setSelectOKBtnText(selectedCount);
    }


    public void clickUnUploadTab() {
        // 暂时还不知道有什么处理
    }

    public void clickAllUploadTab() {
        // 暂时还不知道有什么处理
    }

    @Override
    public void clickUploadPathBtn() {
        onButtonUploadPathClicked();
    }

    @Override
    public void clickSelectOkBtn() {
        onButtonSelectOkClicked();
    }

    @Override
    public void onTabCountChanged(int tabState, int totalCount) {
        // Image pages show the count in the page's own text view, fetched by tab index 0 or 1.
        // Other types rewrite the tab strip title instead; both use formatted strings with
        // totalCount. If the reported tab is the current one and it is empty, the right button is
        // disabled, and a later non-zero count here does not enable it again.
        if (curType == FilterType.EImage) {
            if (tabState == 0) {
                UploadFileImageFragment fragment = (UploadFileImageFragment) mPageAdapter
                        .getFragment(0);
                fragment.setTextView(getString(R.string.upload_image_not_yet, totalCount));
            } else {
                UploadFileImageFragment fragment = (UploadFileImageFragment) mPageAdapter
                        .getFragment(1);
                fragment.setTextView(getString(R.string.upload_image_all, totalCount));
            }
        } else {
            if (tabState == 0) {
                mPagerTabStrip.changeTabTitle(0,
                        getString(R.string.backup_label_not_yet_upload_num, totalCount));
            } else {
                mPagerTabStrip.changeTabTitle(1,
                        getString(R.string.both_unupload_upload_num, totalCount));
            }
        }
        if (mCurrentIndex == tabState && totalCount == 0) {
            mTitleBar.setRightEnable(false);
        }
    }

    @Override
    public void onRightButtonClicked() {
        // 设为点击后要反向选择，第一次默认选择，所有变为false，再反向变为true
        LocalFileBaseFragment fragment = (LocalFileBaseFragment) getCurrentFragment();
        // With nothing selected, mIsSelectedAll is false, so this calls selectAll(true). Once the
        // page reports that every row is selected, the next click calls selectAll(false). The cast
        // requires the current page to be a LocalFileBaseFragment.
        fragment.selectAll(!mIsSelectedAll);
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 暂时还不知道有什么处理
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handed wholly to the current page, and super.onBackPressed is not called, so
        // this method never closes the activity by itself. Pages of other types make back do
        // nothing.
        if (getCurrentFragment() instanceof LocalFileBaseFragment) {
            ((LocalFileBaseFragment) getCurrentFragment()).onBackKeyPressed();
        }
    }

    /**
     * 选取结束
     */
    private void onButtonSelectOkClicked() {
        // The shown path may begin with the category_netdisk label, which is cut off so only the
        // part after it is returned. For example, label L and path "L/docs" give "/docs".
        String startPath = mCurrentSelPath;

        String prefix = getString(R.string.category_netdisk);
        if (startPath.startsWith(prefix)) {
            startPath = startPath.substring(prefix.length());
        }

        Fragment fr = getCurrentFragment();
        List<FileItem> items = ((LocalFileBaseFragment) fr).getSelectedFiles();

        Intent i = new Intent();
        if (null != items && 0 != items.size()) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            int emptyNumber = 0;
            // Null items and directories are skipped silently. Files whose path FileUtils.toUri
            // cannot convert are counted and reported by a single toast, while the others are
            // still returned.
            for (FileItem ii : items) {
                if (null == ii || ii.getType() == FileItem.FileType.EDirectory) {
                    continue;
                } else {
                    Uri m = FileUtils.toUri(ii.getPath());
                    if (m == null) {
                        emptyNumber += 1;
                    } else {
                        uris.add(m);
                    }
                }
            }

            if (emptyNumber > 0) {
                ToastUtils.showToast(this, R.string.upload_file_all_empty);
            }
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            i.putExtra("com.baidu.netdisk.TO_UPLOAD_PATH", startPath);
            i.putExtra("com.baidu.netdisk.TO_UPLOAD_UK", mCurrentOwnerUk);
        }

        // RESULT_OK is sent even with no selection, but then the intent carries no extras at all.
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * 选择上传的路径
     */
    private void onButtonUploadPathClicked() {
        // The current path and owner are passed along, and the picker's answer comes back to
        // onActivityResult under CREATE_FOLDER.
        PickFilePathActivity.startActivityForResult(this, CREATE_FOLDER, mCurrentOwnerUk,
                mCurrentSelPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 只处理选择上传路径成功返回的结果，已有选中文件时直接结束选取
        if (CREATE_FOLDER == requestCode && Activity.RESULT_OK == resultCode && null != data) {
            // Missing extras give a null path and owner 0. The path fragment is updated before the
            // selection is confirmed, so the returned path is the newly picked one.
            mCurrentSelPath = data.getStringExtra("extra_path");
            mCurrentOwnerUk = data.getLongExtra("extra_owner_uk", 0);
            mSelectPathFragemnt.setUploadPath(mCurrentSelPath);
            List<FileItem> items = ((LocalFileBaseFragment) getCurrentFragment())
                    .getSelectedFiles();
            if (items != null && items.size() != 0) {
                onButtonSelectOkClicked();
            }
        }
    }
}
