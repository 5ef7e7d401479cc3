package com.baidu.cloudenterprise.preview.video.statistics;

/** Description: 上传打点数据监听器.
 */

public interface StatisticsUploadListener {

}
