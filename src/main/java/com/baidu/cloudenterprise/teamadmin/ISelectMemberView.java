/*
 * View contract for member selection: bottom empty view, selected-members layout, completion
 * callback, operation type.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.view.View;

import com.baidu.cloudenterprise.base.IBaseView;

public interface ISelectMemberView extends IBaseView{

    View getBottomEmptyView();

    SelectedMembersLayout getSelectedView();

    void onAddMemberFinished();

    int getOperType();
}
