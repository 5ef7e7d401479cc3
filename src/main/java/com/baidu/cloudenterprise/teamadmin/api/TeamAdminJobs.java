/*
 * Static entry points that wrap ApiParams and call arguments into job objects and submit them to
 * the scheduler returned by getScheduler for the params' context. The methods that check
 * isValidParams first drop the request silently when it fails. The search, invite-link, delete,
 * info, red-check and invite-modify methods submit without that check. The tasks shown here report
 * their results through their receiver.
 */
package com.baidu.cloudenterprise.teamadmin.api;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;
import com.baidu.cloudenterprise.teamadmin.api.model.MemberInfo;

public class TeamAdminJobs extends ApiUtils {

    /**
     * 对外提供的接口，从服务器拉取成员列表
     */
    public static void enqueueMemberRefresh(ApiParams param) {
        // An invalid ApiParams makes this a silent no-op: no job is submitted, so no receiver
        // callback follows.
        if (isValidParams(param)) {
            getScheduler(param.getContext()).submit(new FetchMembersJob(param));
        }
    }

    public static void enqueueGroupUsers(ApiParams param, int[] groupId) {
        if (isValidParams(param)) {
            // Submits FetchInviteListJob with the group id array as given.
            getScheduler(param.getContext()).submit(new FetchInviteListJob(param, groupId));
        }
    }

    /**
     * 对外提供的接口，处理数据
     */
    public static void enqueueInviteOperation(ApiParams param, String[] inviteIds, int type) {
        if (isValidParams(param)) {
            getScheduler(param.getContext()).submit(new InviteOperationJob(param, inviteIds, type));
        }
    }

    /**
     * 对外提供的接口，搜索成员
     */
    public static void enqueueMemberSearch(ApiParams param, String keyword) {
        // Asks the scheduler to cancel by the name SearchMembersJob before submitting the new
        // search; there is no isValidParams check here.
        getScheduler(param.getContext()).cancelByName("SearchMembersJob");
        getScheduler(param.getContext()).submit(new SearchMembersJob(param, keyword));
    }

    /**
     * 对外提供的接口，请求成员所在的组列表
     */
    public static void enqueueGroupList(ApiParams param, long uk) {
        if (isValidParams(param)) {
            getScheduler(param.getContext()).submit(new GetGroupNamesTask(param, uk));
        }
    }

    /**
     * 更新用户信息
     */
    public static void enqueueMemberModify(ApiParams param, MemberInfo info, String verifyCode) {
        if (isValidParams(param)) {
            // The info and verification code are handed to DeleteMemberJob unchanged.
            getScheduler(param.getContext()).submit(new DeleteMemberJob(param, info, verifyCode));
        }
    }

    /**
     * 发送验证码
     */
    public static void enqueueSendToken(ApiParams param, String phone) {
        if (isValidParams(param)) {
            // The phone number is handed to DeleteInviteLinkTask unchanged.
            getScheduler(param.getContext()).submit(new DeleteInviteLinkTask(param, phone));
        }
    }

    /**
     * 生成邀请链接
     */
    public static void enqueueInviteLink(ApiParams param, int enterpriseSize, long expire) {
        // enterpriseSize becomes GenerateInviteLinkTask's quota; a negative expire is later left
        // out of the request.
        getScheduler(param.getContext()).submit(new GenerateInviteLinkTask(param,
                enterpriseSize, expire));
    }

    /**
     * 删除激活邀请链接
     */
    public static void enqueueDeleteInvite(ApiParams param) {
        getScheduler(param.getContext()).submit(new DeleteInviteTask(param));
    }

    /**
     * 获取已有邀请链接信息
     */
    public static void enqueueInviteInfo(ApiParams param) {
        getScheduler(param.getContext()).submit(new GetInviteInfoTask(param));
    }

    /**
     * 获取邀请链接显示或者隐藏标志
     */
    public static void enqueueInviteRedCheck(ApiParams param) {
        getScheduler(param.getContext()).submit(new ShowInviteTipsJob(param));
    }

    /**
     * 激活邀请链接修改
     */
    public static void enqueueInviteModify(ApiParams param, long expire, int enterpriseSize,
            String shortLink) {
        // Arguments are passed to UpdateMemberJob in the order expire, enterpriseSize, shortLink.
        getScheduler(param.getContext()).submit(new UpdateMemberJob(param, expire,
                enterpriseSize, shortLink));

    }

    public static void enqueueMemberUpdate(ApiParams param, String parentPath, long syncVersion) {
        if (isValidParams(param)) {
            // parentPath and syncVersion are handed to FetchGroupsJob.
            getScheduler(param.getContext()).submit(
                    new FetchGroupsJob(param, parentPath, syncVersion));
        }
    }
}
