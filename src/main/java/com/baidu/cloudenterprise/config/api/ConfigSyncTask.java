/*
 * Refreshes server-side config in the background. It reads the versions already stored in
 * AppConfig, asks the server for entries, writes each returned value and version back into
 * AppConfig and then makes ServerFeatureConfig reload. Every fetch exception ends in a null list,
 * so a failed sync changes nothing.
 */
package com.baidu.cloudenterprise.config.api;

import com.baidu.cloudenterprise.base.api.AbstractCloudJob;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.config.api.response.ConfigResponse;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.kernel.storage.config.AppConfig;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;

class ConfigSyncTask extends AbstractCloudJob {

    ConfigSyncTask(ApiParams params) {
        super(params);
    }

    @Override
    protected void doWork() {
        HashMap<String, Integer> versions = new HashMap<String, Integer>();
        // A version never stored is sent as 0.
        int systemVersion = AppConfig.getInstance().getInt("system_limit_version", 0);
        versions.put("system_limit", systemVersion);
        int privateVersion = AppConfig.getInstance().getInt("private_privilege_version", 0);
        versions.put("private_privilege", privateVersion);
        List<ConfigResponse> configs = fetchConfigs(versions);
        if (configs != null) {
            Properties p = new Properties();
            for (ConfigResponse config : configs) {
                // Names are lowercased, so an entry named SYSTEM_LIMIT with version 4 is stored as
                // system_limit and system_limit_version=4, the keys read above on the next sync.
                String key = config.name.toLowerCase();
                p.put(key, config.value);
                p.put(key + "_version", String.valueOf(config.version));
            }

            // An empty list writes nothing and skips the reload.
            if (p.size() != 0) {
                AppConfig.getInstance().importProperties(p);
                ServerFeatureConfig.getInstance().reload();
            }
        }
    }

    /**
     * Returns null on any of the listed exceptions, which doWork treats the same as having no
     * data.
     */
    private List<ConfigResponse> fetchConfigs(HashMap<String, Integer> versions) {
        List<ConfigResponse> configs = null;
        try {
            ConfigFetcher fetcher = new ConfigFetcher(bduss, uid);
            configs = fetcher.fetchConfigs(versions);
        } catch (RemoteException ex) {

        } catch (IOException ex) {

        } catch (UnrecoverableKeyException ex) {

        } catch (NoSuchAlgorithmException ex) {

        } catch (KeyStoreException ex) {

        } catch (JSONException ex) {

        } catch (KeyManagementException ex) {

        }
        return configs;
    }
}
