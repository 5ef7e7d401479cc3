package com.baidu.cyberplayer.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the video engine's media-id and device helpers: MD5 hex hashes for ids and
 * signatures, the CPU as /proc reports it, and a device score between 0 and 1.
 */
public class MediaIdUtils {

    /** CPU facts the player logs and scores. */
    public static class CpuInfo {
        public String cpuType = "";
        public int cpuCount = 1;
        /** Highest clock in kHz, 0 when unknown. */
        public long cpuMaxFreq = 0;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Lowercase MD5 hex of the UTF-8 bytes; null for null. */
    public static String hashString(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id of a media source: the hash of its path or URL without the query. */
    public static String getMediaId(String path) {
        if (path == null) {
            return null;
        }
        int query = path.indexOf('?');
        return hashString(query >= 0 ? path.substring(0, query) : path);
    }

    /** A source the engine can open: a non-empty path or URL. */
    public static boolean checkDataSource(String path) {
        return path != null && path.length() > 0;
    }

    public static CpuInfo getCpuInfo() {
        CpuInfo info = new CpuInfo();
        info.cpuCount = Runtime.getRuntime().availableProcessors();
        info.cpuType = System.getProperty("os.arch", "");
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            if (line != null) {
                info.cpuMaxFreq = Long.parseLong(line.trim());
            }
        } catch (IOException e) {
            info.cpuMaxFreq = 0;
        } catch (NumberFormatException e) {
            info.cpuMaxFreq = 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return info;
    }

    /**
     * Cores times GHz over 8, scaled by the screen's share of 1920x1080, at most 1. An unknown
     * clock counts as 1 GHz.
     */
    public static double getDeviceAbility(CpuInfo cpu, int screenWidth, int screenHeight) {
        double ghz = cpu.cpuMaxFreq > 0 ? cpu.cpuMaxFreq / 1000000.0 : 1.0;
        double score = cpu.cpuCount * ghz / 8.0;
        double screen = (double) Math.max(1, screenWidth) * Math.max(1, screenHeight) / (1920.0 * 1080.0);
        return Math.max(0.01, Math.min(1.0, score * Math.min(1.0, Math.max(0.25, screen))));
    }
}
