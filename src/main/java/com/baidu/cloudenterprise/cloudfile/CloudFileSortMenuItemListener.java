/*
 * Handles picks in the sort popup: it maps a menu position to a sort rule index, saves the rule in
 * SortRulePrefs and asks the fragment to re-sort its list.
 */
package com.baidu.cloudenterprise.cloudfile;

import com.baidu.cloudenterprise.cloudfile.storage.prefs.SortRulePrefs;
import com.baidu.cloudenterprise.widget.PopupMenu.OnMenuItemClickListener;

class CloudFileSortMenuItemListener implements OnMenuItemClickListener {

    final CloudFileFragment fragment;
    final SortRulePrefs sortOption;

    CloudFileSortMenuItemListener(CloudFileFragment fragment, SortRulePrefs sortRulePrefs) {
        this.fragment = fragment;
        sortOption = sortRulePrefs;
    }

    @Override
    public void onMenuItemClick(int position) {
        int newSortOption;
        // Positions 0 and 1 map to the same rule index. Picking the rule already in force returns
        // early, so nothing is saved and no refresh happens.
        switch (position) {
            case 0:
                if (sortOption.getSortRuleIndex() == 0) {
                    return;
                }
                newSortOption = 0;
                break;
            case 1:
                if (sortOption.getSortRuleIndex() == 1) {
                    return;
                }
                newSortOption = 1;
                break;
            default:
                // Any other position resets to rule 0 and is applied without the same-rule check,
                // so it always saves and refreshes.
                newSortOption = 0;
        }

        // The rule is saved before the refresh, so the refresh sees the new rule in the prefs.
        sortOption.setSortRule(newSortOption);
        fragment.refreshListBySort(newSortOption);
    }

}
