package com.baidu.cloudenterprise.message;

/**
 * 文件消息面板
 */
public class FileNoticeFragment extends BaseNoticeFragment {

    /**
     * The listener and tab index must be set before the fragment is shown; the index is compared
     * with isCurTab.
     */
    static BaseNoticeFragment createFragment(OnNewMessageRecListener listener, int index) {
        BaseNoticeFragment fragment = new FileNoticeFragment();
        fragment.setOnNewMessageRecListener(listener);
        fragment.setIndex(index);
        return fragment;
    }

    public FileNoticeFragment() {
        // Type 3 selects file notices for every request and query.
        mNoticeType = 3;
    }
}
