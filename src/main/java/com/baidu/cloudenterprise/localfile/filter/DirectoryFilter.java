package com.baidu.cloudenterprise.localfile.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * This filter accepts Directories and ignores Files.
 */
public class DirectoryFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        pathname.getAbsolutePath().toLowerCase();

        // Only directories pass; plain files are rejected whatever their name.
        return pathname.isDirectory();
    }
}
