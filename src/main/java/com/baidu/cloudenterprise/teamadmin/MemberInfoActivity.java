/*
 * Shows one member's details, received as an intent extra through startActivity, and fetches that
 * member's quota and group list. initView builds the title bar and text fields and then calls
 * setMemberInfo. setMemberInfo fills the fields, makes a non-empty phone or email tappable, sets
 * the role and status badges and sends both requests keyed by the member's uk.
 * GetQuotaResultReceiver and GetGroupListResultReceiver write their results into mMemberInfo,
 * mQuota, mTeamList and mTeam. The edit button checks canEdit, then opens ModifyMemberInfoActivity
 * with the member and mTeamList and closes this screen.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;
import com.baidu.cloudenterprise.widget.TeamLayout;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

import java.util.ArrayList;

/**
 * 描述: 成员信息页面
 */
public class MemberInfoActivity extends BaseActivity
        implements ICommonTitleBarClickListener {

    // 用来保存成员信息
    private static final String EXTRA_MEMBER_INFO = "extra_member_info";

    /**
     * Read from the intent in setMemberInfo. The quota receiver later overwrites its quota and
     * usedQuota fields.
     */
    MemberInfo mMemberInfo;//成员信息

    private TextView mAccount;//账号
    private TextView mName;//姓名
    private TextView mPhone;//手机号码
    private TextView mEmail;//邮箱
    /**
     * Keeps its layout text until a quota result with code 1 and a non-null body arrives.
     */
    TextView mQuota;//空间
    TeamLayout mTeam;//群组

    /**
     * Stays null until a group list result with code 1 arrives, so pressing edit earlier passes
     * null to ModifyMemberInfoActivity.
     */
    ArrayList<String> mTeamList;//群组列表

    /**
     * 启动成员信息页面
     *
     * @param activity 当前页面的activity
     * @param memberInfo 成员信息
     */
    public static void startActivity(Activity activity, MemberInfo memberInfo) {
        Intent intent = new Intent(activity, MemberInfoActivity.class);
        // Stored under EXTRA_MEMBER_INFO, the key that setMemberInfo reads back with
        // getParcelableExtra.
        intent.putExtra(EXTRA_MEMBER_INFO, memberInfo);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // [统计]创建成功
        StatisticsReporter.getInstance().record("view_member_info");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_info;
    }

    @Override
    protected void initView(){
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setTopTitleBarClickListener(this);
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setRightLabel(R.string.edit_button);

        mAccount = (TextView) findViewById(R.id.account);
        mName = (TextView) findViewById(R.id.name);
        mQuota = (TextView) findViewById(R.id.quota);
        mPhone = (TextView) findViewById(R.id.phone);
        mEmail = (TextView) findViewById(R.id.email);
        mTeam = (TeamLayout) findViewById(R.id.team);

        // Must run after every view above is assigned, since setMemberInfo and setRoleAndStatus
        // write to them.
        setMemberInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示成员信息
     */
    private void setMemberInfo(){
        // Null when the extra is missing. In that case the fields keep their layout values, the
        // title gets no label and no request is sent.
        mMemberInfo =  getIntent().getParcelableExtra(EXTRA_MEMBER_INFO);
        if(mMemberInfo != null){
            mTitleBar.setCenterLabel(mMemberInfo.name);
            // 姓名
            mName.setText(mMemberInfo.name);
            // 账号
            mAccount.setText(mMemberInfo.account);
            // 手机
            if(TextUtils.isEmpty(mMemberInfo.phone)){
            // An empty or null phone shows the placeholder in the default color with no click
            // action.
            mPhone.setText(R.string.item_empty);
            } else {
                mPhone.setText(mMemberInfo.phone);
                mPhone.setTextColor(ContextCompat.getColor(this, R.color.blue));
                // The listener reads mMemberInfo.phone when clicked, not when it is attached.
                mPhone.setOnClickListener(new CallPhoneClickListener2(this));
            }
            // 邮箱
            if(TextUtils.isEmpty(mMemberInfo.email)){
                mEmail.setText(R.string.item_empty);
            } else {
                mEmail.setText(mMemberInfo.email);
                mEmail.setTextColor(ContextCompat.getColor(this, R.color.blue));
                // As with the phone, a click action is attached only when there is a non-empty
                // address.
                mEmail.setOnClickListener(new SendEmailClickListener2(this));
            }
            // 角色与状态
            setRoleAndStatus();

            // Both requests are keyed by mMemberInfo.uk. They are only sent when mMemberInfo is
            // non-null, which the receivers rely on. new Handler() binds to this thread's looper,
            // so results are delivered on this thread.
            AccountTasks.fetchQuota(new ApiParams(this,
                    new GetQuotaResultReceiver(this, new Handler())), mMemberInfo.uk);
            TeamAdminJobs.enqueueGroupList(new ApiParams(this,
                    new GetGroupListResultReceiver(this, new Handler())), mMemberInfo.uk);
        }
    }

    /**
     * 打电话
     *
     * @param phoneNumber 电话号码
     */
    final void callPhone(String phoneNumber) {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in, rather than
        // placing the call. If no app handles it, the user sees nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The number is appended unchanged, so the dialer receives it exactly as stored.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    /**
     * 发email
     *
     * @param email 目标地址
     */
    final void sendEmail(String email) {
        // ACTION_SENDTO with a mailto: URI limits the choice to apps that send email. A missing
        // handler is ignored.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The address is appended unchanged after the mailto: scheme.
        intent.setData(Uri.parse("mailto:" + email));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    /**
     * 显示角色和状态
     */
    private void setRoleAndStatus(){
        // 角色
        int role = mMemberInfo.role;
        TextView roleView = (TextView) findViewById(R.id.role);
        // Role 1 gets the admin badge in light red and role 2 the sub-admin badge in light blue.
        // Any other role hides the badge.
        if(role == 1){
            roleView.setVisibility(View.VISIBLE);
            roleView.setText(R.string.role_admin);
            roleView.setBackgroundResource(R.drawable.admin_role_bg);
            roleView.setTextColor(ContextCompat.getColor(
                    MemberInfoActivity.this, R.color.light_red));
        } else if(role == 2){
            roleView.setVisibility(View.VISIBLE);
            roleView.setText(R.string.role_sub_admin);
            roleView.setBackgroundResource(R.drawable.sub_admin_role_bg);
            roleView.setTextColor(ContextCompat.getColor(
                    MemberInfoActivity.this, R.color.light_blue));
        } else {
            roleView.setVisibility(View.GONE);
        }

        // 状态
        int status = mMemberInfo.userStatus;
        // getStatusText returns -1 for codes outside 1 to 5, and generated resource ids are
        // positive, so the <= 0 test means there is no text. Status 0 or 6 hides the view.
        int statusText = getStatusText(status);
        TextView statusView = (TextView) findViewById(R.id.status);
        if(statusText <= 0){
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(statusText);
        }

        // 角色和状态都不显示时，隐藏所在布局
        if(roleView.getVisibility() == View.GONE &&
                statusView.getVisibility() == View.GONE){
            ((View)roleView.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * 获取状态对应的文字资源
     *
     * @param status 成员状态
     * @return 文字资源id，无需显示时返回-1
     */
    private int getStatusText(int status){
        int statusText;
        // Codes 1 to 5 each map to one status string, and the default branch gives -1 for every
        // other value.
        switch (status){
            case 1:
                statusText = R.string.status_forbid;
                break;
            case 2:
                statusText = R.string.status_before_activate;
                break;
            case 3:
                statusText = R.string.status_in_activate;
                break;
            case 4:
                statusText = R.string.status_after_activate;
                break;
            case 5:
                statusText = R.string.status_in_other_company;
                break;
            default:
                statusText = -1;
                break;
        }
        return statusText;
    }

    @Override
    public void onRightButtonClicked() {
        // 点击编辑按钮
        if(mMemberInfo != null && canEdit()){
            ModifyMemberInfoActivity.startActivity(this, mMemberInfo, mTeamList);
            // The editor is started first, then this screen is removed from the back stack, so
            // leaving the editor does not return here.
            MemberInfoActivity.this.finish();
        }
    }

    /**
     * 检查是否有权限编辑该成员
     *
     * @return true:可编辑; false:无权限编辑
     */
    private boolean canEdit(){
        boolean canEdit = true;
        // Editing is refused only when the target is role 1 or 2 (admin or sub-admin in the
        // member list's codes), the signed-in manager is not the admin, and the target's uk
        // differs from the signed-in user's.
        // Besides returning false, this shows a dialog, so calling it has a visible side effect.
        if((mMemberInfo.role == 1 || mMemberInfo.role == 2)
                    && !AccountManager.getInstance().isAdmin()
                    && mMemberInfo.uk != AccountManager.getInstance().getUk()){
            // 无权限修改其他管理员或子管理员的成员信息
            new BaseDialogBuilder().createDialog(this, R.string.modify_info_no_permission_title,
                    R.string.modify_info_no_permission_content, R.string.ok_known, -1);
            canEdit = false;
        }
        return canEdit;
    }

    @Override
    public void onBackButtonClicked() {
        // Uses onBackPressed rather than finish, so the activity's normal back handling runs.
        onBackPressed();
    }

    /**
     * 描述:获取成员网盘空间的回调
     */
    static class GetQuotaResultReceiver extends WeakRefResultReceiver<MemberInfoActivity> {

        GetQuotaResultReceiver(MemberInfoActivity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        protected void onResult(MemberInfoActivity activity, int resultCode, Bundle resultData) {
            // Results that arrive after the screen has gone or is finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Only code 1 updates the quota, and every other code leaves the label unchanged.
            switch (resultCode) {
                case 1:
                    QuotaBean quota = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");

                    // A missing result body leaves both mMemberInfo and the label untouched.
                    if(quota != null) {
                        // The label shows quota, rounded up to whole GB. usedQuota keeps the
                        // unrounded used space.
                        activity.mMemberInfo.quota = toCeilGb(quota.getTotal());
                        activity.mMemberInfo.usedQuota = toGb(quota.getUsed());

                        // A total of 1.5 GB, for example, is shown as "2G".
                        activity.mQuota.setText(String.valueOf(activity.mMemberInfo.quota)
                                + "G");
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 字节数转换到GB，向上取整
         * @param byteValue 字节数
         * @return GB
         */
        private int toCeilGb(long byteValue) {
            // The divisor is 2^30 bytes. 1610612736 bytes is 1.5, which rounds up to 2, while
            // exactly 2147483648 stays 2 and 0 gives 0. The long is converted to float first,
            // which holds 24 significant bits, so 1073741825 bytes becomes 1073741824 and yields
            // 1.
            return (int)Math.ceil(byteValue / 1073741824f);
        }

        /**
         * 字节数转换到GB
         * @param byteValue 字节数
         * @return GB
         */
        private float toGb(long byteValue) {
            // Uses the same 2^30 divisor without rounding, so 536870912 bytes gives 0.5.
            return byteValue / 1073741824f;
        }
    }

    /**
     * 描述:获取成员所在群组列表的回调
     */
    static class GetGroupListResultReceiver extends WeakRefResultReceiver<MemberInfoActivity> {

        GetGroupListResultReceiver(MemberInfoActivity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        protected void onResult(MemberInfoActivity activity, int resultCode, Bundle resultData) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Only code 1 is handled. On other codes mTeamList keeps its previous value, which is
            // null if no list has arrived.
            switch (resultCode) {
                case 1:
                    ArrayList<String> team =
                            resultData.getStringArrayList("com.baidu.cloudenterprise.RESULT");
                    // Stored before display so that onRightButtonClicked can pass the same list to
                    // the editor.
                    activity.mTeamList = team;
                    activity.mTeam.setTeams(team);
                    break;
                default:
                    break;
            }
        }
    }
}
