/*
 * Handles the confirm button of the path picker. For move (whereFrom 1) and copy (whereFrom 2), it
 * inspects the fragment of the current tab and may ask about shared folders through
 * activity.showDialog before choosing. Every other source calls selectPath at once.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;

import com.baidu.cloudenterprise.R;

class SelectPathClickListener implements View.OnClickListener {

    final PickFilePathActivity activity;

    SelectPathClickListener(PickFilePathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // whereFrom：1 移动，2 复制
        if (activity.whereFrom == 2
                || activity.whereFrom == 1) {
            // The current tab's fragment must implement IFileView.
            IFileView fragment = (IFileView) activity.mPageAdapter
                    .getFragment(activity.mCurrentIndex);
            boolean isShareFilePage = fragment.isShareFilePage();
            int shareType = fragment.getShareType();// 视图的 owner 类别
            // 源路径与当前路径的根目录相同，不提示目录是共享目录
            boolean isSameRoot = activity.mSourceOwnerUk == fragment.getCurrentOwnerUk()
                    && activity.isSameRoot(activity.mSourcePath, fragment.getCurrentPath());
            // The destination counts as shared on the share tab or when shareType is 1 or 3.
            boolean isShareDir = isShareFilePage
                    || shareType == 1
                    || shareType == 3;

            String message = "shareType:" + shareType;
            // For a move, a same root skips every prompt. Otherwise, in that order of checks, a
            // shared source with a shared destination, a shared source alone, and a shared
            // destination alone each get their own dialog.
            if (activity.whereFrom == 1) {
                // 移动到：
                // 1、如果目标位置是共享文件夹，则提示用户；
                // 2、如果源文件中有共享文件，则提示用户；
                if (isSameRoot) {
                    activity.selectPath();// 同根不提示，直接返回
                } else if (activity.hasShareFile && isShareDir) {
                    // 源文件和目标目录均为共享目录
                    activity.showDialog(
                            activity,
                            R.string.filemanager_source_dest_dir_is_share_dir_title,
                            R.string.filemanager_move_source_dest_dir_is_share_dir_content,
                            R.string.ok, R.string.cancel);
                } else if (activity.hasShareFile) {
                    // 源文件是共享目录
                    activity.showDialog(activity,
                            R.string.filemanager_source_dir_is_share_dir_title,
                            R.string.filemanager_move_source_dir_is_share_dir_content,
                            R.string.ok, R.string.cancel);
                } else if (isShareDir) {
                    // 目标是共享目录
                    activity.showDialog(activity,
                            R.string.filemanager_dest_dir_is_share_dir_title,
                            R.string.filemanager_move_dest_dir_is_share_dir_content,
                            R.string.ok, R.string.cancel);
                } else { // 源文件和目标均不是共享目录
                    activity.selectPath();
                }
            } else if (activity.whereFrom == 2) {
                // 复制到共享文件夹
                // 如果是同根目录，则不提示；否则提示用户
                if (isShareDir && !isSameRoot) {
                    // For a copy only the destination matters; shared files in the source never
                    // cause a prompt.
                    activity.showDialog(
                            activity,
                            R.string.filemanager_dest_dir_is_share_dir_title,
                            R.string.filemanager_copy_dest_dir_is_share_dir_content,
                            R.string.ok, R.string.cancel);
                } else {
                    activity.selectPath();
                }
            }
        } else {
            // 其他来源直接返回所选路径，不提示
            activity.selectPath();
        }
    }
}
