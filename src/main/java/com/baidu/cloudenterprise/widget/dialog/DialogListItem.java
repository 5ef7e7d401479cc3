/*
 * Read-only list entry with an id, an image resource (-1 means no image to the adapter), text, and
 * whether a checkbox shows.
 */
package com.baidu.cloudenterprise.widget.dialog;

public class DialogListItem {

    private long itemId;
    private int imageRes;
    private String text;
    private boolean checkable;

    public long getItemId() {
        return itemId;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getText() {
        return text;
    }


    public boolean isCheckable() {
        return checkable;
    }

}
