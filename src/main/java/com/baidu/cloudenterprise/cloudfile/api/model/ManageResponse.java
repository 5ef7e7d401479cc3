/*
 * Holds the reply to a file or folder operation: a task id, a number limit and per-item info.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;

import java.util.Arrays;

/**
 * 文件/文件夹操作返回body
 * 
 */
public class ManageResponse extends Response {
    public long taskid;
    public int numLimit;
    public InfoResponse[] info;

    @Override
    public String toString() {
        // Prints the inherited errno and taskid, and adds info only when it is non-null; numLimit
        // is left out.
        return new StringBuilder("{").append("'errno':").append(errno).append(" taskid:").append(taskid)
                .append(info == null ? "" : ", " + "'info':" + Arrays.toString(info)).append("}").toString();
    }
}
