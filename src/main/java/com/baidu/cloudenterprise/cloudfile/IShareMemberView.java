package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.base.IBaseView;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;

/**
 * View for managing share members
 * 
 */
public interface IShareMemberView extends IBaseView {

    /**
     * get current operating ShareUserItemInfo object
     * 
     * @return ShareUserItemInfo objects
     */
    ShareUserItemInfo getCurrentOperateItem();

    /**
     * on delete user success.
     */
    void onDeleteUserSuccess();

    /**
     * on modify permission success.
     */
    void onModifyPermissionSuccess();
}
