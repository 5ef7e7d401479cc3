/*
 * Download tab of the transfer list. It fills the shared transfer list base with download task
 * URIs, projections, layout and adapter, and routes task operations to the download task queue
 * service. It also drives two banners. When the enterprise status is 0, it registers with the
 * probationary service, whose state callbacks are posted to a Handler so that handleMessage
 * updates the ProbationaryGuideView and the adapter's account type. When the status is 1, it
 * builds a product-try banner that appears while downloads run and a queued file exceeds the
 * server's size limit, at most once per date string stored in ConfigStore2.
 */
package com.baidu.cloudenterprise.transfer;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.EnterpriseInfo;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;
import com.baidu.cloudenterprise.kernel.util.DateUtil;
import com.baidu.cloudenterprise.message.api.NoticeTasks;
import com.baidu.cloudenterprise.notification.NotificationHelper;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.transfer.probationary.OnProbationaryListener;
import com.baidu.cloudenterprise.transfer.storage.db.download.DeletedTasksContract;
import com.baidu.cloudenterprise.transfer.storage.db.download.DownloadContract;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.widget.ProbationaryGuideView;
import com.baidu.cloudenterprise.widget.ProbationaryGuideView.OnProbationaryGuideListener;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * 下载列表界面
 */

public class DownloadListFragment extends TransferListFragment implements Handler.Callback, OnProbationaryListener,
        ProbationaryGuideView.OnProbationaryGuideListener {

    private static final String TAG = DownloadListFragment.class.getSimpleName();
    /**
     * 处于试用不期，等待试用
     */
    private static final int STATE_PROBATIONARY_ON_UNUSABLE = 1;
    /**
     * 处于进入试用期，准备中
     */
    private static final int STATE_PROBATIONARY_ON_PREBEGIN = 2;
    /**
     * 处于试用期，试用中
     */
    private static final int STATE_PROBATIONARY_ON_RUNNING = 3;
    /**
     * 处于结束试用期，禁止试用
     */
    private static final int STATE_PROBATIONARY_ON_END = 4;

    /**
     * Guide view for the probationary states; it is shown or hidden only through
     * setGuideVisibility.
     */
    private ProbationaryGuideView mProbationaryGuide;

    private ProbationaryManager mProbationaryManager;
    /**
     * Created in initProbationary on the calling thread. The probationary callbacks post through
     * it, so handleMessage runs on that thread.
     */
    private Handler mTransferHandler;

    /**
     * 产品使用提示
     */
    private View mGuideViewForProductTry;

    /**
     * 产品试用标题视图
     */
    private TextView mGuideViewTitle;

    /**
     * 产品试用提示视图关闭按钮
     */
    private LinearLayout mGuideViewCloseLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only status 0 takes part in the probationary flow; status 1 gets the product-try banner
        // in onCreateView instead.
        if (AccountManager.getInstance().getEnterpriseInfo().computeStatus() == 0) {
            initProbationary();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager exists only if initProbationary ran, so it may still be null here.
        if (mProbationaryManager != null) {
            mProbationaryManager.removeListener(this);
        }
    }

    public DownloadListFragment() {
    }

    @Override
    protected void clearStatusBar() {
        if (NotificationHelper.getDownloadDone()) {
            NotificationHelper.cancelNotification(getContext(), 1002);
        }
    }

    @Override
    protected void showListView() {
        // Skipped while the base class is still in its initial view state. The parent must be a
        // TransferListTabFragment. The title bar's right button is toggled only when the parent's
        // current index is 0: it is disabled for an empty list and enabled otherwise.
        if (!mIsInitViewState) {
            super.showListView();
            if (((TransferListAdapter) mTransferList.getExpandableListAdapter()).isEmpty()) {
                showEmptyView();
                if (((TransferListTabFragment) getParentFragment()).getCurrentIndex() == 0 && null != mTitleBar) {
                    mTitleBar.setRightEnable(false);
                }
            } else {
                if (((TransferListTabFragment) getParentFragment()).getCurrentIndex() == 0 && null != mTitleBar) {
                    mTitleBar.setRightEnable(true);
                }
                hideEmptyView();
                expandAllGroup();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transfer_list_download;
    }

    @Override
    protected TransferListAdapter initAdapter(Context context) {
        return new DownloadListAdapter(getContext());
    }

    @Override
    protected int getListViewId() {
        return R.id.download_task_list_view;
    }

    @Override
    protected Uri getFailedTaskUri(String userName) {
        return DownloadContract.DownloadTasks.getFailedUri(userName);
    }

    @Override
    protected Uri getFinishedTaskUri(String userName) {
        return DownloadContract.DownloadTasks.getFinishedUri(userName, true);
    }

    @Override
    protected Uri getProcessingTaskUri(String userName) {
        return DownloadContract.DownloadTasks.getProcessingUri(userName);
    }

    @Override
    protected String[] getProcessingTaskProjection() {
        return DownloadContract.DownloadTasks.ProcessingQuery.projection;
    }

    @Override
    protected String[] getFailedTaskProjection() {
        return DownloadContract.DownloadTasks.FailedQuery.projection;
    }

    @Override
    protected String[] getFinishedTaskProjection() {
        return DownloadContract.DownloadTasks.FinishedQuery.projection;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        saveCurrentTaskListType(0);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mProbationaryGuide = (ProbationaryGuideView) view.findViewById(R.id.guide_layout);
        // The guide view must exist in this layout; the fragment listens for its close and click
        // events.
        mProbationaryGuide.setOnProbationaryListener(this);
        // Status 1 gets the product-try banner here; status 0 is handled later in
        // onActivityCreated.
        if (AccountManager.getInstance().getEnterpriseInfo().computeStatus() == 1) {
             initGuideViewProductTry(view);
        }
        return view;
    }

    private void initProbationary() {
        // Skipped for a missing or finishing activity, which leaves the manager and the handler
        // null.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProbationaryManager = (ProbationaryManager) getService("probationary_service");
            // The fragment asks for the current state and also stays registered for later changes
            // until onDestroy removes it.
            mProbationaryManager.queryState(this);
            mProbationaryManager.addListener(this);
            mTransferHandler = new Handler(this);
        }
    }

    public static TransferListFragment createTransferListFragment() {
        return new DownloadListFragment();
    }

    @Override
    protected int operateTask(int operateId) {
        DownloadTaskQueue downloadService = (DownloadTaskQueue) getService("download_service");
        // Selected ids are read for every operation, but only 105 and 106 use them.
        ArrayList<Integer> selectIds = getCurrentShowTaskAdapter().getSelectedIds();
        switch (operateId) {
            // 100, 101 and 102 act on the whole queue: they count downloading tasks, retry with an
            // empty id array and clear running state.
            case 100:
                downloadService.countDownloadingTasks();
                break;
            case 101:
                downloadService.retryTasks(new long[0]);
                break;
            case 102:
                downloadService.clearRunningState();
                break;
            case 105:
                // 105 and 106 pass the selected ids with false and true respectively. Each then
                // hands this user's deleted-tasks table to delFiles with the opposite flag.
                downloadService.updateTaskStates(selectIds, false);
                delFiles(DeletedTasksContract.getUriForBduss(AccountManager.getInstance().getUserName()),
                        new String[] { "_id", "local_url", "transmitter_type", "is_delete_file" }, true);
                break;
            case 106:
                downloadService.updateTaskStates(selectIds, true);
                delFiles(DeletedTasksContract.getUriForBduss(AccountManager.getInstance().getUserName()),
                        new String[] { "_id", "local_url", "transmitter_type", "is_delete_file" }, false);
                break;
        }
        return operateId;
    }

    /**
     * Deletes the local file of each row whose transmitter_type is 1. Any exception stops the loop
     * silently, the cursor is closed in every case, and a null cursor does nothing.
     */
    private void delSmoothVideoFiles(Uri uri) {
        Cursor cs = getContext().getContentResolver().query(uri, new String[] { "local_url" },
                "transmitter_type=?", new String[] { "1" }, null);
        if (cs != null) {
            try {
                if (cs.moveToFirst()) {
                    do {
                        String localPath = cs.getString(0);
                        FileUtils.deleteFile(new File(localPath));
                    } while (cs.moveToNext());
                }
            } catch (Exception e) {
                // 删除失败时忽略
            } finally {
                cs.close();
            }
        }
    }
    
    @Override
    protected void showEditToolsBox() {
        super.showEditToolsBox();
    }

    @Override
    protected void bindView() {
        super.bindView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUnusable() {
        // Each probationary callback only posts a message, with the bundle in data and the extra
        // value in obj, so all view work happens in handleMessage.
        mTransferHandler.sendEmptyMessage(STATE_PROBATIONARY_ON_UNUSABLE);
    }

    @Override
    public void onPreBegin(Bundle data) {
        Message msg = mTransferHandler.obtainMessage(STATE_PROBATIONARY_ON_PREBEGIN);
        msg.setData(data);
        mTransferHandler.sendMessage(msg);
    }

    @Override
    public void onRunning(Bundle data, long time) {
        Message msg = mTransferHandler.obtainMessage(STATE_PROBATIONARY_ON_RUNNING);
        msg.setData(data);
        // The long is boxed into obj and unboxed again as a Long in handleMessage.
        msg.obj = time;
        mTransferHandler.sendMessage(msg);
    }

    @Override
    public void onEnd(Bundle data, int percent) {
        Message msg = mTransferHandler.obtainMessage(STATE_PROBATIONARY_ON_END);
        msg.setData(data);
        msg.obj = percent;
        mTransferHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every state updates both the guide view and the adapter's account type; only the running
        // state sets it to true.
        TransferListAdapter adapter = (TransferListAdapter) mTransferList.getExpandableListAdapter();
        switch (msg.what) {
            case STATE_PROBATIONARY_ON_UNUSABLE: {
                setGuideVisibility(false);
                adapter.updateAccountType(false);
                break;
            }
            case STATE_PROBATIONARY_ON_PREBEGIN: {
                setGuideVisibility(true);
                Bundle data = msg.getData();
                mProbationaryGuide.showProbationaryBegin(data);
                adapter.updateAccountType(false);
                break;
            }
            case STATE_PROBATIONARY_ON_RUNNING: {
                setGuideVisibility(true);
                Bundle data = msg.getData();
                long time = (Long) msg.obj;
                mProbationaryGuide.showProbationaryRunning(data, time);
                adapter.updateAccountType(true);
                break;
            }
            case STATE_PROBATIONARY_ON_END: {
                setGuideVisibility(true);
                Bundle data = msg.getData();
                int percent = (Integer) msg.obj;
                // A percentage above 200 is replaced by a random value in 180..229. For example,
                // 250 becomes 180 plus nextInt(50), while 150 passes through unchanged.
                if (percent > 200) {
                    percent = new Random().nextInt(50) + 180;
                }
                mProbationaryGuide.showProbationaryEnd(data, percent);
                adapter.updateAccountType(false);
                break;
            }
        }
        // Returns true for any message, including unknown codes.
        return true;
    }

    @Override
    public void onProbationaryGuideClose(boolean downloadEnd) {
        if (mProbationaryManager != null) {
            // Closing the guide turns the trial off in the manager as well as hiding the guide.
            mProbationaryManager.turnOff();
        }
        setGuideVisibility(false);
    }

    @Override
    public void onProbationaryClick() {
        if (mProbationaryManager != null) {
            mProbationaryManager.begin();
        }
    }

    private void setGuideVisibility(boolean visibility) {
        if (visibility) {
            mProbationaryGuide.setVisibility(View.VISIBLE);
        } else {
            mProbationaryGuide.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentChanged(boolean changed) {
        super.onFragmentChanged(changed);
        if (changed) {
            StatisticsReporter.getInstance().record("show_download_list_times");
        }
    }

    @Override
    public void onPopupWindowItemClicked(View view, int id, int position) {
        // Popup clicks and editDelete both lead to the same delete-task dialog.
        showDelTaskDialog();
    }

    @Override
    protected void editDelete() {
        showDelTaskDialog();
    }

    @Override
    public void onFeedbackAdmin() {
        // Results come back through SendFeedbackResultReceiver on a Handler bound to the calling
        // thread; 150 is passed to sendFeedback as given.
        NoticeTasks.sendFeedback(new ApiParams(getContext(),
                new DownloadListFragment$SendFeedbackResultReceiver(this, new Handler())), 150);
    }

    public static void resetStatisticsAdd() {
    }

    final void showFeedbackTooMuchDialog() {
        BaseDialogBuilder builder = new BaseDialogBuilder();

        // Builds the dialog with the contact layout, then puts the enterprise creator's name and
        // phone into the formatted strings. The listener gets both this fragment and the dialog.
        Dialog dialog = builder.createDialogWithContentLayout(getActivity(), R.string.exceed_feedback_limit,
                R.string.know_it, -1,
                -1, R.layout.dialog_contact_administrator);
        TextView name = (TextView) dialog.findViewById(R.id.name);
        EnterpriseInfo info = AccountManager.getInstance()
                .getEnterpriseInfo();
        name.setText(getString(R.string.contact_administrator_name, info.getCreatorName()));
        TextView phone = (TextView) dialog.findViewById(R.id.phone);
        phone.setText(getString(R.string.contact_administrator_phone, info.getPhone()));
        builder.setListener(new DownloadDialogListener(this, dialog));
        dialog.show();
    }

    /**
     * 初始化产品试用提示
     */
    private void initGuideViewProductTry(View view) {
        // The banner fields are set only here, so for other statuses they stay null and the
        // visibility helpers below do nothing.
        mGuideViewForProductTry = (RelativeLayout) view.findViewById(R.id.guide_layout_2);

        mGuideViewTitle = (TextView) view.findViewById(R.id.guide_title_product_try);

        mGuideViewCloseLayout = (LinearLayout) view.findViewById(R.id.close_guide_layout_product_try);
        
        mGuideViewCloseLayout.setOnClickListener(new GuideViewCloseClickListener(this));

        EnterpriseInfo info = AccountManager.getInstance()
                .getEnterpriseInfo();

        // Members get the plain admin title. Everyone else gets the user title, in which the
        // button text becomes a clickable FeedbackAdminSpan.
        if (AccountManager.getInstance().isMember()) {
            String title = getString(R.string.probationary_guide_product_try_title_admin, info.getRemindDay());

            mGuideViewTitle.setText(title);
        } else {
            String title = getString(R.string.probationary_guide_product_try_title_user, info.getRemindDay());

            String keyString = getString(R.string.probationary_guide_product_button);

            // If the user title holds the button text, say at index 10 with length 4, the span
            // covers 10 to 14. LinkMovementMethod lets the span receive clicks. Without a match,
            // the title is plain text.
            if (title.contains(keyString)) {
                SpannableString spanableInfo = new SpannableString(title);
                int start = title.indexOf(keyString);
                int end = start + keyString.length();
                spanableInfo.setSpan(new FeedbackAdminSpan(this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mGuideViewTitle.setMovementMethod(LinkMovementMethod.getInstance());
                mGuideViewTitle.setText(spanableInfo);
            } else {
                mGuideViewTitle.setText(title);
            }
        }
    }

    /**
     * 设置产品试用提示可见性
     */
    final void setGuideViewProductTryVisibility(boolean visibility) {
        if (mGuideViewForProductTry != null) {
            if (visibility) {
                mGuideViewForProductTry.setVisibility(View.VISIBLE);
            } else {
                mGuideViewForProductTry.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 当前产品试用提示是否显示
     */
    private boolean isGuideViewProductTryShown() {
        // isShown also checks ancestors, so a visible banner inside a hidden parent counts as not
        // shown.
        return mGuideViewForProductTry == null ? false : mGuideViewForProductTry.isShown();
    }

    /**
     * 记录产品试用提示时间
     */
    private void recordGuideViewProductTryShow() {
        String date = ConfigStore2.getInstance().getString("probationary_guide_view_time");

        String now = DateUtil.formatDate(System.currentTimeMillis());

        // Writes and commits only when the stored string differs from today's, so repeated calls
        // on the same date write once.
        if (!now.equals(date)) {
            ConfigStore2.getInstance().putString("probationary_guide_view_time", now);
            ConfigStore2.getInstance().commit();
        }
    }

    /**
     * 是否可以显示产品试用提示
     */
    private boolean isShowGuideViewProductTry() {
        String date = ConfigStore2.getInstance().getString("probationary_guide_view_time");

        String now = DateUtil.formatDate(System.currentTimeMillis());

        // Any stored value other than the current date string allows the banner, so it can appear
        // once per formatDate value.
        return !now.equals(date);
    }

    @Override
    protected void downloadingCursorChanged(Cursor mProcessingCursor) {
        super.downloadingCursorChanged(mProcessingCursor);
        // Only status 1 accounts run this banner logic, and it runs after the base class has
        // handled the new cursor.
        if (AccountManager.getInstance().getEnterpriseInfo().computeStatus() == 1) {
            TransferListAdapter adapter = (TransferListAdapter) mTransferList.getExpandableListAdapter();
                    
            // With no running group, the banner is hidden. With one, it is shown only if it has
            // not yet been shown for this date and is not already visible.
            if (adapter.hasRunningGroup()) {

                if (isShowGuideViewProductTry() && !isGuideViewProductTryShown()) {
                    boolean containsLargeFile = false;

                    // Scans from the first row and stops at the first task larger than
                    // limitDownloadFileSize. For example, a limit of 100 with sizes 40 and 120
                    // stops at the second row. The cursor is left on that row or past the end.
                    if (mProcessingCursor != null && mProcessingCursor.moveToFirst()) {
                        do {
                            long currentTaskFileSize = mProcessingCursor.getLong(mProcessingCursor
                                    .getColumnIndex("size"));
                            if (currentTaskFileSize > ServerFeatureConfig.getInstance().limitDownloadFileSize) {
                                containsLargeFile = true;
                                break;
                            }
                        } while (mProcessingCursor.moveToNext());
                    }

                    // Showing the banner and recording the date together keep it from reappearing
                    // until the date string changes.
                    if (containsLargeFile) {
                        setGuideViewProductTryVisibility(true);
                        recordGuideViewProductTryShow();
                    }
                }

            } else {
                if (isGuideViewProductTryShown()) {
                    setGuideViewProductTryVisibility(false);
                }
            }
        }
    }
}
