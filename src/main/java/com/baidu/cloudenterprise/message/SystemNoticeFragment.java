/*
 * Notice list page for notice type 1, the value that the activity's msg_type_key maps to the
 * system tab.
 */
package com.baidu.cloudenterprise.message;

/**
 * 对应于系统消息列表页面
 */
public class SystemNoticeFragment extends BaseNoticeFragment {
    /**
     * Sets the listener and tab index so the fragment can report new messages for its own tab.
     */
    static BaseNoticeFragment createFragment(BaseNoticeFragment.OnNewMessageRecListener listener, int index) {
        SystemNoticeFragment fragment = new SystemNoticeFragment();
        fragment.setOnNewMessageRecListener(listener);
        fragment.setIndex(index);
        return fragment;
    }

    public SystemNoticeFragment() {
        mNoticeType = 1;
    }
}
