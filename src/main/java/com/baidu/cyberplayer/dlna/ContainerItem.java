/*
 * ContentItem subtype that adds a child count, a searchable flag and a ResourceItem, storing only
 * what it is given.
 */
package com.baidu.cyberplayer.dlna;

public class ContainerItem extends ContentItem {
    /**
     * Defaults are childCount 0, searchable false and resItem null until set.
     */
    private int childCount;
    private ResourceItem resItem;
    private boolean searchable;

    public ResourceItem getResItem() {
        return this.resItem;
    }

    public void setResItem(ResourceItem resItem) {
        this.resItem = resItem;
    }

    public int getChildCount() {
        return this.childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public boolean isSearchable() {
        return this.searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }
}
