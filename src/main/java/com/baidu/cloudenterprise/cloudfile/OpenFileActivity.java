/*
 * Hosts a single file-list fragment for a path given in the launch intent. handleIntent reads the
 * owner extra and chooses the shared-folder fragment or the own-cloud fragment. initFragment then
 * passes it every intent extra as arguments and adds it to R.id.content. Back presses and activity
 * results are routed to that fragment, and the activity finishes when the fragment does not
 * consume back.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.sharefile.OpenShareFileFragment;

/**
 * Opens the file list of a path; shows it as a shared folder when the owner is another user.
 */

public class OpenFileActivity extends BaseActivity {
    private static final String TAG = "OpenFileActivity";
    /**
     * The fragment in R.id.content, taken from the fragment manager after a restore or created by
     * initFragment.
     */
    private BaseFileListFragment mFileFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the restored fragment, else builds it here, so mFileFragment stays null only when there is no intent.
        if (savedInstanceState != null) {
            mFileFragment = (BaseFileListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        if (mFileFragment == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_file;
    }

    @Override
    protected void initView() {

    }


    private void handleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra reads as 0, which leads to the own-cloud fragment; for example,
            // owner 0 or the signed-in account's value gives initFragment(false).
            long ownerUk = getIntent().getLongExtra("extra_owner_uk", 0);
            // Only a positive owner that differs from the account's getUk() value opens
            // the shared-folder fragment.
            if (ownerUk > 0 && ownerUk != AccountManager.getInstance().getUk()) {
                initFragment(true);
            } else {
                initFragment(false);
            }
        }
    }

    private void initFragment(boolean isShareFile) {
        if (isShareFile) {
            mFileFragment = new OpenShareFileFragment();
        } else {
            mFileFragment = new OpenCloudFileFragment();
        }
        // Hands over every launch extra, including extra_path and extra_owner_uk, so the fragment
        // reads the path and owner from its own arguments.
        mFileFragment.setArguments(getIntent().getExtras());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content, mFileFragment);
        transaction.commit();
    }

    /**
     * Builds the intent that handleIntent reads back; passing 0 or the current account's value as
     * ownerUk opens the own-cloud list.
     */
    public static void startActivity(Activity activity, String path, long ownerUk) {
        Intent intent = new Intent(activity, OpenFileActivity.class);
        intent.putExtra("extra_path", path);
        intent.putExtra("extra_owner_uk", ownerUk);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        boolean consume = mFileFragment.onBackKeyPressed();
        if (!consume) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Gives the fragment the result directly before the default handling runs, and skips it
        // when no fragment was created.
        if (mFileFragment != null) {
            mFileFragment.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }




}
