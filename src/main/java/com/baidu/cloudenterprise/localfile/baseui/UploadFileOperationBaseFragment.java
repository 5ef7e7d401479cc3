/*
 * Base fragment that holds an IFragmentInterface listener, set through setInterfaceListener, for
 * subclasses to call on item clicks and similar events.
 */
package com.baidu.cloudenterprise.localfile.baseui;

import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.localfile.upload.IFragmentInterface;

/**
 * 上传与未上传复用Item点击等事件
 *
 */
public class UploadFileOperationBaseFragment extends BaseFragment{

    private static final String TAG = "UploadFileBaseFragment";
    public IFragmentInterface mClickListener;


    public void setInterfaceListener(IFragmentInterface l) {
        mClickListener = l;
    }
}
