/*
 * Presenter for a member-selection screen. It writes picked users and groups into the current
 * account's TeamMemberDb, reads the selected-members table back through a CursorLoader, and
 * rebuilds selectedUsers from every delivered cursor. That list drives the counts and visibility
 * of the view's selection bar, and shareFile sends it to FileTaskDispatcher with an
 * AddUserResultReceiver. handleAddResult then closes the loading dialog and reports success or
 * failure. shareFile does nothing until a first load has finished, because selectedUsers stays
 * null until parseCursor runs.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.ErrorCodeHandler;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.storage.db.SelectedMembers;
import com.baidu.cloudenterprise.teamadmin.storage.db.TeamMemberDb;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;

import java.util.ArrayList;

class SelectMemberPresenter implements LoaderCallbacks{
    private ISelectMemberView memberView;

    private Dialog loadingDialog;

    /**
     * Null until the first load finishes, then replaced by a fresh list on each load.
     */
    ArrayList<ShareUserItemInfo> selectedUsers;

    public SelectMemberPresenter(ISelectMemberView view){
        memberView = view;
    }

    /**
     * Only writes the row; selectedUsers changes when the loader next delivers a cursor to
     * parseCursor.
     */
    public void addSelected(ShareUserItemInfo item){
        TeamMemberDb memberDb
                = new TeamMemberDb(AccountManager.getInstance().getUserName());
        memberDb.insertShareUser(memberView.getActivity(), item);
    }

    public void removeSelected(long uid){
        TeamMemberDb memberDb
                = new TeamMemberDb(AccountManager.getInstance().getUserName());
        memberDb.deleteShareUser(memberView.getActivity(), uid);
    }

    public void cancelShare(){
        TeamMemberDb memberDb
                = new TeamMemberDb(AccountManager.getInstance().getUserName());
        memberDb.clearShareUsers(memberView.getActivity());
    }

    /**
     * senceType ends up as the role of the last item in the list, or 0 for an empty list. For
     * example, roles [2, 2] give 2, which maps to the upload statistic.
     */
    public void shareFile(long NId,int operType) {

        if (selectedUsers != null){
            // Kept in a field so that handleAddResult can dismiss it when the job answers.
            loadingDialog = LoadingDialog.show(memberView.getActivity(), R.string.save_progress);

            int senceType = 0;
            int userCount = 0;
            int teamCount = 0;
            for (ShareUserItemInfo user : selectedUsers) {
                if (user.mIsGroup) {
                    teamCount ++;
                } else {
                    userCount++;
                }
                senceType = user.mRole;
            }

            reportAddStatistics(senceType, userCount, teamCount);

            FileTaskDispatcher.enqueueShareUpdate(new ApiParams(memberView.getActivity(),
                            new AddUserResultReceiver(this, new Handler())),
                    NId,
                    AccountManager.getInstance().getUk(),
                    operType,
                    selectedUsers);

        }
    }


    /**
     * Role 1 maps to view, 2 to upload, and any other value, including 0, to edit. Counts are
     * bucketed: 5 users records add_user_4_6 and 12 groups records add_team_11_. A count of 0
     * records nothing for that kind.
     */
    private void reportAddStatistics(int senceType, int userCount, int teamCount) {

        String senceTypeStat;
        if (senceType == 1) {
            senceTypeStat = "oper_type_view";
        } else if (senceType == 2) {
            senceTypeStat = "oper_type_upload";
        } else {
            senceTypeStat = "oper_type_edit";
        }

        // 统计添加分享成员的数量
        String event = null;
        if (userCount >= 1 && userCount <= 3) {
            event = "add_user_1_3";
        } else if (userCount >= 4 && userCount <= 6) {
            event = "add_user_4_6";
        } else if (userCount >= 7 && userCount <= 10) {
            event = "add_user_7_10";
        } else if (userCount >= 11 && userCount <= 15) {
            event = "add_user_11_15";
        }  else if (userCount >= 16 && userCount <= 20) {
            event = "add_user_16_20";
        } else if (userCount >= 21) {
            event = "add_user_21_";
        }

        if (event != null) {
            StatisticsReporter.getInstance().record(event, senceTypeStat);
        }

        //统计添加分享组的数量
        event = null;
        if (teamCount >= 1 && teamCount <= 3) {
            event = "add_team_1_3";
        } else if (teamCount >= 4 && teamCount <= 6) {
            event = "add_team_4_6";
        } else if (teamCount >= 7 && teamCount <= 10) {
            event = "add_team_7_10";
        } else if (teamCount >= 11) {
            event = "add_team_11_";
        }

        if (event != null) {
            StatisticsReporter.getInstance().record(event, senceTypeStat);
        }
    }

    /**
     * The dialog is dismissed before any result is handled. Code 1 shows success and notifies the
     * view. Code 2 shows a network toast when flagged, and always passes the bundle's error code
     * to ErrorCodeHandler. Other codes only close the dialog.
     */
    void handleAddResult(int resultCode, Bundle resultData) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        switch (resultCode){
            case 1:
                ToastUtils.showToast(R.string.save_success);
                memberView.onAddMemberFinished();
                break;
            //失败
            case 2:
                if (ResultUtils.hasNetworkError(resultData)) {
                    ToastUtils.showToast(R.string.network_exception);
                }
                int errorCode = resultData.getInt("com.baidu.cloudenterprise.ERROR");
                ErrorCodeHandler.handleErrorCode(errorCode);
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Sorted by _id descending, so the most recently inserted selection comes first.
        return new CursorLoader(memberView.getActivity(),
                SelectedMembers.buildUri(AccountManager.getInstance().getUserName()), null, null,
                null, "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        applyCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void applyCursor(Cursor cursor) {
       parseCursor(cursor);
    }

    private void parseCursor(Cursor cursor) {
        // A new list is built on each load rather than clearing the old one, so shareFile
        // always sees the latest load.
        selectedUsers = new ArrayList<ShareUserItemInfo>();
        int userCount = 0;
        int teamCount = 0;
        // moveToFirst moves the cursor onto row 0 wherever it was left. A null or empty cursor leaves the
        // list empty.
        if (cursor != null && cursor.moveToFirst()){
            do{
                ShareUserItemInfo user = new ShareUserItemInfo();
                user.mName = cursor.getString(cursor.getColumnIndex("name"));
                user.mId = cursor.getLong(cursor.getColumnIndex("gid_uk"));
                // The role comes from the view's current operation type, not from the stored row,
                // so every item in one load shares the same role.
                user.mRole = memberView.getOperType();
                user.mIsGroup
                        = cursor.getInt(cursor.getColumnIndex("type")) == 1;
                selectedUsers.add(user);
                if (user.mIsGroup) {
                    teamCount++;
                } else {
                    userCount++;
                }
            } while(cursor.moveToNext());
        }

        //显示用户选中的用户数目
        memberView.getSelectedView().setSelectedCounts(selectedUsers, userCount, teamCount);

        View borderView = memberView.getBottomEmptyView();
        View bottomView = memberView.getSelectedView();
        // Visibility changes only on transitions, judged by the border view. It goes from visible
        // to empty by hiding both views, or from gone to non-empty by showing both and playing the
        // slide-in animation once. If the border is INVISIBLE, neither branch applies.
        if(selectedUsers.isEmpty() && borderView.getVisibility() == View.VISIBLE){
            borderView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        } else if (!selectedUsers.isEmpty() && borderView.getVisibility() == View.GONE){
            borderView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            bottomView.startAnimation(
                    AnimationUtils.loadAnimation(memberView.getActivity(), R.anim.bottom_bar_show));
        }
    }

    /**
     * False before the first load and for an empty selection; true when at least one user or group
     * is loaded.
     */
    public boolean hasSelectedChanged(){
        return selectedUsers != null && selectedUsers.size() > 0;
    }

    static class AddUserResultReceiver extends WeakRefResultReceiver<SelectMemberPresenter>{

        public AddUserResultReceiver(SelectMemberPresenter presenter, Handler handler) {
            super(presenter, handler);
        }

        @Override
        protected void onResult(SelectMemberPresenter presenter, int resultCode,
                                       Bundle resultData) {
            // The presenter passed to onResult may be null, so the result is dropped in that case.
            if (presenter != null) {
                presenter.handleAddResult(resultCode, resultData);
            }
        }
    }
}
