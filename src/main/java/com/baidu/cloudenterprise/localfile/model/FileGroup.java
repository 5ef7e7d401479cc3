package com.baidu.cloudenterprise.localfile.model;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;

import java.util.List;

/**
 * @description: A group of file paths with a category id, a title and a subtitle.
 */
public class FileGroup {

    private int sourceId;
    private String title;
    private String subtitle;
    private List<String> paths;
    private String summary;

    /**
     * 构造函数.
     *
     * @param sourceId 类别id.
     * @param title    标题.
     * @param subtitle 子标题.
     * @param paths    路径.
     */
    public FileGroup(int sourceId, String title, String subtitle, List<String> paths) {
        this.sourceId = sourceId;
        this.title = title;
        this.subtitle = subtitle;
        this.paths = paths;
        summary = FileUtils.getParentPath(paths.get(0));
    }

    /**
     * 获取由第一个路径得出的摘要
     */
    public String getSummary() {
        return summary;
    }

}
