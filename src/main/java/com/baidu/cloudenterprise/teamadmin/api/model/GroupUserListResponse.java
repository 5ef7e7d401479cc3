/*
 * Lists the users of a group: Gson fills userList from the JSON key list with UserBean entries.
 * getGroupUserList returns that same list, or null when the key is absent.
 */
package com.baidu.cloudenterprise.teamadmin.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupUserListResponse extends Response {
    private static final String TAG = GroupUserListResponse.class.getSimpleName();
    /* 群组用户列表 */
    @SerializedName("list")
    public ArrayList<UserBean> userList;

    public ArrayList<UserBean> getGroupUserList() {
        return userList;
    }
}
