/*
 * Upload filter contract with a reset hook and a per-Uri accept test.
 */
package com.baidu.cloudenterprise.transfer.base;

import android.net.Uri;

/**
 * 上传文件过滤器
 */
public interface IUploadFilterable {

    void reset();

    boolean accept(Uri uri);
}
