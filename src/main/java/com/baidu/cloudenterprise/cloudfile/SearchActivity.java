/*
 * Hosts one search fragment and picks it from the int extra under SEARCH_TYPE. When that value
 * equals ViewModes.CLOUD_FILE, or the extra is absent, it uses the cloud-file search; any other
 * value gives the shared-file search. The fragment is placed into R.id.fragment, and back presses
 * and activity results are forwarded to it.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.cloudfile.model.ViewModes;
import com.baidu.cloudenterprise.kernel.util.IntentUtil;
import com.baidu.cloudenterprise.sharefile.SearchShareFileFragment;

/**
 * 文件搜索页面
 */
public class SearchActivity extends BaseActivity {

    public static final String SEARCH_TYPE = "searchtype";
    /**
     * initFragment never compares against this value; any SEARCH_TYPE other than
     * ViewModes.CLOUD_FILE selects SearchShareFileFragment.
     */
    public static final int TYPE_SHARE = 2;
    private int searchType;
    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchType = IntentUtil.getIntExtraSafely(getIntent(), SEARCH_TYPE, ViewModes.CLOUD_FILE);
        // Reuses the fragment restored after a recreation, else builds it.
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (searchFragment == null) {
            initFragment();
        }
    }

    private void initFragment() {
        if (searchType == ViewModes.CLOUD_FILE) {
            searchFragment = new SearchCloudFileFragment();
        } else {
            searchFragment = new SearchShareFileFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment goes into R.id.fragment so that the findFragmentById lookup in onCreate
        // finds it after recreation and no second copy is added.
        fragmentTransaction.add(R.id.fragment, searchFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has consumed the key, so the page closes only when it
        // did not. onCreate always sets searchFragment before this can run.
        if (!searchFragment.onBackKeyPressed()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (searchFragment != null) {
            // Results go to the fragment first, then to the base handling.
            searchFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
