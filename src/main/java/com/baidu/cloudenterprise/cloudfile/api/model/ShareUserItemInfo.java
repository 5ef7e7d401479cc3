/*
 * Holds one share list entry for a user or group: a role, an id, a group flag and a display name,
 * set through constructors or setters.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

/**
 * 共享用户或组列表项
 * 
 */
public class ShareUserItemInfo {
    private static final String TAG = "ShareUserItemInfo";
    public int mRole;
    public long mId;
    public boolean mIsGroup;
    public String mName;

    public ShareUserItemInfo() {

    }

    /**
     * Leaves mName null, while the other constructor leaves mRole and mId at 0.
     */
    public ShareUserItemInfo(int role, long id, boolean isGroup) {
        mRole = role;
        mId = id;
        mIsGroup = isGroup;
    }

    public ShareUserItemInfo(boolean isGroup, String name) {
        mIsGroup = isGroup;
        mName = name;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setGroup(boolean isGroup) {
        mIsGroup = isGroup;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        // Omits mName and labels the id as mUk.
        return "ShareUserItemInfo{" + "mRole=" + mRole + ", mUk=" + mId + ", mIsGroup=" + mIsGroup + '}';
    }
}
