/*
 * UI-ready form of a notice, filled by the getShowMessage methods of the notice models. The click
 * position and length mark a character range inside the notice content; position 10 with length 4
 * covers characters 10 to 13. The path and owner uk say where that click leads.
 */
package com.baidu.cloudenterprise.message.api.model;

/**
 * 消息显示所用的UI格式
 */
public class MessageShowBean {
    /**
     * 用于显示消息的id。
     */
    public String mMsgId;

    public long mIsRead;

    public long mMsgCTime;

    public int mMsgType;

    public int mPriority;

    public String mNoticeTitle;

    /**
     * 用于显示的字符串
     */
    public String mNoticeContent;

    /**
     * 连接地址
     */
    public String mActionUrl;

    /**
     * 普通文件夹跳转点击的开始位置
     */
    public int mNormalClickPos;

    /**
     * 普通文件夹跳转点击的长度
     */
    public int mNormalClickLen;

    /**
     * 文件的路径名称
     */
    public String mPath;

    /**
     * 用于需要区分用户的消息，所记录的UK，用于区分是否需要切换账号。
     */
    public long mOwnerUk;

}
