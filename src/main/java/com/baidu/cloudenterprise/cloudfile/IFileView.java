package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.base.IBaseView;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;

import java.util.ArrayList;

/**
 * Main view for the file list.
 * 
 */
public interface IFileView extends IBaseView {
    /**
     * get adapter count
     */
    int getAdapterCount();

    /**
     * get adapter data file item
     * 
     * @param position
     *            item position
     * @return file item
     */
    FileWrapper getItem(int position);

    /**
     * cancel file edit mode
     * 
     */
    void cancelEditMode();

    /**
     * mark when refresh completed
     * 
     * @param complete
     */
    void setRefreshComplete(boolean complete);

    /**
     * Get all selected item positions.
     * 
     * @return all selected item position
     */
    ArrayList<Integer> getSelectedItemsPosition();

    /**
     * get share type.
     * 
     * @return share type.
     */
    int getShareType();

    /**
     * check current page is the share file page or not.
     * 
     * @return true if is share file page, otherwise return false
     */
    boolean isShareFilePage();

    /**
     * check current view mode, is view mode or not.
     * 
     * @return true for view mode, false for edit mode
     */
    boolean isViewMode();

    /**
     * get current path
     * 
     * @return current path
     */
    String getCurrentPath();

    /**
     * get current owner uk
     * 
     * @return current owner uk
     */
    long getCurrentOwnerUk();

    /**
     * get current file permission
     * 
     * @return file permission
     */
    int getFilePermission();

}
