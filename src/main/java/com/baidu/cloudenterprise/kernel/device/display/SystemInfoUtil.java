/*
 * Reports device facts: SDK level, model name, total RAM from /proc/meminfo with a low-memory test
 * built on it, and the first non-loopback IP address. I/O failures in the memory read give 0, and
 * failures in the IP lookup give an empty string.
 */
package com.baidu.cloudenterprise.kernel.device.display;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * @file SystemInfoUtil.java
 *
 */
public class SystemInfoUtil {
    /**
     * sdk version
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    private static String model;

    public static String getModel() {
        // Caches Build.MODEL on the first call; an empty model is read again each time.
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    public static boolean isKitKatOrHigher() {
        return Build.VERSION.SDK_INT >= 19;
    }
    
    /**
     * check if the total memory is less than or equal to the critical point(512M).
     */
    public static boolean isMemoryLow() {
        // The threshold is 524288 KB, that is 512 MB; a failed read gives 0 and so counts as low.
        boolean lowMemory = getTotalMemory() <= 512 * 1024 ? true: false;
        String status = "内存是否小于 " + 512 * 1024 + "? " + lowMemory;
        
        return lowMemory;
    }
    
    /**
     * 系统当前总内存，单位 K
     */
    public static long getTotalMemory() {
        long totalMemory = 0;
        String str = null;
        BufferedReader meminfoReader = null;
        try {
            meminfoReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            str = meminfoReader.readLine();
            
            if (null != str) {
                // Takes only the first line and parses the number between ':' and the 'k' of the
                // unit, e.g. "MemTotal:  2048000 kB" gives 2048000.
                totalMemory = Integer.parseInt(str.substring(str.indexOf(':') + 1, str.indexOf('k')).trim());
            }

        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if (meminfoReader != null) {
                try {
                    meminfoReader.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
        
        return totalMemory;
    }

    /**
     * 获取本地IP
     */
    public static String getLocalIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address in enumeration order, which may be
                    // IPv4 or IPv6.
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
        } catch (Exception e) {
        }
        // Empty when no such address exists or the enumeration throws.
        return ip;
    }
}
