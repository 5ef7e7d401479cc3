package com.baidu.cloudenterprise.widget.pagertabstrip;

import android.view.View;

/**
 * Implemented by a pager adapter that supplies its own tab views to PagerFixedTabStrip instead of
 * plain page titles.
 */
public interface PagerTabProvider {
    View getTabView(int position);
}
