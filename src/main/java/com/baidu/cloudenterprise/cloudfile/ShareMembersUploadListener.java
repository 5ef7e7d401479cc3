/*
 * Member-list handler that passes type 2 to the activity. Add and more clicks record a statistic
 * tagged oper_type_upload and open the add-user screen. Expand records a statistic and opens the
 * member list for that type.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.MemberItemsView.IShareMembersViewClickListener;

class ShareMembersUploadListener implements IShareMembersViewClickListener {
    final ShareDirSettingsActivity activity;
    
    ShareMembersUploadListener(final ShareDirSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMemberActionClick(boolean clickAdd) {
        if (clickAdd) {
            StatisticsReporter.getInstance().record("click_add_user_first_time",
                    new String[]{"oper_type_upload"});
        } else {
            StatisticsReporter.getInstance().record("add_user_more_button_click");
        }

        // clickAdd is passed on unchanged: true for the add action, false for the more button,
        // matching the statistic recorded above.
        activity.gotoAddShareUser(2, clickAdd);
    }

    @Override
    public void onExpandClick() {
        StatisticsReporter.getInstance().record("show_all_share_members_click");
        activity.gotoShareUserList(2);
    }
}
