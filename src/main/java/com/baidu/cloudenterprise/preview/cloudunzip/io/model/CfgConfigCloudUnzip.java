/*
 * Holds the cloud-unzip size limits in bytes, each defaulting to 2 GiB (2 × 1024 × 1024 × 1024 =
 * 2147483648). Gson overwrites them from the inside_file_size_limit and package_size_limit keys
 * when those keys are present.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * 云解压加解压相关限制
 */
public class CfgConfigCloudUnzip{

    /**
     * 单个压缩包最大范围，单位B(byte)
     */
    public static final long ZIP_MAX_SIZE = CfgConfigCloudUnzip.FILE_INSIDE_ZIP_MAX_SIZE;

    // ----------------接口字段----------------//
    /**
     * 压缩包内文件支持在线预览的大小限制，单位B(byte)
     */
    @SerializedName("inside_file_size_limit")
    public long mLimitFileSize = FILE_INSIDE_ZIP_MAX_SIZE;
    /**
     * 单个压缩包最大范围，单位B(byte)
     */
    @SerializedName("package_size_limit")
    public long mLimitPackageSize = ZIP_MAX_SIZE;
    // ----------------接口字段----------------//

    // ----------------常量属性----------------//
    private static final long M = 1 * 1024 * 1024;
    private static final long G = 1 * 1024 * 1024 * 1024;
    /**
     * G is a long, so 2 * G is evaluated in long arithmetic. As a compile-time constant it is
     * inlined, which lets ZIP_MAX_SIZE above use it before its declaration.
     */
    private static final long FILE_INSIDE_ZIP_MAX_SIZE = 2 * G;
    // ----------------常量属性----------------//

    public CfgConfigCloudUnzip() {
        // Re-applies the field-initialiser defaults. Gson uses this no-argument constructor, so
        // keys missing from the JSON keep 2 GiB.
        mLimitFileSize = FILE_INSIDE_ZIP_MAX_SIZE;
        mLimitPackageSize = ZIP_MAX_SIZE;
    }
}
