/*
 * Carries a reply whose JSON "records" array Gson turns into share member entries, exposed through
 * one getter.
 */
package com.baidu.cloudenterprise.cloudfile.api.model;

import com.baidu.cloudenterprise.kernel.net.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetSharedMembersResponse extends Response {
    private static final String TAG = "GetSharedMembersResponse";
    @SerializedName("records")
    private ArrayList<ShareMembersInfo> mShareMembersInfos;

    /**
     * Returns the records list itself, and null if the reply had none.
     */
    public ArrayList<ShareMembersInfo> getUserInfos() {
        return mShareMembersInfos;
    }
}
