/*
 * Lets a selection helper look up the file item at a list position.
 */
package com.baidu.cloudenterprise.localfile.baseui;

import com.baidu.cloudenterprise.localfile.model.FileItem;

public interface ISelectionInterface {

    public FileItem getSelectedFile(int position);
}
