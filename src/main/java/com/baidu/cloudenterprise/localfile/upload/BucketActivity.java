/*
 * Shows the grid of image folders (buckets) as the first step of picking images to upload. A
 * caller starts it through startActivityForUpload with the target path and owner uk. initView
 * reads these and then attaches a BucketFragment in no-choice mode, or reuses the one the fragment
 * manager kept. Tapping a folder opens UploadFileSelectActivity with an image filter, the folder
 * id and the same target. When that screen returns OK, its selected streams and target are copied
 * into this activity's result, and the activity finishes. The static REQUEST_CODE ties the
 * outgoing requests and the returned result together.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Window;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.localfile.model.FileGroup;
import com.baidu.cloudenterprise.localfile.utility.FilterType;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class BucketActivity extends BaseActivity implements BucketBottomFragment.IOnBottomClickListener,
        BucketFragment.IOnBucketClickListener, BucketFragment.IOnBucketSelectListener,
        ICommonTitleBarClickListener {
    
    /**
     * Extra key under which the tapped folder's id is handed to the file-select screen.
     */
    public static final String BUCKET_ID = "buket_id";

    private static final String TAG = "BucketActivity";

    private BucketFragment mBucketFragment;

    private BucketBottomFragment mBucketBottomFragment;

    private String mCurrentUploadPath;

    private long mCurrentOwnerUk;

    /**
     * Static, so it holds the code from the most recent startActivityForUpload call in the
     * process. It is used both to launch the child screen and to recognise that screen's reply.
     */
    private static int REQUEST_CODE;    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, because a window feature must be requested before any
        // content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    public static void startActivityForUpload(BaseFragment fragment, String toUploadPath, long toUploadUk,
            int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), BucketActivity.class);
        intent.putExtra("com.baidu.netdisk.FROM_UPLOAD_PATH", toUploadPath);
        intent.putExtra("com.baidu.netdisk.FROM_OWNER_UK", toUploadUk);
        fragment.startActivityForResult(intent, requestCode);
        // Stored after the launch is queued. This is early enough, because the code is only read
        // later, when this activity launches its child or receives a result.
        REQUEST_CODE = requestCode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_bucket;
    };

    @Override
    protected void initView() {
        // Creates a title bar over the decor view only if the base class has not already supplied
        // one.
        if (mTitleBar == null) {
            mTitleBar = new CommonTitleBar(this, this.getWindow().getDecorView());
        }
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setBackLayoutVisible(true);
        // Runs after the title bar exists, because initIntent also sets the centre label.
        initIntent();
        initFragment();
    }

    private void initIntent() {
        Intent intent = getIntent();
        mCurrentUploadPath = intent.getStringExtra("com.baidu.netdisk.FROM_UPLOAD_PATH");
        mCurrentOwnerUk = intent.getLongExtra("com.baidu.netdisk.FROM_OWNER_UK", 0);
        mTitleBar.setCenterLabel(R.string.choose_album);
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager already holds the earlier
        // BucketFragment. It is reused and only the click listener is attached again, so a second
        // grid is not stacked into the container.
        if (fm.findFragmentById(R.id.fragment_container) instanceof BucketFragment) {
            mBucketFragment = (BucketFragment) fm.findFragmentById(R.id.fragment_container);
            mBucketFragment.setOnBucketClickListener(this);
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // CHOICE_MODE_NONE makes a tap open the folder through onClick instead of toggling a
        // selection.
        mBucketFragment = BucketFragment.newInstance(BucketAdapter.CHOICE_MODE_NONE);
        mBucketFragment.setOnBucketClickListener(this);
        ft.add(R.id.fragment_container, mBucketFragment);
        ft.commit();
    }

    @Override
    public void onRightButtonClicked() {

    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onClick(String bucketId, String name) {
        launchChild(bucketId);
    }

    private void launchChild(String bucketId) {
        Intent intent = new Intent(BucketActivity.this, UploadFileSelectActivity.class);
        intent.putExtra("com.baidu.netdisk.FROM_UPLOAD_PATH", mCurrentUploadPath);
        intent.putExtra("com.baidu.netdisk.FROM_OWNER_UK", mCurrentOwnerUk);
        // The filter travels as the enum ordinal, so the receiver must map the int back to
        // FilterType.
        intent.putExtra("com.baidu.netdisk.FITER_TYPE", FilterType.EImage.ordinal());
        intent.putExtra(BUCKET_ID, bucketId);
        // Launched with the same REQUEST_CODE so that onActivityResult accepts the reply.
        startActivityForResult(intent, REQUEST_CODE);
        String path = "bucketId = " + bucketId;
    }

    @Override
    public void onBottomClick() {
        onBottomBtnClick();
    }

    @Override
    public void onSelect(int count) {
        if (mBucketBottomFragment != null) {
            mBucketBottomFragment.setBottomBtnText(count);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies with another code, a cancel, or no data leave this activity open with no result
        // set.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && null != data) {
            // 获取回传参数
            ArrayList<Parcelable> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            String path = data.getStringExtra("com.baidu.netdisk.TO_UPLOAD_PATH");
            long pathOwnerUk = data.getLongExtra("com.baidu.netdisk.TO_UPLOAD_UK", 0);
            // 设置回传intent
            Intent retData = new Intent();
            // The URIs, target path and owner uk are forwarded unchanged. The owner uk falls back
            // to 0 when the extra is missing. The original caller therefore receives the same
            // extras the file-select screen produced.
            retData.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            retData.putExtra("com.baidu.netdisk.TO_UPLOAD_PATH", path);
            retData.putExtra("com.baidu.netdisk.TO_UPLOAD_UK", pathOwnerUk);
            setResult(RESULT_OK, retData);
            // 结束
            finish();
        }
    }

    private void onBottomBtnClick() {
        // Finishes without calling setResult, so the caller only sees the default cancelled
        // result.
        ToastUtils.showToast(R.string.set_ablum_done);
        finish();
    }
    
    /**
     * Collects the summary path of every selected group, in SparseArray key order, folding each
     * one in through removeDuplicatePaths.
     */
    private List<String> getSelectedItemPaths() {
        List<String> selectedItemPaths = new ArrayList<String>();
        SparseArray<FileGroup> selectedItems = mBucketFragment.getSelectedItems();
        int length = selectedItems.size();
        for (int i = 0; i < length; i++) {
            FileGroup fileGroup = selectedItems.valueAt(i);
            String path = fileGroup.getSummary();
            removeDuplicatePaths(selectedItemPaths, path);
        }
        return selectedItemPaths;
    }
    
    /**
     * Adds path unless it is already present. The scan of existing entries stops at the first
     * entry that is either a child of path, or is path's parent or equal to it. A child entry is
     * removed and path is added in its place; for example, ["/a/b"] with "/a" becomes ["/a"]. When
     * the first entry is a parent, nothing is added; for example, ["/a"] with "/a/b" stays ["/a"].
     * The flag b also becomes true for each unrelated entry passed before the scan stops, and a
     * true flag adds path.
     */
    private void removeDuplicatePaths(List<String> list, String path) {
        if (list.size() == 0) {
            list.add(path);
        } else if (!list.contains(path)) {
            ListIterator<String> iter = list.listIterator();
            boolean b = false;
            while (iter.hasNext()) {
                String s = iter.next();
                if (isParentPath(path, s)) {
                    iter.remove();
                    b = true;
                    break;
                } else if (isParentPath(s, path) || s.equals(path)) {
                    break;
                } else {
                    b = true;
                }
            }
            if (b) {
                list.add(path);
            }
        }
    }
    
    private boolean isParentPath(String parentPath, String childPath) {
        // Appends the separator when it is missing, so a sibling whose name only begins with the
        // same characters does not match. An identical path does not match either, because it
        // lacks the trailing separator.
        return childPath.startsWith(parentPath.endsWith(FileUtils.PATH_SEPARATOR) ? parentPath : parentPath
                + FileUtils.PATH_SEPARATOR);
    }

    @Override
    public void onDestroy() {
        // Selection lives in the fragment's adapter, so it is cleared here before the activity
        // goes away.
        mBucketFragment.clearSelectItem();
        super.onDestroy();
    }
}
