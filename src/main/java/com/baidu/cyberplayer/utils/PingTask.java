/*
 * Runs one ping off the main thread. It records the start time and network type, asks the Pinger
 * to ping and parse, appends system_time, host_name and network_type fields, and hands the text to
 * the callback when done.
 */
package com.baidu.cyberplayer.utils;

import android.text.TextUtils;

class PingTask extends BaseTask<Void, Void, String> {

    final Pinger pinger;
    String host;
    PingCallback listener;

    public PingTask(Pinger pinger, String host, PingCallback listener) {
        this.pinger = pinger;
        this.host = host;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        long currtime = System.currentTimeMillis();
        String type = Pinger.getNetworkType(pinger.context);
        String ret = pinger.runPing(host);
        String result = pinger.parsePingOutput(ret);

        StringBuffer sb = new StringBuffer(result);
        sb.append("#system_time=" + currtime);
        sb.append("#host_name=" + host);
        if (TextUtils.isEmpty(type)) {
            sb.append("#network_type=unkonw");
        } else {
            sb.append("#network_type=" + type);
        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // doInBackground always appends fields, so the result is never empty here and only a null
        // listener suppresses the callback.
        if (listener != null && !TextUtils.isEmpty(result)) {
            listener.onResult(result);
        }
    }
}
