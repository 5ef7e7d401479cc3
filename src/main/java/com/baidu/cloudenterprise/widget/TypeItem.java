package com.baidu.cloudenterprise.widget;

/**
 * One entry in a TypeAdapter list: its display name, icon resource, the id given to its row view,
 * and a position that starts at -1. Each item holds the update listener that the adapter
 * registers.
 */
public class TypeItem {
    public String name;
    public int imageResId;
    public int position;
    public int viewId;
    private TypeItem$OnItemUpdateListener updateListener;

    public TypeItem(String name, int imageResId, int viewId) {
        this.name = name;
        this.imageResId = imageResId;
        this.position = -1;
        this.viewId = viewId;
    }

    public void setUpdateListener(TypeItem$OnItemUpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
