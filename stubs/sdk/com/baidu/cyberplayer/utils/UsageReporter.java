package com.baidu.cyberplayer.utils;

/**
 * Stand-in for the video engine's usage reporter: it remembers what would be reported (the mode
 * the player is used in, the key, the SDK and core versions) and sends nothing.
 */
public class UsageReporter {

    private static volatile String mode;
    private static volatile String accessKey;
    private static volatile String sdkVersion;
    private static volatile String coreVersion;

    public static void reportMode(String usedMode) {
        mode = usedMode;
    }

    public static void setBaeAccessKey(String key) {
        accessKey = key;
    }

    public static void reportSdkVersion(String version) {
        sdkVersion = version;
    }

    public static void reportCoreVersion(String version) {
        coreVersion = version;
    }
}
