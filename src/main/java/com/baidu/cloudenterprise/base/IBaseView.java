/*
 * Lets a view hand out the Activity that hosts it.
 */
package com.baidu.cloudenterprise.base;

import android.app.Activity;

public interface IBaseView {
    
    /**
     * 获取Activity 
     *
     * @return 管理该View的Activity
     */
    public Activity getActivity(); 
}
