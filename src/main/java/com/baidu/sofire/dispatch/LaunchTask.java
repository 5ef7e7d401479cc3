/*
 * Runnable that saves the given ids under "hcpk" in preferences as a dash-joined string. It then
 * creates a CoreManager, launches it with action and data, and finishes it. Any exception skips
 * the remaining steps and is only printed.
 */
package com.baidu.sofire.dispatch;

import android.content.Context;

import com.baidu.sofire.Preferences;
import com.baidu.sofire.core.CoreManager;

final class LaunchTask implements Runnable {

    final Context context;
    final int[] ids;
    final String action;
    final String data;

    LaunchTask(Context context, int[] ids, String action, String data) {
        this.context = context;
        this.ids = ids;
        this.action = action;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            Preferences prefs = new Preferences(this.context);
            // A null or empty ids array stores an empty string, so a value from an earlier launch
            // does not remain.
            if (this.ids == null || this.ids.length == 0) {
                prefs.editor.putString("hcpk", "");
            } else {
                StringBuilder sb = new StringBuilder();
                // For example, ids {3, 7, 12} become "3-7-12": the last id skips the separator.
                for (int i = 0; i < this.ids.length; i++) {
                    sb.append(ids[i]);
                    if (i == this.ids.length - 1) {
                        continue;
                    }
                    sb.append("-");
                }
                prefs.editor.putString("hcpk", sb.toString());
            }
            // The value is committed before the core is created and launched.
            prefs.editor.commit();
            /* 初始化core */
            CoreManager coreManager = CoreManager.create(this.context);
            coreManager.launch(this.action, this.data);
            coreManager.finish();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
