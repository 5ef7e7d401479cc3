/*
 * Notice list page for notice type 2, the value that the activity's msg_type_key maps to the share
 * tab.
 */
package com.baidu.cloudenterprise.message;

/**
 * 对应于文件分享消息列表页面
 */
public class ShareNoticeFragment extends BaseNoticeFragment {
    /**
     * Sets the listener and tab index so the fragment can report new messages for its own tab.
     */
    static BaseNoticeFragment createFragment(BaseNoticeFragment.OnNewMessageRecListener listener, int index) {
        ShareNoticeFragment fragment = new ShareNoticeFragment();
        fragment.setOnNewMessageRecListener(listener);
        fragment.setIndex(index);
        return fragment;
    }

    public ShareNoticeFragment() {
        mNoticeType = 2;
    }
}
