package com.baidu.cloudenterprise.preview.video.statistics;

import org.json.JSONException;
import org.json.JSONObject;

/** Description: Int 的二元组
 */

public class IntArgPair {

    public int firstArg;
    public int secondArg;

    /** 构造方法
     *
     * @param value1 第一个IntArg
     * @param value2 第二个IntArg
     */
    public IntArgPair(int value1, int value2) {
        firstArg = value1;
        secondArg = value2;
    }

    /** 转成json数据
     *
     * 格式为 {
     *     arg0:firstArg,
     *     arg1:secondArg.
     * }
     * @return JSONObject.
     */
    public JSONObject toJson() {
        // For the pair (3, 7) the result is {"arg0":3,"arg1":7}. A JSONException is swallowed, and
        // whatever was already put is returned.
        JSONObject object = new JSONObject();
        try {
            object.put("arg0",firstArg);
            object.put("arg1",secondArg);
        } catch (JSONException e) {

        }

        return object;
    }

}
