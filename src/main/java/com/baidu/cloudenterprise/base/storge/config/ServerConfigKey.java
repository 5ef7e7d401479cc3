/*
 * Maps an int config type from 0 to 5 to an AppConfig key and returns the string stored under it.
 * Any other number returns the empty string.
 */
package com.baidu.cloudenterprise.base.storge.config;

import com.baidu.cloudenterprise.kernel.storage.config.AppConfig;

public class ServerConfigKey {

    public interface CfgConfigType {
    }

    public interface GlobalServerEncryptConfigKey {

        interface Public {
        }

        interface Private {
        }
    }

    // Reads the stored server config value for the given config type.
    public static String getConfigValue(int cfgKey) {
        // Kept as "" when cfgKey matches no case.
        String value = "";
        // Type 1 ("system_limit") is the one ServerFeatureConfig parses.
        switch (cfgKey) {
        case 0:
            value = AppConfig.getInstance().getString("android_path");
            break;
        case 1:
            value = AppConfig.getInstance().getString("system_limit");
            break;
        case 2:
            value = AppConfig.getInstance().getString("application");
            break;
        case 3:
            value = AppConfig.getInstance().getString("unicom");
            break;
        case 4:
            value = AppConfig.getInstance().getString("private_privilege");
            break;
        case 5:
            value = AppConfig.getInstance().getString("launch_permission");
            break;
        default:
            break;
        }
            return value;
    }
}
