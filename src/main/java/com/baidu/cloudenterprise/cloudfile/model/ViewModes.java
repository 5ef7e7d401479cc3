package com.baidu.cloudenterprise.cloudfile.model;

/**
 * Values for the two file list layouts.
 */
public class ViewModes {

    public static int LIST_MODE = 1;

    public static int GRID_MODE = 2;
}
