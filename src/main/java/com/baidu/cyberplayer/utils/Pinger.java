/*
 * Checks whether a host is reachable by running the system ping command, and turns its text output
 * into a '#'-separated list of key=value fields. ping hands the work to a PingTask, which calls
 * runPing and then parsePingOutput in the background and reads getNetworkType through the shared
 * context. runPing reports a nonzero exit as the marker "faild" and an exception as an empty
 * string. parsePingOutput maps both to the fixed failure record and otherwise extracts each
 * statistic with its own regular expression.
 */
package com.baidu.cyberplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Pinger {

    /**
     * Read by PingTask for getNetworkType; a null context makes the reported network type null.
     */
    Context context;

    public Pinger(Context context) {
        this.context = context;
    }

    /**
     * An empty or null host starts no task, so the callback is never invoked for it.
     */
    public void ping(String host, PingCallback listener) {
        if (!TextUtils.isEmpty(host)) {
            new PingTask(this, host, listener).execute();
        }
    }

    /**
     * 执行Ping操作
     */
    String runPing(String ip) {
        String result = "";
        Process mProcess = null;
        try {
            //-c 3 ping 次数
            mProcess = Runtime.getRuntime().exec(new String[] {"ping", "-c", "3", "-w", "100", ip});
            // The exit status is taken before the output is read; the loop then drains what the
            // process printed, ending each line with CRLF.
            int status = mProcess.waitFor();
            InputStream inputStream = mProcess.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\r\n");
            }

            // Only exit status 0 keeps the output; any other status becomes "faild", which
            // parsePingOutput recognises as a failure.
            if (status == 0) {
                result = buffer.toString();
            }else {
                result = "faild";
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mProcess != null) {
                // destroy() also closes the process's stdin, stdout and stderr streams
                mProcess.destroy();
            }
        }

        // After an exception, result is still the empty string, which parsePingOutput also treats
        // as failure.
        return result;
    }

    /**
     * Parses the ping output into '#'-separated key=value pairs.
     */
    final String parsePingOutput(String ret) {
        String result = "";

        // Failure covers the "faild" marker, null and the empty string. Anything else yields a
        // success record, even when no statistic below matches, in which case only
        // "ping_result=success#" is produced.
        if (!"faild".equals(ret) && !TextUtils.isEmpty(ret)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("ping_result=success").append("#");

            // ip
            String exprIp = "((25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))";
            // The first dotted quad in the output, with each part limited to 0 to 255, becomes the
            // ip field; a missing match simply omits ip.
            Pattern patternIp = Pattern.compile(exprIp);
            Matcher matcherIp = patternIp.matcher(ret);
            if (matcherIp.find()) {
                String ip = matcherIp.group();
                if (!TextUtils.isEmpty(ip)) {
                    buffer.append("ip=" + ip).append("#");
                }
            }

            // min/avg/max/mdev
            String exprRage = "[0-9]{1,}[.][0-9]{3}/[0-9]{1,}[.][0-9]{3}/[0-9]{1,}[.][0-9]{3}/[0-9]{1,}[.][0-9]{3}";
            // Matches four numbers with exactly three decimals joined by slashes, such as
            // 1.234/5.678/9.012/0.345; values with other decimal counts do not match and all four
            // fields are omitted.
            Pattern patternRage = Pattern.compile(exprRage);
            Matcher matcherRange = patternRage.matcher(ret);
            if (matcherRange.find()) {
                String range = matcherRange.group();
                if (!TextUtils.isEmpty(range)) {
                    String exprItem = "[0-9]{1,}[.][0-9]{3}";
                    Pattern patternItem = Pattern.compile(exprItem);
                    Matcher matcherItem = patternItem.matcher(range);
                    // Matches are assigned by position, so 1.234/5.678/9.012/0.345 gives
                    // min=1.234, avg=5.678, max=9.012 and mdev=0.345.
                    int index = 0;
                    while (matcherItem.find()) {
                        if (index == 0) {
                            buffer.append("min=" + matcherItem.group()).append("#");
                        }
                        if (index == 1) {
                            buffer.append("avg=" + matcherItem.group()).append("#");
                        }
                        if (index == 2) {
                            buffer.append("max=" + matcherItem.group()).append("#");
                        }
                        if (index == 3) {
                            buffer.append("mdev=" + matcherItem.group()).append("#");
                        }
                        index ++;
                    }
                }
            }

            // transmitted
            String exprTra = "[0-9]{1,} packets transmitted";
            // In "3 packets transmitted" the first number, 3, becomes transmitted=3.
            Pattern patternTra = Pattern.compile(exprTra);
            Matcher matcherTra = patternTra.matcher(ret);
            if (matcherTra.find()) {
                String tra = matcherTra.group();
                if (!TextUtils.isEmpty(tra)) {
                    String exprTraItem = "([0-9]{1,}|[0-9]{1,}[.][0-9]{1,})";
                    Pattern patternTraItem = Pattern.compile(exprTraItem);
                    Matcher matcherTraItem = patternTraItem.matcher(tra);
                    if (matcherTraItem.find()) {
                        buffer.append("transmitted=" + matcherTraItem.group()).append("#");
                    }
                }
            }

            // received
            String exprRec = "[0-9]{1,} received";
            // Any number followed by " received" matches, so "3 packets transmitted, 2 received"
            // gives received=2.
            Pattern patternRec = Pattern.compile(exprRec);
            Matcher matcherRec = patternRec.matcher(ret);
            if (matcherRec.find()) {
                String rec = matcherRec.group();
                if (!TextUtils.isEmpty(rec)) {
                    String exprRecItem = "([0-9]{1,}|[0-9]{1,}[.][0-9]{1,})";
                    Pattern patternRecItem = Pattern.compile(exprRecItem);
                    Matcher matcherRecItem = patternRecItem.matcher(rec);
                    if (matcherRecItem.find()) {
                        buffer.append("received=" + matcherRecItem.group()).append("#");
                    }
                }
            }

            // loss
            String exprLoss = "([0-9]{1,}|[0-9]{1,}[.][0-9]{1,})% packet loss";
            // The percent sign stays in the value: "33% packet loss" gives loss=33%, and a decimal
            // such as 33.3% is kept whole.
            Pattern patternLoss = Pattern.compile(exprLoss);
            Matcher matcherLoss = patternLoss.matcher(ret);
            if (matcherLoss.find()) {
                String loss = matcherLoss.group();
                if (!TextUtils.isEmpty(loss)) {
                    String exprLossItem = "([0-9]{1,}|[0-9]{1,}[.][0-9]{1,})%";
                    Pattern patternLossItem = Pattern.compile(exprLossItem);
                    Matcher matcherLossItem = patternLossItem.matcher(loss);
                    if (matcherLossItem.find()) {
                        buffer.append("loss=" + matcherLossItem.group()).append("#");
                    }
                }
            }

            // time
            String exprTime = "time [0-9]{1,}ms";
            // Only a whole number of milliseconds matches, so "time 2003ms" gives used_time=2003.
            // This field ends the record without a trailing '#'.
            Pattern patternTime = Pattern.compile(exprTime);
            Matcher matcherTime = patternTime.matcher(ret);
            if (matcherTime.find()) {
                String time = matcherTime.group();
                if (!TextUtils.isEmpty(time)) {
                    String exprTimeItem = "([0-9]{1,}|[0-9]{1,}[.][0-9]{1,})";
                    Pattern patternTimeItem = Pattern.compile(exprTimeItem);
                    Matcher matcherTimeItem = patternTimeItem.matcher(time);
                    if (matcherTimeItem.find()) {
                        buffer.append("used_time=" + matcherTimeItem.group());
                    }
                }
            }

            result = buffer.toString();
        } else {
            result = failedResult();
        }

        return result;
    }

    /**
     * Lists every key a success record can carry, in the same order, with 0 or null values, so
     * consumers always see all ten fields on failure.
     */
    private String failedResult() {
        StringBuffer sb = new StringBuffer();
        sb.append("ping_result=failed").append("#")
                .append("ip=null").append("#")
                .append("min=0").append("#")
                .append("avg=0").append("#")
                .append("max=0").append("#")
                .append("mdev=0").append("#")
                .append("transmitted=0").append("#")
                .append("received=0").append("#")
                .append("loss=null").append("#")
                .append("used_time=0");
        return sb.toString();
    }

    /**
     * 网络类型
     */
    public static String getNetworkType(Context context) {
        // Returns null when there is no context, connectivity service, active network or type
        // name.
        if (context == null) return null;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) return null;

        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info == null) return null;

        String type = info.getTypeName();
        if (type == null) return null;

        // For a mobile network the NetworkInfo extra info string replaces the type name, and a
        // null extra info yields null. Otherwise the type name is returned lower-cased.
        if (type.toLowerCase().contains("mobile")) {
            type = info.getExtraInfo();
        }

        return type == null ? null : type.toLowerCase();
    }
}
