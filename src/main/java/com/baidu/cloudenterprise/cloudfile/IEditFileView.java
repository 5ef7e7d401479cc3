package com.baidu.cloudenterprise.cloudfile;

/**
 * Adds result callbacks for delete, move/copy and rename, each given the affected item position.
 */
public interface IEditFileView extends IFileView {

    /**
     * 删除文件成功后的回调
     * 
     * @param position
     *            删除的文件项
     */
    void onDeleteSuccess(int position);

    /**
     * 删除文件失败后的回调
     * 
     * @param position
     *            删除的文件项
     */
    void onDeleteFailed(int position);

    /**
     * 移动/复制完成
     */
    void onMoveFinished(int position);

    void onRenameSuccess(int position);
}
