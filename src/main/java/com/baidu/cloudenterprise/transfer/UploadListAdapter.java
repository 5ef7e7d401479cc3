/*
 * Binds upload tasks into the three groups of TransferListAdapter and handles every click the
 * adapter registers for itself. Uploading, reupload and pending rows tag their button box with the
 * row id and a state code, failed rows tag the retry button with the id alone, and onClick reads
 * those tags back to pause, resume or retry the task through an UploadTaskManager built from the
 * current account. Header button tags 100, 101 and 102 are passed on to the running-state and
 * reload listeners. Several reads use fixed column positions, so the cursors must deliver their
 * columns in the order these binds expect.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.kernel.device.network.NetworkUtils;
import com.baidu.cloudenterprise.kernel.device.storage.DeviceStateChecker;
import com.baidu.cloudenterprise.kernel.util.DateUtil;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;

/**
 * 上传列表
 */
class UploadListAdapter extends TransferListAdapter {
    /**
     * 构造方法
     *
     * @param context 上下文
     */
    UploadListAdapter(Context context) {
        // Title resources in the order the base class expects: failed, uploading, completed.
        super(context, new int[] {R.string.upload_failed,
                        R.string.uploading, R.string.upload_complete});
    }

    @Override
    protected void bindUploadingItem(Context context, Cursor cursorChild, ViewHolder holder) {
        int id = cursorChild.getInt(cursorChild.getColumnIndex("_id"));
        // Recording the id here lets onClick count how many uploads are active when another task
        // is resumed.
        activeIds.add(id);
        // Columns 2, 3 and 5 are read by position as bytes done, total size and last speed, so the
        // query's column order must match.
        long durationSize = cursorChild.getLong(2);
        long totalLength = cursorChild.getLong(3);
        int progress = 0;
        if (totalLength != 0) {
            progress = (int) (100 * durationSize / totalLength);
        }

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(progress, false);
        holder.btnIcon.setImageResource(R.drawable.pause);

        holder.descView.setVisibility(View.VISIBLE);
        holder.descView.setText(formatProgress(context, durationSize, totalLength));

        long lastUpSpeed = cursorChild.getLong(5);
        // A positive speed is formatted into the state text and zero clears it; a negative value
        // leaves whatever text the recycled view already holds.
        if (lastUpSpeed > 0) {
            String speed = FileSizeUtil.formatFileSize(lastUpSpeed);
            holder.statusView.setText(context.getString(R.string.transferlist_item_state, speed));
        } else if (lastUpSpeed == 0) {
            holder.statusView.setText(null);
        }
        holder.statusView.setVisibility(View.VISIBLE);

        holder.btnBox.setVisibility(View.VISIBLE);
        holder.btnBox.setTag(R.id.TAG_ID, id);
        // State 104 on the button box makes onClick pause this task.
        holder.btnBox.setTag(R.id.TAG_STATE, 104);
        holder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindReuploadItem(Context context, Cursor cursorChild, ViewHolder holder) {
        long durationSize = cursorChild.getLong(cursorChild.getColumnIndex("offset_size"));
        long totalLength = cursorChild.getLong(cursorChild.getColumnIndex("size"));
        int progress = 0;
        if (totalLength != 0) {
            // Same integer percentage as for pending rows, e.g. 300 of 1200 bytes gives 25.
            progress = (int) ((100 * durationSize) / totalLength);
        }
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(progress, false);
        holder.btnIcon.setImageResource(R.drawable.reupload);

        holder.descView.setVisibility(View.VISIBLE);
        holder.descView.setText(formatProgress(context, durationSize, totalLength));

        holder.statusView.setVisibility(View.VISIBLE);
        holder.statusView.setText(getPauseTextRes());
        holder.btnBox.setVisibility(View.VISIBLE);
        holder.btnBox.setTag(R.id.TAG_ID,
                cursorChild.getInt(cursorChild.getColumnIndex("_id")));
        // State 105 makes onClick try to resume the task.
        holder.btnBox.setTag(R.id.TAG_STATE,
                105);
        holder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindFailedItem(Context context, Cursor cursorChild, ViewHolder viewHolder) {
        viewHolder.descView.setVisibility(View.VISIBLE);
        viewHolder.descView.setTextColor(ContextCompat.getColor(context, R.color.red));
        viewHolder.failIcon.setVisibility(View.VISIBLE);
        // Column 2 holds an error code; codes 1 to 8 pick a specific message and any other value
        // picks the generic one.
        int error = cursorChild.getInt(2);
        switch (error) {
            case 1:
                viewHolder.descView.setText(context.getString(R.string.source_file_not_found));
                break;
            case 2:
                viewHolder.descView.setText(context.getString(R.string.upload_failed_no_storage_space));
                break;
            case 3:
                viewHolder.descView.setText(context.getString(R.string.upload_failed_enterprise_space_full));
                break;
            case 4:
                viewHolder.descView.setText(context.getString(R.string.upload_failed_permission_failure));
                break;
            case 5:
                viewHolder.descView.setText(context.getString(R.string.upload_failed_hit_copyright));
                break;
            case 6:
                viewHolder.descView.setText(context.getString(R.string.upload_failed_hit_eroticism));
                break;
            case 7:
                viewHolder.descView.setText(context.getString(R.string.upload_failed_hit_black_list));
                break;
            case 8:
                viewHolder.descView.setText(context.getString(R.string.upload_failed_no_share_space));
                break;
            default:
                viewHolder.descView.setText(context.getString(R.string.upload_failed_normal));
                break;
        }
        // The retry button carries only the row id; onClick retries that single task.
        viewHolder.retryButton.setTag(R.id.TAG_ID,
                cursorChild.getInt(cursorChild.getColumnIndex("_id")));
        viewHolder.retryButton.setVisibility(View.VISIBLE);
        viewHolder.retryButton.setOnClickListener(this);
    }

    @Override
    protected int getPauseTextRes() {
        return R.string.upload_pause;
    }

    @Override
    protected int getIconRes(TextView titleView, String transmitterType, String title) {
        return FileType.getIconResId(title);
    }

    @Override
    protected void loadIcon(int mTransmissionType, ImageView iconView,
                            String title, String filePath, String transmitterType, TextView titleView) {
        // Loads the image from its local path, passing the generic image icon as the default
        // resource.
        ImageLoaderHelper.getInstance().displayLocalImage(filePath,
                iconView, R.drawable.icon_list_image, null);
    }

    @Override
    public void onClick(View v) {
        // A task manager is built on each click from the current account's user name, stoken and
        // company id.
        UploadTaskManager taskManager = new UploadTaskManager(AccountManager
                .getInstance().getUserName(),
                AccountManager.getInstance().getStoken(),
                AccountManager.getInstance().getCompanyId());
        switch (v.getId()) {
            case R.id.btn_box: {
                int id = (int) v.getTag(R.id.TAG_ID);
                // The tags are set during bind, so this assumes the clicked box has been bound at
                // least once.
                int state = (int) v.getTag(R.id.TAG_STATE);
                switch (state) {
                    case 100:
                    case 104:
                        taskManager.pauseTask(id);
                        break;
                    case 105:
                        // Clears the waiting-for-network flag before deciding how to resume.
                        NetworkStateHelper.resetWaitingForNetwork();
                        // 最多同时上传两个任务
                        boolean running = activeIds.size() < 2;
                        // Starts uploading at once only with fewer than two active ids, a wifi
                        // connection and an available SD card; with ids 7 and 9 already active,
                        // for example, the task is marked waiting instead.
                        if (running && NetworkUtils.isWifi(CloudApplication.getInstance())
                                && DeviceStateChecker.isSdCardAvailable()) {
                            taskManager.markUploading(id);
                            // Counting this task right away makes a later click compare against
                            // the new total before the list rebinds.
                            activeIds.add(id);
                        } else {
                            taskManager.markWaiting(id);
                        }
                        break;
                    case 106:
                        long[] taskIds = {id};
                        taskManager.retryFailedTasks(taskIds);
                        break;
                    default:
                        break;
                }
                break;
            }
            case R.id.retry_btn: {
                // The int tag is widened to long because retryFailedTasks takes an array of long
                // ids.
                long id = (int) v.getTag(R.id.TAG_ID);
                long[] taskIds = {id};
                taskManager.retryFailedTasks(taskIds);
                break;
            }
            case R.id.right_btn: {
                // Tag 101 is recorded as pause-all and reports true to the running-state listener,
                // 100 reports false, and 102 calls the reload listener; these listeners must be
                // set before a header is clicked.
                int index = (int) v.getTag();
                switch (index) {
                    case 101:
                        runningStateListener.onRunningStateClick(true);
                        StatisticsReporter.getInstance().record("upload_list_pause_all_button_click");
                        break;
                    case 100:
                        runningStateListener.onRunningStateClick(false);
                        StatisticsReporter.getInstance().record("upload_list_resume_all_button_click");
                        break;
                    case 102:
                        reloadListener.onReloadBtnClick();
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void bindCompletedItem(Cursor cursorChild, ViewHolder holder) {
        holder.finishButton.setVisibility(View.VISIBLE);
        // The finish button uses the outside listener from setClickListener, not this adapter, and
        // carries the row id as TAG_ID.
        holder.finishButton.setOnClickListener(clickListener);
        holder.finishButton.setTag(R.id.TAG_ID,
                cursorChild.getInt(cursorChild.getColumnIndex("_id")));
        holder.descView.setVisibility(View.VISIBLE);
        // Column 3 is formatted as a date-time and column 2 as a file size, joined by two spaces.
        holder.descView.setText(DateUtil.formatDateTime(cursorChild.getLong(3)) + "  "
                + FileSizeUtil.formatFileSize(cursorChild.getLong(2)));
    }
}
