/*
 * Carries the outcome of a file-manager task to its caller, with an error number and a numeric
 * limit. Each constructor fills either the path list or the response list and leaves the other
 * null.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import java.util.ArrayList;

public class FileManagerResult {

    private static final String TAG = "FileManagerResult";

    public long taskId;
    public ArrayList<String> paths;
    public ArrayList<InfoResponse> responses;
    public int errno;
    public int numLimit;

    /**
     * Leaves responses null.
     */
    public FileManagerResult(long taskId, ArrayList<String> paths, int errno, int numLimit) {
        this.taskId = taskId;
        this.paths = paths;
        this.errno = errno;
        this.numLimit = numLimit;
    }

    /**
     * Leaves paths null.
     */
    public FileManagerResult(long taskId, int errno, int numLimit, ArrayList<InfoResponse> responses) {
        this.taskId = taskId;
        this.responses = responses;
        this.errno = errno;
        this.numLimit = numLimit;
    }
}
