/*
 * Gives the pager adapter a copy of the items and refreshes it. When offset is positive, it also
 * jumps without animation to offset plus position. Because of the copy, later changes to the
 * caller's list do not reach the adapter.
 */
package com.baidu.cloudenterprise.preview.image;

import java.util.ArrayList;
import java.util.List;

class UpdatePagerRunnable
    implements Runnable
{
    final ImagePreviewActivity activity;
    final List items;
    final int offset;
    final int position;

    UpdatePagerRunnable(ImagePreviewActivity imagepreviewactivity, List list, int i, int j)
    {
        activity = imagepreviewactivity;
        items = list;
        offset = i;
        position = j;
    }

    public void run()
    {
        // The pager's adapter must already be an ImagePagerAdapter, or this cast throws.
        ImagePagerAdapter imagepageradapter = (ImagePagerAdapter)activity.mViewPager.getAdapter();
        imagepageradapter.setItemList(new ArrayList(items));
        imagepageradapter.notifyDataSetChanged();
        Object aobj[] = new Object[3];
        aobj[0] = "onPageSelected";
        aobj[1] = Integer.valueOf(offset);
        aobj[2] = Integer.valueOf(position);
        String.format("%s offset %d %d", aobj);
        // An offset of 0 keeps the current page. For example, offset 3 with position 5 moves to
        // page 8.
        if (offset > 0)
        {
            activity.mViewPager.setCurrentItem(offset + position, false);
        }
    }
}
