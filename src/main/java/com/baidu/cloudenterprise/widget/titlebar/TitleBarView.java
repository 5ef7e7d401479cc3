package com.baidu.cloudenterprise.widget.titlebar;

import android.view.View;

/**
 * A title bar with a normal view that edit mode hides (see TitleBarHost).
 */
public abstract class TitleBarView {

    /**
     * The view shown outside edit mode.
     */
    protected abstract View getNormalView();
}
