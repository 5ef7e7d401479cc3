/*
 * Click handler for the Wi-Fi-only switch. It passes the clicked view to
 * PersonalSettingsActivity.dealWithWifiOnlyEvent, where the checkbox state decides what happens.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.view.View;

/** 
 * 仅Wi-Fi传输开关监听器
 */
class WifiOnlyClickListener implements View.OnClickListener {
    final PersonalSettingsActivity activity;

    WifiOnlyClickListener(PersonalSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dealWithWifiOnlyEvent(view);
    }
}
