/*
 * Maps a numeric file category to a FileType. Each category from 0 to 7 has a fixed type, except
 * 6, which depends on the directory flag. Any other value, including negatives, falls to UNKNOWN,
 * so the result is never null.
 */
package com.baidu.cloudenterprise.cloudfile.model;

import com.baidu.cloudenterprise.base.utils.FileType;

public class FileTypeMapper {
    /**
     * isDir only matters for category 6: (6, true) gives FOLDER and (6, false) gives UNKNOWN,
     * while category 0 gives FOLDER whatever isDir says.
     */
    public static FileType fromCategory(int category, boolean isDir){
        FileType fileType = null;
        switch (category) {
            case 5:
                fileType = FileType.APK;
                break;
            case 7:
                fileType = FileType.BT;
                break;
            case 0:
                fileType = FileType.FOLDER;
                break;
            case 2:
                fileType = FileType.MUSIC;
                break;
            case 4:
                fileType = FileType.DOCS;
                break;
            case 3:
                fileType = FileType.IMAGE;
                break;
            case 6:
                fileType = isDir ? FileType.FOLDER : FileType.UNKNOWN;
                break;
            case 1:
                fileType = FileType.VIDEO;
                break;
            default:
                fileType = FileType.UNKNOWN;
                break;
        }
        return fileType;
    }



}
