/*
 * Handles the search category menu. It stores the chosen item id as the fragment's category,
 * restarts the query with false, and then shows the matching label in the title bar.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.PopupMenu.OnMenuItemClickListener;

class SearchCategoryMenuListener implements OnMenuItemClickListener {
    final SearchFragment fragment;
    
    SearchCategoryMenuListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onMenuItemClick(int itemId) {
        fragment.mSearchCategory = itemId;
        // The category is assigned before the query starts, so the new query sees the chosen id.
        fragment.startQuery(false);
        
        switch(itemId) {
        case 0:
            fragment.mSearchTitleBar.setCategoryText(R.string.type_all);
            break;
        case 1:
            fragment.mSearchTitleBar.setCategoryText(R.string.type_video);
            break;
        case 3:
            fragment.mSearchTitleBar.setCategoryText(R.string.type_pic);
            break;
        case 4:
            fragment.mSearchTitleBar.setCategoryText(R.string.type_document);
            break;
        case 8:
            fragment.mSearchTitleBar.setCategoryText(R.string.type_compress);
            break;
        // Ids other than 0, 1, 3, 4 and 8 still set the category and rerun the query, but they
        // leave the label unchanged.
        default:
            break;
        }
    } 
}
