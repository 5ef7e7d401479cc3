/*
 * Drives deadline reminders after login info is fetched. tryLogin asks LoginPresenter for
 * enterprise info. Once onLoginSuccess arrives with a uid, a DeadlineTip is made by
 * DeadlineTipFactory and, if one exists, product configuration is requested through AccountTasks.
 * The answer comes back on resultReceiver, and refreshReminder hands productInfo and uid to the
 * tip. showDeadlineOrRequest shows the first-guide dialog when productInfo is complete; otherwise
 * it sets pendingShow and requests the info again.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.account.api.model.CompanyProductListInfo;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

/**
 * 使用LoginPresenter实现登录后接口交互，
 * 之后立即对到期提醒进行处理
 */
public class DeadlineReminderManager implements ILoginView {

    /**
     * Null until product info is stored. mSelf and mNormal are checked before the guide dialog
     * uses them.
     */
    CompanyProductListInfo productInfo;

    /**
     * Set when the guide dialog was asked for before product info was ready.
     */
    boolean pendingShow = false;

    private DeadlineTip reminder;

    private long uid;

    Activity activity;

    /**
     * The Handler is created without a Looper argument, so it binds to the constructing thread's
     * looper and results are delivered on that thread. The manager must therefore be built on a
     * looper thread.
     */
    private final ResultReceiver resultReceiver
            = new ReminderResultReceiver(this, new Handler());

    private LoginPresenter presenter;

    public DeadlineReminderManager(Activity activity) {
        this.activity = activity;
        presenter = new LoginPresenter(this, false);
    }

    /**
     * 获取登录需要的信息，登录成功后驱动到期提醒
     *
     * @return 总是false
     */
    public boolean tryLogin() {
        presenter.fetchEnterpriseInfo();
        // Returns false whether or not the fetch starts.
        return false;
    }

    private void loadReminder() {
        reminder = new DeadlineTipFactory(activity).createTip();
        if (reminder != null) {
            requestProductInfo();
        }
    }

    private void requestProductInfo() {
        // The enterprise buy status selects which product configuration is fetched, so enterprise
        // info must already be loaded.
        AccountTasks.fetchProductConf(new ApiParams(activity, resultReceiver),
                AccountManager.getInstance().getEnterpriseInfo().getBuyStatus());
    }

    /**
     * 显示新手引导对话框，如果此时没有拉到产品信息，则请求产品信息
     */
    public void showDeadlineOrRequest() {
        if (productInfo == null || productInfo.mSelf == null || productInfo.mNormal == null) {
            pendingShow = true;
            requestProductInfo();
        } else {
            new DeadlineDialogHelper(activity).showFirstGuideDialog(productInfo);
        }
    }

    final void refreshReminder() {
        // A null reminder means the factory produced no tip, and nothing is checked.
        if (reminder != null) {
            reminder.checkDeadline(productInfo, uid);
        }
    }

    @Override
    public void onLoginSuccess(long uid) {
        // 登录成功后再加载到期提醒
        this.uid = uid;
        loadReminder();
    }

    @Override
    public void onLoginFail(boolean isCanceled) {

    }

    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void dismissLoadingDialog() {
    }

    /**
     * 显示错误对话框
     */
    @Override
    public void showError(int titleRes, int messageRes) {
        // A missing or finishing activity cannot host the error dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseDialogBuilder builder = new BaseDialogBuilder();
        Dialog dialog = builder.createDialog(activity, titleRes, messageRes,
                R.string.know_it, -1);
        dialog.setCancelable(false);
        // Confirming the error dialog logs out through ReminderLoginListener.
        builder.setListener(new ReminderLoginListener(this));
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
