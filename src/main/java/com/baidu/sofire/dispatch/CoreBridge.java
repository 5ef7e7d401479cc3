/*
 * Static entry points into the core. launch hands the ids and strings to a LaunchTask on a new
 * thread. invokeCore forwards a call, described by id, method name and parameter types, to the
 * current CoreManager.
 */
package com.baidu.sofire.dispatch;

import android.content.Context;
import android.util.Pair;

import com.baidu.sofire.core.CoreManager;

/**
 * 插件间交互的桥梁
 */
public class CoreBridge {

    /**
     * Returns at once. pluginDataId becomes the task's action and settings becomes its data, and
     * the task's failures are only printed on that thread.
     */
    public static void launch(Context context, String pluginDataId, String settings, int... hcpk) {

        new Thread(new LaunchTask(context, hcpk, pluginDataId, settings)).start();

    }

    public static Pair<Integer, Object> invokeCore(int id, String method, Class<?>[] parameterTypes,
                                                   Object... parameterValues) {
        Pair<Integer, Object> pair = null;

        CoreManager coreManager = CoreManager.getInstance();

        // With no CoreManager instance, the caller gets code 3 and a null value, and no call is
        // made.
        if (coreManager == null) {

            pair = new Pair<>(3, null);

        } else {

            pair = coreManager.invoke(id, method, parameterTypes, parameterValues);

        }

        return pair;
    }

}
