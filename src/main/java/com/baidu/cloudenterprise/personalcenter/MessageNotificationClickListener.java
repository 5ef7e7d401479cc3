/*
 * Click handler for the message notification checkbox. It reports a statistic only when the box
 * ends up unchecked and stores no setting itself.
 */
package com.baidu.cloudenterprise.personalcenter;

import android.view.View;
import android.widget.CheckBox;

import com.baidu.cloudenterprise.statistics.StatisticsReporter;

/** 
 * 消息提醒监听器
 */
class MessageNotificationClickListener implements View.OnClickListener {

    final PersonalSettingsActivity activity;

    MessageNotificationClickListener(PersonalSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        // Only switching off is recorded; checking the box sends no event.
        if (!checkBox.isChecked()) {
            StatisticsReporter.getInstance()
            .record("personal_setting_close_message_notification");
        }
    }
}
