/*
 * Shows the contents of an archive as a file list. The activity is launched with the path,
 * sub-path, owner, target, md5 and password extras. Those extras feed the title and both
 * fragments: the list fragment in the content frame and the footer fragment. Title-bar actions,
 * back presses and the footer's unzip-all button are all delegated to the list fragment. The
 * activity toggles an empty view, the footer and the list together.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.widget.EmptyView;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;
import com.baidu.cloudenterprise.widget.titlebar.ITitleBarSelectedModeListener;

public class UnzipFileListActivity extends BaseActivity implements ICommonTitleBarClickListener,
        ITitleBarSelectedModeListener {

    private static final String TAG = "UnzipFileListActivity";

    private UnzipFileListFragment mUnzipFileListFragment;
    
    private UnzipFileFooterFragment mUnzipFileFooterFragment;

    private EmptyView mBodyEmptyView;

    private Bundle mBundle;

    private View mFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without extras there is nothing to show, so the activity finishes instead of calling the
        // base onCreate.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finish();
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * The extras are stored under the keys that initTitle and the fragments read, and the whole
     * bundle becomes the fragments' arguments.
     */
    public static void startUnzipFileListActivity(Context context, String path, String subPath, long owner, long toUK,
            String fileMd5, String password) {

        Intent intent = new Intent(context, UnzipFileListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("extra_key_path", path);
        // subPath: 当前目录
        bundle.putString("extra_key_subpath", subPath);
        // owner: ownerUK
        bundle.putLong("extra_key_owner_uk", owner);

        bundle.putLong("extra_key_to_uk", toUK);

        bundle.putString("extra_key_file_md5", fileMd5);

        bundle.putString("extra_key_password", password);

        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    // 数据参数处理
    private void initData() {

        // onCreate only lets the activity proceed when extras exist, so this bundle is non-null
        // here.
        mBundle = getIntent().getExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unzip_filelist_layout;
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initView() {

        // initData must run first because the title and both fragments read mBundle. The empty
        // view is looked up last and is used only by the show and hide methods.
        initData();

        initTitle();

        initListFragment();

        initFooterFragment();

        initEmptyAndLoadingPage();
    }

    private void initListFragment() {
        // A fragment the manager has restored under this tag is reused, which avoids adding a
        // second list on recreation.
        mUnzipFileListFragment = (UnzipFileListFragment) getSupportFragmentManager().findFragmentByTag("UnzipFileListFragment");
        if (mUnzipFileListFragment != null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        mUnzipFileListFragment = UnzipFileListFragment.newInstance(mBundle);

        fragmentTransaction.add(R.id.content_framelayout, mUnzipFileListFragment, "UnzipFileListFragment");

        // commitAllowingStateLoss does not throw if state was already saved, but in that case the
        // add can be lost.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initFooterFragment() {
        // The footer frame is shown immediately; showEmptyView and showFooterView can hide it
        // later.
        mFooterView = findViewById(R.id.footer_framelayout);
        mFooterView.setVisibility(View.VISIBLE);
        // The footer's own TAG constant is the lookup key, so a restored footer is reused rather
        // than duplicated.
        mUnzipFileFooterFragment = (UnzipFileFooterFragment) getSupportFragmentManager().findFragmentByTag(UnzipFileFooterFragment.TAG);
        if (mUnzipFileFooterFragment != null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        mUnzipFileFooterFragment = UnzipFileFooterFragment.newInstance(mBundle);

        fragmentTransaction.add(R.id.footer_framelayout, mUnzipFileFooterFragment, UnzipFileFooterFragment.TAG);

        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showFooterView(boolean isShow) {
        if (isShow) {
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    private void initEmptyAndLoadingPage() {
        mBodyEmptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    /**
     * This needs initView to have run and the list fragment to exist. It hides the edit button,
     * the list and the footer together.
     */
    public void showEmptyView() {
        mBodyEmptyView.setEmptyText(R.string.unzip_file_empty_text);
        mBodyEmptyView.setVisibility(View.VISIBLE);
        getTitleBar().setRightLayoutVisible(false);
        mUnzipFileListFragment.showListView(false);
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * This exactly reverses showEmptyView, restoring the edit button, the list and the footer.
     */
    public void hideEmptyView() {
        mBodyEmptyView.setVisibility(View.GONE);
        getTitleBar().setRightLayoutVisible(true);
        mUnzipFileListFragment.showListView(true);
        mFooterView.setVisibility(View.VISIBLE);
    }

    public boolean isShowEmptyView() {
        // isShown is true only when this view and all its ancestors are visible and attached.
        return mBodyEmptyView.isShown();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initTitle() {

        // A title bar is created only when one is not already present, so an existing one is kept.
        if (mTitleBar == null) {
            mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        }

        mTitleBar.setBackLayoutVisible(true);
        // 设置监听事件
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setSelectedModeListener(this);

        // The title is derived from the archive path in two steps: first the file name, then that
        // name without its extension.
        String centerTitle = mBundle.getString("extra_key_path");
        centerTitle = FileUtils.getFileName(centerTitle);
        centerTitle = FileUtils.getNameWithoutExtension(centerTitle);
        mTitleBar.setCenterLabel(centerTitle);
        mTitleBar.setRightLabel(R.string.edit_button);
    }

    @Override
    public void onRightButtonClicked() {
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
    }
    
    @Override
    public void onBackButtonClicked() {
        // Back navigation belongs to the list fragment; the activity finishes directly only when
        // that fragment is missing.
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.backToParent();
        } else {
            finish();
        }
    }

    @Override
    public void onCancelClick() {
        // Cancelling selection mode takes the same path as going back.
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.backToParent();
        }
    }

    @Override
    public void onSelectAllClick() {
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.selectOrDeselectAll();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key is handled the same way as the title-bar back button.
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.backToParent();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Results are forwarded to the list fragment, which the activity looks up by its tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("UnzipFileListFragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void clickUnzipAllButton() {
        // The footer button's clicks arrive here and go to the list fragment when one exists.
        if (mUnzipFileListFragment != null) {
            mUnzipFileListFragment.clickUnzipAllButton();
        }
    }
}
