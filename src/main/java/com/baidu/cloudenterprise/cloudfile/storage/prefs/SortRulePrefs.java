/*
 * Stores the file-list sort order as an integer under sortKey and turns it into a FileUris sort
 * string. 1 maps to DEFAULT_SORT, 0 to SORT_BY_NAME and -1 to SORT_BY_MTIME; any other value
 * throws.
 */
package com.baidu.cloudenterprise.cloudfile.storage.prefs;

import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

public class SortRulePrefs {

    /**
     * Protected and not final, so a subclass can point all three methods at a different key.
     */
    protected String sortKey = "sort_rule";

    /**
     * Maps the value before resetting it. A stored -1 returns SORT_BY_MTIME once and rewrites the
     * rule to 1, so the next call returns DEFAULT_SORT. An unsupported stored value throws before
     * anything is written.
     */
    public String getSortRule(){
        int sortRule = ConfigStore2.getInstance().getInt(sortKey);
        String sortName = sortRuleToName(sortRule);
        if(sortRule == -1){
            ConfigStore2.getInstance().putInt(sortKey, 1);
            ConfigStore2.getInstance().commit();
        }
        return sortName;
    }

    public String sortRuleToName(int sortRule){
        String sortName;
        switch(sortRule){
            case 1:
                sortName = FileUris.DEFAULT_SORT;
                break;

            case 0:
                sortName = FileUris.SORT_BY_NAME;
                break;

            case -1:
                sortName = FileUris.SORT_BY_MTIME;
                break;

            default:
                throw new IllegalArgumentException("不支持的排序参数");
        }

        return sortName;
    }

    /**
     * Defaults to 1 when unset, which matches DEFAULT_SORT.
     */
    public int getSortRuleIndex(){
        return ConfigStore2.getInstance().getInt(sortKey, 1);
    }

    /**
     * Stores any int without checking it; a value other than -1, 0 or 1 makes the next getSortRule
     * call throw.
     */
    public void setSortRule(int sortRule){
        ConfigStore2.getInstance().putInt(sortKey, sortRule);
        ConfigStore2.getInstance().commit();
    }
}
