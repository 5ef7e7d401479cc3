/*
 * Lets the user pick a destination folder from two tabs, own cloud files (0) and shared files (1),
 * each a file-list fragment in a pager. handleIntent reads the source owner, path, origin and
 * share flag. For origins other than move or copy, it opens on the tab that matches the owner and
 * shows that path. Page changes update mCurrentIndex, the path label and the bottom buttons.
 * Select returns the current fragment's path and owner as RESULT_OK extras, and create-folder
 * opens a dialog for the current folder.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.widget.IBackKeyListener;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.pagertabstrip.PagerFixedTabStrip;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;

public class PickFilePathActivity extends BaseActivity implements ViewPager.OnPageChangeListener, ICommonTitleBarClickListener {

    private static final String TAG = "PickCloudFilePathActivity";
    public static final String EXTRA_PATH = "extra_path";
    public static final String EXTRA_OWNER_UK = "extra_owner_uk";
    public static final String EXTRA_WHERE_FROM = "extra_where_from";
    public static final String EXTRA_HAS_SHARE_FILE = "extra_has_share_file";

    /**
     * Owner and path to show at start; they are copied from the source values only for origins
     * other than move or copy.
     */
    long mOwnerUk = 0;
    String mCurrentPath = "/";

    /**
     * Owner and path exactly as the caller passed them in the intent.
     */
    long mSourceOwnerUk;
    String mSourcePath;
    /**
     * Tab currently on screen, either TAB_CLOUD_FILE or TAB_SHARE_FILE; onPageSelected keeps it up
     * to date and fragments read it through getCurrentIndex.
     */
    protected int mCurrentIndex = 0;

    private TextView mTextView;
    PickPathPagerAdapter mPageAdapter;

    boolean hasShareFile;
    int mPageCount = 2;

    private ViewPager mViewPager;
    private PagerFixedTabStrip mPagerTabStrip;
    private Button mCreateFolderButton;
    private Button mSelectButton;

    /**
     * Stays 0 when the caller sends no origin; otherwise it holds FROM_MOVE_FILE or
     * FROM_COPY_FILE.
     */
    int whereFrom = 0;
    public static final int FROM_MOVE_FILE = 1;
    public static final int FROM_COPY_FILE = 2;
    public static final int TAB_CLOUD_FILE = 0;
    public static final int TAB_SHARE_FILE = 1;
    public static final int CODE_MOVE_PICK_PATH = 1;
    public static final int CODE_COPY_PICK_PATH = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent uses mPagerTabStrip and mTextView, so initView must already have run by
        // this point.
        handleIntent(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick_file_path;
    }

    @Override
    protected void initView() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setRightLayoutVisible(false);
        mTitleBar.setCenterLabel(R.string.pick_file_path_title);

        mTextView = (TextView) findViewById(R.id.selected_path_text);
        mViewPager = (ViewPager) findViewById(R.id.fragment_container);
        mPageAdapter = new PickPathPagerAdapter(PickFilePathActivity.this, getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        mPagerTabStrip = (PagerFixedTabStrip) findViewById(R.id.pager_tab_strip);
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(this);

        mCreateFolderButton = (Button) findViewById(R.id.button_create_folder);
        mCreateFolderButton.setOnClickListener(new CreateDirectoryClickListener(this));

        mSelectButton = (Button) findViewById(R.id.button_select);
        mSelectButton.setOnClickListener(new SelectPathClickListener(this));
    }

    final void showDialog(final Activity activity, int messageId, int posText, int negText, int titleId) {

        BaseDialogBuilder baseDialogBuilder = new BaseDialogBuilder();

        final Dialog dialog = baseDialogBuilder.createDialog(activity, messageId, posText, negText, titleId);
        baseDialogBuilder.setListener(new PathConfirmListener(this, dialog));
    }


    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setSelectedPath(String path) {
        // Null or "/" shows the tab's name instead of a path; for example, the root on the share
        // tab shows the shared-files label inside R.string.pick_file_path.
        if (path == null || "/".equals(path)) {
            if (mCurrentIndex == PickFilePathActivity.TAB_CLOUD_FILE) {
                mTextView.setText(getString(R.string.pick_file_path, getString(R.string.tab_cloudfile)));
            } else {
                mTextView.setText(getString(R.string.pick_file_path, getString(R.string.tab_sharefile)));
            }
            return;
        }
        mTextView.setText(getString(R.string.pick_file_path, path));
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            whereFrom = intent.getIntExtra(EXTRA_WHERE_FROM, 0);
            mSourceOwnerUk = getIntent().getLongExtra(EXTRA_OWNER_UK, 0);
            mSourcePath = getIntent().getStringExtra(EXTRA_PATH);
            hasShareFile = intent.getBooleanExtra(EXTRA_HAS_SHARE_FILE, false);
            // Move and copy pickers skip this block, leaving owner 0, path "/" and the start tab
            // unchanged.
            if (whereFrom != FROM_MOVE_FILE && whereFrom != FROM_COPY_FILE) {
                mOwnerUk = mSourceOwnerUk;
                mCurrentPath = mSourcePath;
                // A positive owner other than the account's getUk() value starts on the
                // shared tab.
                if (mOwnerUk > 0 && mOwnerUk != AccountManager.getInstance().getUk()) {
                    mPagerTabStrip.initTabPosition(TAB_SHARE_FILE);
                } else {
                    mPagerTabStrip.initTabPosition(TAB_CLOUD_FILE);
                }
                setSelectedPath(mCurrentPath);
            }
        }
    }

    @Override
    public void onRightButtonClicked() {

    }

    @Override
    public void onBackButtonClicked() {
        // The current tab's fragment must implement IBackKeyListener and is asked first; the
        // activity finishes only when the fragment does not consume back.
        IBackKeyListener backKeyListener = (IBackKeyListener) mPageAdapter.getFragment(mCurrentIndex);
        boolean consume = backKeyListener.onBackKeyPressed();
        if (!consume) {
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // The system back key goes through the same fragment-first logic as the title bar's back
        // button.
        onBackButtonClicked();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        // The cloud tab always enables the buttons. The share tab enables them only below its
        // root, because setBottomButtonEnabled forces true only on the cloud tab.
        if (mCurrentIndex == 0) {
            setBottomButtonEnabled(true);
        }
        Fragment fragment = mPageAdapter.getFragment(mCurrentIndex);
        // When the adapter returns no fragment for the page, the share tab's buttons and the label
        // keep their previous state.
        if (fragment != null) {
            if (mCurrentIndex == 1) {
                setBottomButtonEnabled(!((BaseFileListFragment) fragment).isRootDir());
            }
            setSelectedPath(((BaseFileListFragment) fragment).getCurrentPath());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    final void selectPath() {
        // MainActivity is named as the target, but the intent is only passed to setResult, so the
        // caller gets these extras in onActivityResult.
        Intent intent = new Intent(PickFilePathActivity.this, MainActivity.class);
        IFileView fileListView = (IFileView) mPageAdapter.getFragment(mCurrentIndex);
        intent.putExtra(EXTRA_PATH, fileListView.getCurrentPath());
        intent.putExtra(EXTRA_OWNER_UK, fileListView.getCurrentOwnerUk());
        setResult(RESULT_OK, intent);
        finish();
    }

    final void createDirectory() {
        // The new folder goes under the current tab's open folder and owner, and the fragment's
        // file permission is passed to the dialog.
        IFileView fileListView = (IFileView) mPageAdapter.getFragment(mCurrentIndex);
        CreateFolderHelper helper = new CreateFolderHelper(this, fileListView.getCurrentPath(),
                fileListView.getCurrentOwnerUk(), 1);
        helper.showCreateFolderDialog(fileListView.getFilePermission());
    }

    public void setBottomButtonEnabled(boolean enable) {
         // The cloud tab ignores the argument; for example, setBottomButtonEnabled(false) there
         // still enables both buttons.
         if (mCurrentIndex == TAB_CLOUD_FILE) {
             enable = true;
         }
         mSelectButton.setEnabled(enable);
         mCreateFolderButton.setEnabled(enable);
    }

    /**
     * This form sends no origin or share flag, so handleIntent reads origin 0 and opens on the
     * given path and on the owner's tab.
     */
    public static void startActivityForResult(Activity activity, int requestCode, long ownerUk, String path) {
        Intent intent = new Intent(activity, PickFilePathActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_OWNER_UK, ownerUk);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With FROM_MOVE_FILE or FROM_COPY_FILE, the path and owner are only stored as the source and
     * the picker does not jump to them.
     */
    public static void startActivityForResult(Activity activity, int requestCode, long ownerUk, String path, int whereFrom, boolean hasShareFile) {
        Intent intent = new Intent(activity, PickFilePathActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_OWNER_UK, ownerUk);
        intent.putExtra(EXTRA_HAS_SHARE_FILE, hasShareFile);
        intent.putExtra(EXTRA_WHERE_FROM, whereFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    final boolean isSameRoot(String sourceFileName, String destFileName) {
        // If either name is empty the result is false; identical names return true; otherwise the
        // result depends on whether FileUtils.getRootPath gives equal roots.
        if (TextUtils.isEmpty(sourceFileName) || TextUtils.isEmpty(destFileName)) return false;
        if (sourceFileName.equals(destFileName)) {
            return true;
        }
        String sourceRoot = FileUtils.getRootPath(sourceFileName);
        String destRoot = FileUtils.getRootPath(destFileName);
        return sourceRoot.equals(destRoot);
    }

}
