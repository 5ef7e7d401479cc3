package com.baidu.cloudenterprise.localfile.filter;

import com.baidu.cloudenterprise.base.utils.FileType;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts documents by their file name extension, and directories so that a walk can go on into
 * them.
 */
public class ExpansionFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory() || FileType.isDocument(pathname.getName());
    }
}
