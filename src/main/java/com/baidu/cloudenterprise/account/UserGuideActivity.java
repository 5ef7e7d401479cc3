/*
 * Hosts UserGuideFragment and forwards back presses and login success to it. Callers start it for
 * a result, and the fragment sets RESULT_OK or RESULT_CANCELED before finishing it.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;

/**
 * 用户向导界面
 */
public class UserGuideActivity extends BaseActivity {
    private static final String TAG = "UserGuideActivity";
    UserGuideFragment mUserGuideFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_guide;
    }

    @Override
    protected void initView() {
        // If the container already holds a fragment, as after recreation, it is reused instead of
        // adding a second one.
        mUserGuideFragment = (UserGuideFragment) getSupportFragmentManager().findFragmentById(R.id.user_guide_layout);
        if (mUserGuideFragment != null) {
            return;
        }
        mUserGuideFragment = new UserGuideFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.user_guide_layout, mUserGuideFragment);
        ft.commit();
    }

    @Override
    public void setTranslucentStatusBar() {
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back only closes the activity when the fragment calls finish;
        // with a null fragment back does nothing.
        if (mUserGuideFragment != null){
            mUserGuideFragment.onBackPressed();
        }
    }

    /**
     * 启动Activity
     *
     * @param activity   调用来的Activite
     * @param requestCod 返回的requestcode
     */
    public static void startActivityForResult(Activity activity, int requestCod) {
        Intent intent = new Intent(activity, UserGuideActivity.class);
        activity.startActivityForResult(intent, requestCod);
    }

    public void loginSuccess() {
        if (mUserGuideFragment!=null){
            mUserGuideFragment.loginSuccess();
        }
    }
}
