/*
 * Click handler that opens AgreementActivity with an explicit intent, using the about screen it
 * was given as the launching context.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.content.Intent;
import android.view.View;

/** 
 * 点击打开用户协议页面的监听器
 */
class AgreementOpenListener implements View.OnClickListener {

    private final AboutEnterpriseActivity activity;

    AgreementOpenListener(AboutEnterpriseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        activity.startActivity(intent);
    }

}
