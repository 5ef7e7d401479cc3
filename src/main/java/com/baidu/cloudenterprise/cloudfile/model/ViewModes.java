package com.baidu.cloudenterprise.cloudfile.model;

/**
 * Values for the two file list layouts.
 */
public class ViewModes {

    public static int LIST_MODE = 1;

    public static int GRID_MODE = 2;

    /**
     * Search types, sent as the search request's "type": own files and shared files.
     */
    public static int CLOUD_FILE = 1;

    public static int LIST = 2;
}
