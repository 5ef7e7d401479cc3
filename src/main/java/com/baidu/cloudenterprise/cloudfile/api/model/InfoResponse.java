package com.baidu.cloudenterprise.cloudfile.api.model;

/**
 * One entry of the "info" list in a file-manager reply: the path it concerns and that path's own
 * errno (0 when the operation on it succeeded).
 */
public class InfoResponse {

    public int errno;

    public String path;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'path':" + path + "}";
    }
}
