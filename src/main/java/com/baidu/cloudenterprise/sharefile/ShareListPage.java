package com.baidu.cloudenterprise.sharefile;

// 分页信息
public class ShareListPage {

    // 下一页起始地址
    public int start;

    // 是否还有更多
    public boolean hasMore;

    /**
     * 构造分页对象
     *
     * @param start 起始地址
     * @param hasMore 是否还有更多
     */
    public ShareListPage(int start, boolean hasMore) {
        this.start = start;
        this.hasMore = hasMore;
    }
}
