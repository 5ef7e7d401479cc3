/*
 * Common base for permission activities that records the outcome of a request. onCreate creates
 * the permission helper and message builder. System permission results and returning activity
 * results are forwarded to the helper, and the helper's OnPermissionCallback calls sort permission
 * names into one list per outcome. The lists only grow until onClearCatch empties all of them, so
 * subclasses read them after a request round to decide what to show.
 */
package com.baidu.cloudenterprise.permission.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.permission.IPermissionHelper;
import com.baidu.cloudenterprise.permission.OnPermissionCallback;
import com.baidu.cloudenterprise.permission.PermissionHelperFactory;
import com.baidu.cloudenterprise.permission.PermissionMessageBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PermissionBaseActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, OnPermissionCallback {
    /**
     * State codes stored per permission in the map built by PermissionDialogActivity. GRANTED
     * there also covers any permission not found in a denial list.
     */
    public static final int GRANTED = 1;
    // 用户拒绝过一次 但是还有下次机会
    public static final int DECLINED = 2;
    // 用户拒绝过一次 且选择了 不再询问，在系统设置界面可以手动开启这个权限
    public static final int REALLY_DECLINED = 3;
    // 在manifest 文件中声明失败
    public static final int NOT_IN_MANIFEST = 4;
    // 从界面传输的关键字，授权结果是通过Bundle 传递的
    public static final String KEY_ALL_PERMISSION_GRANTED = "key_all_permission_granted";
    /**
     * Extra holding the String array of permissions to request.
     */
    public static final String KEY_PERMISSION_ARRAY = "key_permission_array";
    public static final String KEY_PERMISSION_RESULT_FROM = "key_permission_result_from";
    // 申请权限的页面种类
    public static final String KEY_REQUEST_PERMISSION_TYPE = "key_request_permission_type";
    // 本页面界面申请的Activity request code
    public static final int ACTIVITY_REQUEST_CODE = 900;

    private final static String TAG = "PermissionBaseActivity";

    public String[] mRequestPermissions;
    // 申请权限的页面种类
    public int mType;
    public boolean isCoverInstall = false;
    /**
     * Outcome lists filled by the callbacks below. Each call appends without checking, so a
     * permission reported twice appears twice; subclasses only test whether the lists are empty,
     * so this does not change their decisions.
     */
    protected List<String> mReallyDeniedPermissions = new ArrayList<String>();
    protected List<String> mGrantedPermissions = new ArrayList<String>();
    protected List<String> mDeclinedPermissions = new ArrayList<String>();
    protected List<String> mPreGrantedPermissions = new ArrayList<String>();
    protected List<String> mNotInManifestPermissions = new ArrayList<String>();
    protected IPermissionHelper mPermissionHelper;
    protected PermissionMessageBuilder mPermissionContentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before touching mPermissionHelper, or it is still
        // null.
        mPermissionHelper = PermissionHelperFactory.createHelper(this);
        mPermissionContentHelper = new PermissionMessageBuilder(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity result is passed on with its request code, and the helper
        // decides from requestCode whether it concerns its settings request.
        mPermissionHelper.handleSettingResult(this, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper gets the raw system result. This class learns outcomes only through the
        // OnPermissionCallback methods below.
        mPermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String[] permissions) {
        mGrantedPermissions.addAll(Arrays.asList(permissions));
        String log = "Permissions " + Arrays.toString(permissions) + " Granted";
    }

    @Override
    public void onPermissionDeclined(String[] permissions) {
        mDeclinedPermissions.addAll(Arrays.asList(permissions));
        String log = "Permissions " + Arrays.toString(permissions) + " Declined";
    }

    @Override
    public void onPermissionPreGranted(String[] permissions) {
        mPreGrantedPermissions.addAll(Arrays.asList(permissions));
        String log = "Permissions " + Arrays.toString(permissions) + " PreGranted";

    }

    @Override
    public void onPermissionReallyDeclined(String[] permissions) {
        mReallyDeniedPermissions.addAll(Arrays.asList(permissions));
        String log = "Permissions " + Arrays.toString(permissions)
                + " can only be granted from settingsScreen";
    }

    @Override
    public void onNoPermissionInManifest(String[] permissions) {
        mNotInManifestPermissions.addAll(Arrays.asList(permissions));
        String log = "Permissions " + Arrays.toString(permissions) + " not in Manifest";
    }

    /**
     * Both completion callbacks leave the lists intact, so subclasses can inspect them after
     * calling super.
     */
    @Override
    public void onRequestDoneByApi() {
        writeCatchList();
    }

    @Override
    public void onRequestDoneBySetting() {
        writeCatchList();
    }

    @Override
    public void onClearCatch() {
        clearCatchList();
    }

    /**
     * Clears all five lists, pre-granted included, so the next round starts from empty state.
     */
    private void clearCatchList() {
        mReallyDeniedPermissions.clear();
        mGrantedPermissions.clear();
        mDeclinedPermissions.clear();
        mNotInManifestPermissions.clear();
        mPreGrantedPermissions.clear();
    }

    private void writeCatchList() {
        String log = "ReallyDeniedPermissions: " + mReallyDeniedPermissions.toString();
        log = "mGrantedPermissions: " + mGrantedPermissions.toString();
        log = "mDeclinedPermissions: " + mDeclinedPermissions.toString();
        log = "mNotInManifestPermissions: " + mNotInManifestPermissions.toString();
        log = "mPreGrantedPermissions: " + mPreGrantedPermissions.toString();
    }
}
