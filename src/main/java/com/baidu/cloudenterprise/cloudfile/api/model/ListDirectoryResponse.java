/*
 * Holds a directory listing reply as an array of cloud file entries, printable for logging.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;

import java.util.Arrays;

/**
 * 获取目录下的文件列表返回body
 * 
 */
public class ListDirectoryResponse extends Response {
    public CloudFile[] list;

    @Override
    public String toString() {
        // Arrays.toString prints "null" when list is null.
        return "ListDirectoryResponse [list=" + Arrays.toString(list) + "]";
    }

}
