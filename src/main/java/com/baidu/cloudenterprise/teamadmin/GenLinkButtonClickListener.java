/*
 * One button serves both creating and editing the invite link. A click first puts the fragment
 * into its loading state. It then compares the button's current label with the gen_invite_link and
 * save strings to choose between generating and modifying, and records the matching statistics
 * event.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;

class GenLinkButtonClickListener implements View.OnClickListener {
    final GenInviteLinkFragment fragment;

    GenLinkButtonClickListener(GenInviteLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.switchToLoading();

        // If the label matches neither string, only the loading state is applied and no request is
        // made.
        if (fragment.mGenLinkButton.getText().equals(fragment.getResources()
                .getString(R.string.gen_invite_link))) {
            fragment.genInviteLink();
            StatisticsReporter.getInstance().record("set_invite_link_users");
        } else if (fragment.mGenLinkButton.getText().equals(fragment.getResources()
                .getString(R.string.save))) {
            fragment.modifyInviteLink();
            StatisticsReporter.getInstance().record("modify_invite_link_users");
        }
    }
}
