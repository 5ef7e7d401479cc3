package com.baidu.cloudenterprise.message.api;

import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ApiUtils;

import java.util.List;

/**
 * 消息相关业务函数.
 *
 */
public class NoticeTasks extends ApiUtils {

    /**
     * 列举指定分类的的消息.
     *
     * @param apiParams 业务参数
     * @param type 消息分类.
     * @param start 起始记录
     * @param limit 拉取数目
     */
    public static void listNotices(ApiParams apiParams, int type, int start,
            int limit) {
        // Invalid params drop the call: no job is queued and nothing reports back.
        if (isValidParams(apiParams)) {
            ListNoticesTask listNoticeTask = new ListNoticesTask(apiParams, type, start, limit);
            getScheduler(apiParams.getContext()).submit(listNoticeTask);
        }
    }

    /**
     * 标记各种分类type的消息已读.
     *
     * @param apiParams 业务参数
     * @param type 消息分类.
     */
    public static void markNoticeRead(ApiParams apiParams, int type) {
        if (isValidParams(apiParams)) {
            MarkReadTask markReadTask = new MarkReadTask(apiParams, type);
            getScheduler(apiParams.getContext()).submit(markReadTask);
        }
    }

    /**
     * 批量删除消息.
     *
     * @param apiParams 业务参数
     * @param msgIds 待删除的消息列表
     */
    public static void deleteNotices(ApiParams apiParams, List<String> msgIds) {
        if (isValidParams(apiParams)) {
            // The list is kept by reference, so later changes by the caller reach the task before
            // it runs.
            DeleteNoticesTask deleteNoticesTask = new DeleteNoticesTask(apiParams, msgIds);
            getScheduler(apiParams.getContext()).submit(deleteNoticesTask);
        }
    }

    /**
     * 发送消息反馈.
     *
     * @param apiParams 业务参数
     * @param type 反馈类型
     */
    public static void sendFeedback(ApiParams apiParams, int type) {
        if (isValidParams(apiParams)) {
            FeedbackTask feedbackTask = new FeedbackTask(apiParams, type);
            getScheduler(apiParams.getContext()).submit(feedbackTask);
        }
    }

    /**
     * 发送操作反馈到服务器.
     *
     * @param apiParams 业务参数
     * @param content 操作url，由服务器提供
     */
    public static void sendAction(ApiParams apiParams, String content) {
        if (isValidParams(apiParams)) {
            SendActionTask feedbackTask = new SendActionTask(apiParams, content);
            getScheduler(apiParams.getContext()).submit(feedbackTask);
        }
    }

}
