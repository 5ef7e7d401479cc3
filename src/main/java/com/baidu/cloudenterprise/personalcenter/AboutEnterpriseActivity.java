/*
 * Shows the app's "about" page. getLayoutId supplies the layout, and initView fills the version
 * and device rows from AppInfo. initView also makes the agreement row open the agreement page
 * through AgreementOpenListener. The title bar's back button closes the page, and its right button
 * does nothing.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.os.Bundle;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.AppInfo;
import com.baidu.cloudenterprise.widget.SettingsItemView;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

/**
 * 关于企业网盘
 */
public class AboutEnterpriseActivity extends BaseActivity implements ICommonTitleBarClickListener {

    private SettingsItemView mCurrentVersion;
    private SettingsItemView mDeviceId;
    private SettingsItemView mAgreenment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_enterprise;
    }

    @Override
    protected void initView() {
        initTitleBar();
        mCurrentVersion = (SettingsItemView) findViewById(R.id.current_version);
        mDeviceId = (SettingsItemView) findViewById(R.id.device_id);
        mAgreenment = (SettingsItemView) findViewById(R.id.user_agreenment);
        // The version row shows AppInfo.appVersion inserted into the settings_version_num format
        // string, while the device row shows AppInfo.extraTag unchanged.
        String version = getString(R.string.settings_version_num, AppInfo.appVersion);
        mCurrentVersion.showStatusText(version);
        mDeviceId.showStatusText(AppInfo.extraTag);
        mAgreenment.setOnClickListener(new AgreementOpenListener(this));
    }

    private void initTitleBar() {
        // The title bar finds its views through the window's decor view, so it must be built after
        // the layout is set; registering this activity as its listener routes back presses to
        // onBackButtonClicked.
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setCenterLabel(R.string.about_baidu_cloud_enterprise);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setTopTitleBarClickListener(this);
    }

    @Override
    public void onRightButtonClicked() {
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

}
