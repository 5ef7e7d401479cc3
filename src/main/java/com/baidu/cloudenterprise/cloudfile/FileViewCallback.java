package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;

/**
 * IFileView 回调接口。
 * 
 */
interface FileViewCallback extends IFileView
{
    /**
     * 获取目录列表回调。
     * 
     * @param error 返回的错误码，请参考错误码定义。
     * @param hasMore true表示还有更多
     */
    void onGetDirectoryFinished(int error, boolean hasMore);

    /**
     * 获取目录变化列表回调。
     * 
     * @param error 返回的错误码，请参考错误码定义。
     * @param diffBundle 列表对应的目录变化信息。
     */
    void onDiffFinished(int error, Bundle diffBundle);
}
