/*
 * Binds download-task cursor rows into list items and turns taps on their buttons into calls on a
 * DownloadTaskQueue. The base TransferListAdapter calls the bind hooks for running, paused, failed
 * and completed rows. Each hook reads cursor columns by position and sets progress, text and
 * icons, then stores the row _id and a state code as view tags. onClick later reads those tags
 * back to choose pause, resume or retry, so the codes written in the bind methods and the cases in
 * onClick must stay in step. activeIds, filled while running rows are bound, decides whether a
 * resumed task is queued as waiting.
 */
package com.baidu.cloudenterprise.transfer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;

/**
 * 传输列表,下载列表适配器
 */

class DownloadListAdapter extends TransferListAdapter {

    /**
     * Kept so that getIconRes, which receives no Context, can still load drawables.
     */
    private Context context2;

    /**
     * Task queue bound to the user name, stoken and company id read at construction, so a later
     * account change is not seen by this adapter instance.
     */
    private final DownloadTaskQueue downloadTaskManager;

    DownloadListAdapter(Context context) {
        // Hands the failed, downloading and complete strings to the base adapter in that order.
        super(context, new int[] {R.string.download_failed,
                R.string.downloading,
                R.string.download_complete});

        this.context2 = context;
        downloadTaskManager = new DownloadTaskQueue(AccountManager.getInstance()
                .getUserName(), AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
    }

    @Override
    protected void bindGroupView(View view, int position) {
        super.bindGroupView(view, position);
    }

    @Override
    protected void bindUploadingItem(Context context, Cursor cursor, ViewHolder viewHolder) {
        // The row id is added to activeIds on every bind of a running row, and onClick counts
        // those ids when deciding how a resumed task is handled.
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        activeIds.add(_id);
        // Columns are read by position (3 flag, 4 offset, 5 size, 7 speed, 8 state), so the
        // cursor's projection order must match these indexes.
        long offsize = cursor.getLong(4);
        long size = cursor.getLong(5);

        // Percentage done, where a zero size gives 0 instead of a division by zero; for example
        // 512 of 2048 bytes gives 512*100/2048 = 25, and the long product keeps large files from
        // overflowing.
        int progress = size == 0 ? 0 : (int) (offsize * 100 / size);
        int state = cursor.getInt(8);

        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.btnBox.setVisibility(View.VISIBLE);
        viewHolder.btnIcon.setImageResource(R.drawable.pause);
        viewHolder.descView.setVisibility(View.VISIBLE);

        // Flag "1" together with state 5 shows the server-transcoding wait text followed by the
        // percentage, keeps the bar at 0 and hides the status line.
        if ("1".equals(cursor.getString(3)) && 5 == state) {
            viewHolder.progressBar.setProgress(0, false);
            viewHolder.statusView.setVisibility(View.GONE);
            viewHolder.descView.setText(context.getString(R.string.wait_server_transcoding_m3u8)
                    + " " + progress + "%");
        } else {
            viewHolder.progressBar.setProgress(progress, false);
            viewHolder.statusView.setVisibility(View.VISIBLE);

            viewHolder.descView.setText(formatProgress(context, offsize, size));
            long speed = cursor.getLong(7);

            // A positive speed shows the formatted rate, and the speed view appears only for
            // business accounts; zero clears the status text; a negative speed leaves both views
            // as an earlier bind set them.
            if (speed > 0) {
                viewHolder.statusView.setText(context.getString(R.string.transferlist_item_state,
                        FileSizeUtil.formatFileSize(speed)));
                viewHolder.speedView
                        .setVisibility(isBusinessAccount ? View.VISIBLE : View.GONE);
            } else if (speed == 0) {
                viewHolder.statusView.setText(null);
                viewHolder.speedView.setVisibility(View.GONE);
            }
        }

        viewHolder.btnBox.setTag(R.id.TAG_ID, _id);
        // Tag 104 marks a running item, and onClick maps it, as it does 100, to pauseTask.
        viewHolder.btnBox.setTag(R.id.TAG_STATE, 104);
        viewHolder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindReuploadItem(Context context, Cursor cursor, ViewHolder viewHolder) {
        // Unlike the running case, offset and size are looked up by column name here, while the
        // flag and state still come from positions 3 and 8.
        long offset = cursor.getLong(cursor.getColumnIndex("offset_size"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        int progress = size == 0 ? 0 : (int) (offset * 100 / size);

        String flag = cursor.getString(3);
        int state = cursor.getInt(8);

        // Uses the same transcoding check as running rows, but both branches show the redownload
        // icon.
        if ("1".equals(flag) && 5 == state) {
            viewHolder.progressBar.setProgress(0, false);
            viewHolder.btnIcon.setImageResource(R.drawable.redownload);
            viewHolder.statusView.setVisibility(View.GONE);
            viewHolder.descView.setText(context.getString(R.string.wait_server_transcoding_m3u8)
                    + " " + progress + "%");
        } else {
            viewHolder.progressBar.setProgress(progress, false);
            viewHolder.btnIcon.setImageResource(R.drawable.redownload);
            viewHolder.descView.setText(formatProgress(context, offset, size));
            viewHolder.statusView.setVisibility(View.VISIBLE);
            // Shows the paused text that getPauseTextRes supplies.
            viewHolder.statusView.setText(getPauseTextRes());
        }

        viewHolder.descView.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.btnBox.setVisibility(View.VISIBLE);
        viewHolder.btnBox.setTag(R.id.TAG_ID,
                cursor.getInt(cursor.getColumnIndex("_id")));
        // Tag 105 sends a tap on this button to the resume branch of onClick.
        viewHolder.btnBox.setTag(R.id.TAG_STATE, 105);
        viewHolder.btnBox.setOnClickListener(this);
    }

    /**
     * 绑定下载失败的item
     **/
    @Override
    protected void bindFailedItem(Context context, Cursor cursor, ViewHolder viewHolder) {
        // Failed rows show their reason in red next to the fail icon.
        viewHolder.descView.setVisibility(View.VISIBLE);
        viewHolder.descView.setTextColor(ContextCompat.getColor(context, R.color.red));
        viewHolder.failIcon.setVisibility(View.VISIBLE);

        // 错误原因
        switch (cursor.getInt(3)) {
            case 1: {
                viewHolder.descView.setText(R.string.remote_file_not_found);
                break;
            }
            case 3: {
                viewHolder.descView.setText(R.string.download_failed_no_sdcard_space);
                break;
            }

            case 4: {
                viewHolder.descView.setText(R.string.share_already_cancelled);
                break;
            }

            case 6: {
                viewHolder.descView.setText(R.string.file_is_illegal);
                break;
            }

            case 7: {
                viewHolder.descView.setText(R.string.remote_file_has_change);
                break;
            }

            case 8: {
                viewHolder.descView.setText(R.string.poms_error_text);
                break;
            }

            default: {
                viewHolder.descView.setText(R.string.download_failed_normal);
                break;
            }
        }
        // The retry button carries only the row id, and onClick retries that task directly without
        // a state tag.
        viewHolder.retryButton.setTag(R.id.TAG_ID,
                cursor.getInt(cursor.getColumnIndex("_id")));
        viewHolder.retryButton.setVisibility(View.VISIBLE);
        viewHolder.retryButton.setOnClickListener(this);
    }

    /**
     * Text for paused rows, used by bindReuploadItem.
     */
    @Override
    protected int getPauseTextRes() {
        return R.string.download_pause;
    }

    /**
     * 获取文件的图标和类型
     *
     * @param indicatorView 传输指示Icon
     * @param transcodeFlag 是否是转码视频,"1"表示转码视频
     * @param fileName      文件名
     * @return 文件类型对应的图标资源
     */
    @Override
    protected int getIconRes(TextView indicatorView, String transcodeFlag,
                             String fileName) {
        Drawable drawable;
        // The transcode flag takes priority over the file name, so a "1" flag always gets the
        // flow-video marker even when the name is not a video.
        if ("1".equals(transcodeFlag)) {
            drawable = ContextCompat.getDrawable(context2,
                    R.drawable.icon_flow_video);
        } else if (FileType.getFileType(fileName, false) == FileType.VIDEO) {
            drawable = ContextCompat.getDrawable(context2,
                    R.drawable.icon_origin_video);
        } else {
            drawable = null;
        }

        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; the marker sits right of the text with 20 px padding.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            indicatorView.setCompoundDrawables(null, null, drawable, null);
            indicatorView.setCompoundDrawablePadding(20);
        } else {
            // Clears any marker that a reused view may still carry.
            indicatorView.setCompoundDrawables(null, null, null, null);
        }

        // Flagged rows return the video icon, and all others get the icon that matches the file
        // name.
        return ("1".equals(transcodeFlag))
                ? FileType.VIDEO.iconResId :
                FileType.getIconResId(fileName);
    }

    /**
     * 加载icon
     */
    @Override
    protected void loadIcon(int fileType, ImageView iconView, String url, String fileName,
                            String transcodeFlag, TextView transIndicatorView) {
        // Type 1 loads fileName as a local image with a placeholder; any other type shows a
        // resource icon, and url is the value passed to getIconRes as its file name.
        if (1 == fileType) {
            ImageLoaderHelper.getInstance().displayLocalImage(fileName, iconView, R.drawable.icon_list_image, null);
        } else {
            ImageLoaderHelper.getInstance().displayResourceImage(getIconRes(transIndicatorView, transcodeFlag, url),
                    iconView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_box: {
                // Both tags must have been set by a bind method, because unboxing a missing tag
                // throws.
                int task_id = (Integer) v.getTag(R.id.TAG_ID);
                int state = (Integer) v.getTag(R.id.TAG_STATE);
                switch (state) {
                    case 100:
                    // States 100 and 104 pause the task.
                    case 104: {
                        downloadTaskManager.pauseTask(task_id);
                        break;
                    }
                    case 105: {
                        // “恢复下载”受数量和网络设备可用性限制
                        NetworkStateHelper.checkNetworkState();
                        // Resume queues the task as waiting and adds its id to activeIds only when
                        // fewer than two ids are active and the network and SD card are both
                        // available; for example, one active id with a working network and card
                        // leads to waitTask.
                        if (activeIds.size() < 2
                                && NetworkUtils.isNetworkAvailable(CloudApplication.getInstance())
                                && DeviceStateChecker.isSdCardAvailable()) {
                            downloadTaskManager.waitTask(task_id);
                            activeIds.add(task_id);
                            break;
                        }

                        // Every other resume case calls startTask instead.
                        downloadTaskManager.startTask(task_id);
                        break;
                    }
                    case 106: {
                        // State 106 retries the single task, passed as a one-element id array.
                        downloadTaskManager.retryTasks(new long[]{task_id});
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case R.id.retry_btn: {
                int taskId = (Integer) v.getTag(R.id.TAG_ID);
                downloadTaskManager.retryTasks(new long[]{taskId});
                break;
            }
            case R.id.right_btn: {
                // The header button's plain tag picks resume all (100, passes false), pause all
                // (101, passes true) or reload (102); the first two also record a statistics
                // event.
                switch ((Integer) v.getTag()) {
                    case 100: {
                        runningStateListener.onRunningStateClick(false);
                        StatisticsReporter.getInstance().record("download_list_resume_all_button_click");
                        break;
                    }
                    case 101: {
                        runningStateListener.onRunningStateClick(true);
                        StatisticsReporter.getInstance().record("download_list_pause_all_button_click");
                        break;
                    }
                    case 102: {
                        reloadListener.onReloadBtnClick();
                        break;
                    }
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
    protected void bindCompletedItem(Cursor cursor, ViewHolder viewHolder) {
        viewHolder.finishButton.setVisibility(View.VISIBLE);
        viewHolder.finishButton.setOnClickListener(clickListener);
        viewHolder.finishButton.setTag(R.id.TAG_ID,
                cursor.getInt(cursor.getColumnIndex("_id")));
        viewHolder.descView.setVisibility(View.VISIBLE);

        // Completed rows read column 4 as a timestamp and column 3 as a size, and show the two
        // joined by two spaces.
        viewHolder.descView
                .setText(DateUtil.formatDateTime(cursor.getLong(4))
                        + "  "
                        + FileSizeUtil.formatFileSize(cursor
                        .getLong(3)));
    }
}
