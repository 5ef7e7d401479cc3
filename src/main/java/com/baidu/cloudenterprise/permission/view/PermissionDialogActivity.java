/*
 * Runs one permission request as its own activity and returns the outcome to the caller. A caller
 * starts it with startPermissionDialogActivity. onCreate either shows an explanation dialog first
 * (types 1 and 2) or has the helper request at once. When the helper reports an API round done,
 * any denial leads to a result dialog whose buttons go to settings or finish; a settings round
 * finishes directly. In this activity, finishDialogActivity is the only place that sets a result:
 * RESULT_OK plus a flag telling whether no permission ended declined, really declined or missing
 * from the manifest. The listener classes in this package call its package-private members.
 */
package com.baidu.cloudenterprise.permission.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.version.VersionChecker;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDialogActivity extends PermissionBaseActivity {
    private static final String TAG = "PermissionDialogActivity";
    private boolean mNeedCheckPermission;
    private Dialog mPermissionResultDialog;
    private Dialog mPermissionRequestDialog;
    private Dialog mBasePermissionResultDialog;

    /**
     * Ignores finishing callers, an empty permission list and types of zero or less. Type 0 is
     * also the default onCreate reads, so types arriving through this method are positive. The
     * caller receives the outcome in onActivityResult under ACTIVITY_REQUEST_CODE (900).
     */
    public static void startPermissionDialogActivity(
            @NonNull Activity activity, @NonNull String[] permissions, int permissionType) {
        if (activity.isFinishing() || permissions.length == 0 || permissionType <= 0) {
            return;
        }

        Intent intent = new Intent(activity, PermissionDialogActivity.class);
        intent.putExtra(KEY_PERMISSION_ARRAY, permissions);
        intent.putExtra(KEY_REQUEST_PERMISSION_TYPE, permissionType);
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the permission array there is nothing to request, so it closes at once. The
        // caller then gets RESULT_CANCELED because no result was set.
        if (intent == null || !intent.hasExtra(KEY_PERMISSION_ARRAY)) {
            finish();
            return;
        }
        // A recreated instance finishes instead of restarting the flow, likewise without a result.
        if (savedInstanceState != null) {
            finish();
        } else {
            mRequestPermissions = intent.getStringArrayExtra(KEY_PERMISSION_ARRAY);
            mType = intent.getIntExtra(KEY_REQUEST_PERMISSION_TYPE, 0);
            // The helper is given the pending list before any request or dialog starts.
            mPermissionHelper.setPendingPermissions(mRequestPermissions);
            isCoverInstall = VersionChecker.hasPreviousVersion();
            // Types 1 and 2 explain first and request only after the user confirms. Any other
            // type, for example 3, goes straight to the helper's request.
            if (mType == 1 || mType == 2) {
                showPermissionRequestDialog();
            } else {
                mPermissionHelper.requestPermissions(this, mRequestPermissions);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_dialog;
    }

    @Override
    protected void initView() {

    }


    private void showPermissionRequestDialog() {
        // Stops a second copy from stacking if this runs while the dialog is up.
        if (mPermissionRequestDialog != null && mPermissionRequestDialog.isShowing()) {
            return;
        }
        String[] grantedPermissionArray =
                mPermissionHelper.getGrantedPermissions(this, mRequestPermissions);
        // If the helper returns nothing for the requested permissions, no dialog is built and the
        // activity ends with whatever the lists currently say.
        if (grantedPermissionArray == null || grantedPermissionArray.length == 0) {
            finishDialogActivity();
            return;
        }
        String content = mPermissionContentHelper.getRequestMessage(grantedPermissionArray, mType);
        BaseDialogBuilder baseDialogBuilder = new BaseDialogBuilder();

        mPermissionRequestDialog = baseDialogBuilder.createVipImageGuideDialog(this, R.string.know_it, -1,
                -1, R.drawable.permission_dialog_background, -1, null,
                content, R.drawable.dialog_confirm_button_selector, -1);
        // The listener turns confirm into the real request, and setCancelable(false) keeps back
        // from skipping this step.
        baseDialogBuilder.setListener(new RequestPermissionListener(this));
        mPermissionRequestDialog.setCancelable(false);
        mPermissionRequestDialog.show();
    }

    /**
     * Shown after an API round with at least one denial. Confirm sends all requested permissions
     * to settings; cancel closes the app for type 1 and otherwise finishes.
     */
    private void showPermissionResultDialog() {
        if (mPermissionResultDialog != null && mPermissionResultDialog.isShowing()) {
            return;
        }
        String[] grantedPermissionArray =
                mPermissionHelper.getGrantedPermissions(this, mRequestPermissions);
        if (grantedPermissionArray == null || grantedPermissionArray.length == 0) {
            finishDialogActivity();
            return;
        }
        String content = mPermissionContentHelper.getResultMessage(grantedPermissionArray, mType);
        BaseDialogBuilder baseDialogBuilder = new BaseDialogBuilder();
        mPermissionResultDialog =
                baseDialogBuilder.createVipImageGuideDialog(this, R.string.request_permission_dialog_confirm,
                        R.string.result_permission_dialog_cancel, -1,
                        R.drawable.permission_dialog_background, -1, null, content,
                        R.drawable.dialog_confirm_button_selector, -1);
        baseDialogBuilder.setListener(new ResultDialogListener(this));
        mPermissionResultDialog.setCancelable(false);
        mPermissionResultDialog.show();
    }

    private void dismissPermissionResultDialog() {
        if (mPermissionResultDialog != null && mPermissionResultDialog.isShowing()) {
            mPermissionResultDialog.dismiss();
        }
    }

    /**
     * Splits the helper's array by shouldShowRationale: true means the system may still ask, false
     * is treated as blocked until settings. Each permission lands in exactly one list, and the
     * array is non-empty here, so one branch below always runs. Askable ones take priority. For
     * example, phone askable and storage blocked gives the unrefused title, makes only the phone
     * row visible and retries phone alone; storage is left out.
     */
    private void showBasePermissionResultDialog() {
        if (mBasePermissionResultDialog != null && mBasePermissionResultDialog.isShowing()) {
            return;
        }
        String[] grantedPermissionArray =
                mPermissionHelper.getGrantedPermissions(this, mRequestPermissions);
        if (grantedPermissionArray == null || grantedPermissionArray.length == 0) {
            finishDialogActivity();
            return;
        }
        String log = "Permission-NetDisk -> declined permission size is "
                + grantedPermissionArray.length;
        mBasePermissionResultDialog =
                new Dialog(this, R.style.BaiduNetDiskDialogTheme);
        mBasePermissionResultDialog.setContentView(R.layout.dialog_open_base_permissions);
        TextView titleView =
                (TextView) mBasePermissionResultDialog.findViewById(R.id.permission_title);
        View phonePermissionView =
                mBasePermissionResultDialog.findViewById(R.id.phone_permission);
        View storagePermissionView =
                mBasePermissionResultDialog.findViewById(R.id.storage_permission);
        View openView = mBasePermissionResultDialog.findViewById(R.id.permission_open);


        List<String> grantedReallyPermissionList = new ArrayList<String>();
        List<String> notGrantedReallyPermissionList = new ArrayList<String>();

        for (String permission : grantedPermissionArray) {
            // 只有当用户点击 不再提醒后才会 返回 false, 所以这里的条件判断也要倒一下
            if (!mPermissionHelper.shouldShowRationale(this, permission)) {
                log = "Permission-NetDisk -> " + permission + " is really declined.";
                grantedReallyPermissionList.add(permission);
            } else {
                log = "Permission-NetDisk -> " + permission + " is not really declined.";
                notGrantedReallyPermissionList.add(permission);
            }
        }

        if (notGrantedReallyPermissionList.size() > 0) {
            log = "Permission-NetDisk -> not really declined permission size is "
                    + notGrantedReallyPermissionList.size();
            titleView.setText(R.string.result_base_permission_dialog_title_unrefused);
            for (String permission : notGrantedReallyPermissionList) {
                // Rows are only ever made visible here. Read and write storage both map to the
                // single storage row.
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    phonePermissionView.setVisibility(View.VISIBLE);
                }
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                        || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    storagePermissionView.setVisibility(View.VISIBLE);
                }
            }
            openView.setOnClickListener(new RetryPermissionClickListener(this,
                    notGrantedReallyPermissionList));
            mBasePermissionResultDialog.setCancelable(false);
            mBasePermissionResultDialog.show();
        } else if (grantedReallyPermissionList.size() > 0) {
            log = "Permission-NetDisk -> really declined permission size is "
                    + grantedReallyPermissionList.size();
            titleView.setText(R.string.result_base_permission_dialog_title_refused);
            for (String permission : grantedReallyPermissionList) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    phonePermissionView.setVisibility(View.VISIBLE);
                }
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                        || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    storagePermissionView.setVisibility(View.VISIBLE);
                }
            }
            // Blocked permissions go to settings instead, because the system prompt is no longer
            // shown for them.
            openView.setOnClickListener(new OpenSettingsClickListener(this,
                    grantedReallyPermissionList));
            mBasePermissionResultDialog.setCancelable(false);
            mBasePermissionResultDialog.show();
        }
    }

    final void dismissBasePermissionResultDialog() {
        if (mBasePermissionResultDialog != null && mBasePermissionResultDialog.isShowing()) {
            mBasePermissionResultDialog.dismiss();
        }
    }

    @Override
    public void onRequestDoneByApi() {
        super.onRequestDoneByApi();
        // The granted and pre-granted lists are not checked. A declined, really declined or
        // not-in-manifest permission brings up the result dialog; otherwise the activity finishes.
        if (mReallyDeniedPermissions.size() > 0 || mDeclinedPermissions.size() > 0
                || mNotInManifestPermissions.size() > 0) {
            showPermissionResultDialog();
        } else {
            finishDialogActivity();
        }
    }

    @Override
    public void onRequestDoneBySetting() {
        // After a settings round no further dialog is shown, and the result reflects the lists as
        // they stand.
        super.onRequestDoneBySetting();
        finishDialogActivity();
    }

    final void finishDialogActivity() {
        // True only when all three denial lists are empty. For example, granted [CAMERA] with no
        // denials gives true, while declined [READ_EXTERNAL_STORAGE] gives false. RESULT_OK is
        // sent either way, so callers must read the extra.
        boolean isAllPermissionGranted =
                mReallyDeniedPermissions.size() <= 0 && mDeclinedPermissions.size() <= 0
                        && mNotInManifestPermissions.size() <= 0;
        Intent intent = new Intent();
        intent.putExtra(KEY_ALL_PERMISSION_GRANTED, isAllPermissionGranted);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps each requested permission to one state in this order: really declined, declined, not in
     * manifest, then GRANTED. A name in two lists takes the first match, and a name absent from
     * all three, such as a pre-granted one, counts as granted. Duplicate request entries collapse
     * to one key.
     */
    private Map<String, Integer> getPermissonState() {
        Map<String, Integer> result = new HashMap<String, Integer>();
        for (String permission : mRequestPermissions) {
            if (mReallyDeniedPermissions.contains(permission)) {
                result.put(permission, REALLY_DECLINED);
            } else if (mDeclinedPermissions.contains(permission)) {
                result.put(permission, DECLINED);
            } else if (mNotInManifestPermissions.contains(permission)) {
                result.put(permission, NOT_IN_MANIFEST);
            } else {
                result.put(permission, GRANTED);
            }
        }
        return result;
    }
}
