/*
 * Remembers an image position and, when invoked, has the search fragment view the search image at
 * that position.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.kernel.util.Callback;

class ViewSearchImageCallback implements Callback {
    final SearchCloudFileFragment fragment;
    final int imagePosition;
    
    ViewSearchImageCallback(final SearchCloudFileFragment fragment, final int imagePosition) {
        this.fragment = fragment;
        this.imagePosition = imagePosition;
    }
    
    @Override
    public void invoke() {
        fragment.viewSearchImage(imagePosition);  
    }
}
