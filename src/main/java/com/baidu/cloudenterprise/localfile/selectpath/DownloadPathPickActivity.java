/*
 * Screen for choosing a download directory. It hosts a SingleSelectionSdcardFileFragment in
 * fragment_container, mirrors the fragment's current path in the title bar and a bottom label, and
 * returns the chosen path as a file Uri with RESULT_OK. initView wires the views, then reads the
 * "current_directory" extra, attaches the fragment, and seeds the title and path from storage, in
 * that order, because the last step writes into the fragment. The fragment and its loader
 * callbacks call updatePathViewAndTitle and setSelectAndRighButtonEnabled when the listed
 * directory changes. Back presses go to the fragment's own history stack.
 */
package com.baidu.cloudenterprise.localfile.selectpath;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.kernel.device.storage.StorageDevice;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

import java.io.File;

/**
 * 下载路径选择界面
 *
 */
public class DownloadPathPickActivity extends BaseActivity implements View.OnClickListener,
        ICommonTitleBarClickListener {

    /**
     * TAG.
     */
    private static final String TAG = "DownloadPathPickActivity";

    private Button mSelectOkBtn;
    /**
     * Taken from the launching intent's "current_directory" extra and shown only in the label at
     * the dual-storage root; null when the extra is absent.
     */
    private String mCurrentDirectory;
    private TextView mCurrentPath;
    private LinearLayout mCurrentPathLayout;
    /**
     * Re-found through the fragment manager after recreation, and only created and added when none
     * is attached yet.
     */
    private SingleSelectionSdcardFileFragment mContainerFragment;
    private TextView mDownloadPath;

    @Override
    protected void onCreate(Bundle bundle) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before any content view is set, so it runs before
        // super.onCreate.
        super.onCreate(bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_file_path_activity;
    }

    @Override
    protected void initView() {
        // Builds the title bar over the decor view only when the base class has not already
        // provided one.
        if (mTitleBar == null) {
            mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        }
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setBackLayoutVisible(true);
        // The right label acts as cancel. onRightButtonClicked finishes without setting a result.
        mTitleBar.setRightLabel(R.string.cancel);

        mSelectOkBtn = (Button) findViewById(R.id.bottom_btn);
        mSelectOkBtn.setOnClickListener(this);
        mSelectOkBtn.setEnabled(true);

        mCurrentPath = (TextView) findViewById(R.id.currentPath);
        mCurrentPathLayout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
        mDownloadPath = (TextView) findViewById(R.id.download_path_text);

        // initByIntent needs mSelectOkBtn already found, and initPathViewAndTitle needs
        // mContainerFragment set by initFragment.
        initByIntent();
        initFragment();
        initPathViewAndTitle();
    }

    private void initFragment() {
        // After a configuration change the fragment manager has already restored the fragment into
        // the container, so it is reused instead of adding a second copy.
        mContainerFragment = (SingleSelectionSdcardFileFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (mContainerFragment != null) {
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // All intent extras, or an empty Bundle, become the fragment's arguments, so the
            // fragment and its adapter read the same current_directory value.
            extras = (extras == null) ? new Bundle() : extras;
            mContainerFragment = SingleSelectionSdcardFileFragment.newInstance(extras);
        } else {
            mContainerFragment = new SingleSelectionSdcardFileFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_container, mContainerFragment);
        transaction.commit();
    }

    @Override
    public void onRightButtonClicked() {
        // No result is set before finishing, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is fully delegated. The fragment pops its directory history and finishes this
        // activity only when it pops the root or finds the stack empty.
        mContainerFragment.onBackKeyPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bottom_btn:
            onButtonSelectOkClicked();
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void initByIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mCurrentDirectory = extras.getString("current_directory");
            }
            mSelectOkBtn.setText(R.string.bind_alert_ok);
        }
    }

    /**
     * Called after each directory load. At the root with both storages available, the list shows
     * the storage roots, so the current-directory label is shown and the bottom button bar is
     * hidden; anywhere else the label is hidden and the bar is shown.
     */
    public void setSelectAndRighButtonEnabled() {
        if (mContainerFragment.isDoubleSdcard() && mContainerFragment.isRootDir()) {
            showCurrentView(true);
            mCurrentPathLayout.setVisibility(View.GONE);
        } else {
            showCurrentView(false);
            mCurrentPathLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onButtonSelectOkClicked() {
        // When the fragment has no path yet, or an empty one, the click does nothing and the
        // screen stays open.
        String SelectedDownloadPath = mContainerFragment.getDownloadPath();
        if (!TextUtils.isEmpty(SelectedDownloadPath)) {
            Intent intent = new Intent();
            Uri uri = FileUtils.toUri(SelectedDownloadPath);
            intent.setData(uri);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void showCurrentView(boolean needShowInfo) {
        if (needShowInfo) {
            String dirLable = (mCurrentDirectory == null) ? "" : mCurrentDirectory;
            // 确定一条路径是哪个sdcard的
            StorageDevice storageDevice = StorageDevice.getInstance(this);
            String defaultStorageFilePath = storageDevice.getDefaultStoragePath();
            String secondStorageFilePath = storageDevice.getSecondStoragePath();

            // Only one storage prefix is rewritten, with the default storage checked first.
            // String.replace swaps every occurrence of the mount path for the name
            // FileUtils.getFileName gives for it.
            if (defaultStorageFilePath != null && dirLable.startsWith(defaultStorageFilePath)) {
                String lablePathPrefix = FileUtils.getFileName(defaultStorageFilePath);
                dirLable = dirLable.replace(defaultStorageFilePath, lablePathPrefix);
            } else if (secondStorageFilePath != null && dirLable.startsWith(secondStorageFilePath)) {
                String lablePathPrefix = FileUtils.getFileName(secondStorageFilePath);
                dirLable = dirLable.replace(secondStorageFilePath, lablePathPrefix);
            }
            String labelPath = null;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCurrentPath.getLayoutParams();
            // Landscape uses the single-line string and a 30dp bottom margin, portrait the
            // multi-line string and 150dp. In any other orientation labelPath stays null, so the
            // label text is cleared and the margins are reapplied unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                labelPath = getResources().getString(R.string.current_download_path_single_line, dirLable);
                params.setMargins(0, 0, 0, DisplayUtil.dpToPx(getApplicationContext(), 30.0F));
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                labelPath = getResources().getString(R.string.current_download_path, dirLable);
                params.setMargins(0, 0, 0, DisplayUtil.dpToPx(getApplicationContext(), 150.0F));
            }
            mCurrentPath.setLayoutParams(params);
            mCurrentPath.setText(labelPath);
            mCurrentPath.setVisibility(View.VISIBLE);
        } else {
            mCurrentPath.setVisibility(View.GONE);
        }
    }

    /**
     * 更新选择路径标题和路径显示
     */
    public void updatePathViewAndTitle() {
        String downloadPath = mContainerFragment.getDownloadPath();
        // A path ending in "/" means the fragment is at the root of its history. With both
        // storages available the title asks the user to pick one. With only one available, the
        // download path jumps to that storage's root and the title shows that storage's name.
        if (downloadPath.endsWith("/")) {
            StorageDevice storageDevice = StorageDevice.getInstance(this);
            if (storageDevice.hasDefaultStorage() && storageDevice.isDefaultStorageAvailable()
                    && storageDevice.hasSecondStorage() && storageDevice.isSecondStorageAvailable()) {
                mTitleBar.setCenterLabel(getString(R.string.selecte_default_download_position));
            } else if (storageDevice.hasDefaultStorage() && storageDevice.isDefaultStorageAvailable()) {
                File sdCard = storageDevice.getDefaultStorageFile();
                mTitleBar.setCenterLabel(sdCard.getName());
                mContainerFragment.setDownloadPath(sdCard.getAbsolutePath());
                mDownloadPath.setText(getString(R.string.download_path) + mContainerFragment.getDownloadPath());
            } else if (storageDevice.hasSecondStorage() && storageDevice.isSecondStorageAvailable()) {
                File sdCard = storageDevice.getSecondStorageFile();
                mTitleBar.setCenterLabel(sdCard.getName());
                mContainerFragment.setDownloadPath(sdCard.getAbsolutePath());
                mDownloadPath.setText(getString(R.string.download_path) + mContainerFragment.getDownloadPath());
            }
        } else {
            // Inside a directory the title shows that directory's name from FileUtils.getDirName,
            // with the pick-position string passed as its fallback.
            mTitleBar.setCenterLabel(FileUtils.getDirName(downloadPath,
                    getString(R.string.selecte_default_download_position)));
            mDownloadPath.setText(getString(R.string.download_path) + downloadPath);
        }
    }

    /**
     * 初始化路径显示以及title
     */
    private void initPathViewAndTitle() {
        // Makes the same storage decision as the root case of updatePathViewAndTitle. When neither
        // storage is available nothing is set, so the download path stays null and the OK button
        // does nothing.
        StorageDevice storageDevice = StorageDevice.getInstance(this);
        if (storageDevice.hasDefaultStorage() && storageDevice.isDefaultStorageAvailable()
                && storageDevice.hasSecondStorage() && storageDevice.isSecondStorageAvailable()) {
            mTitleBar.setCenterLabel(getString(R.string.selecte_default_download_position));
        } else if (storageDevice.hasDefaultStorage() && storageDevice.isDefaultStorageAvailable()) {
            File sdCard = storageDevice.getDefaultStorageFile();
            mTitleBar.setCenterLabel(sdCard.getName());
            mContainerFragment.setDownloadPath(sdCard.getAbsolutePath());
            mDownloadPath.setText(getString(R.string.download_path) + mContainerFragment.getDownloadPath());
        } else if (storageDevice.hasSecondStorage() && storageDevice.isSecondStorageAvailable()) {
            File sdCard = storageDevice.getSecondStorageFile();
            mTitleBar.setCenterLabel(sdCard.getName());
            mContainerFragment.setDownloadPath(sdCard.getAbsolutePath());
            mDownloadPath.setText(getString(R.string.download_path) + mContainerFragment.getDownloadPath());
        }

    }
}
