/*
 * Declares what the cloud file screens must expose on top of IBaseView: reads of their current
 * list, selection, path, owner and permissions, and callbacks for when background work on
 * directories, share lists, moves, deletes, renames and diffs finishes.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;

import com.baidu.cloudenterprise.base.IBaseView;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;

import java.util.ArrayList;

public interface ICloudFileView
    extends IBaseView
{

    /**
     * Paired with getItem so callers can walk the shown list by position.
     */
    public abstract int getAdapterCount();

    public abstract FileWrapper getItem(int i);

    public abstract boolean isViewMode();

    public abstract void cancelEditMode();

    public abstract void setRefreshComplete(boolean flag);

    public abstract void onGetDirectoryFinished(int i, boolean flag);

    public abstract boolean isShareFilePage();

    public abstract void onGetShareListFinished(String s, boolean flag, int i, int j);

    public abstract void onMoveFinished(int i);

    public abstract String getCurrentPath();

    public abstract long getCurrentOwnerUk();

    public abstract ArrayList<Integer> getSelectedItemsPosition();

    public abstract void onDeleteSuccess(int i);

    public abstract void onDeleteFailed(int i);

    public abstract void onRenameSuccess(int i);

    public abstract void onDiffFinished(int i, Bundle bundle);

    public abstract int getFilePermission();

    public abstract int getShareType();
}
