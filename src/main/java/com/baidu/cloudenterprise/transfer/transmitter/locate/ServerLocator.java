package com.baidu.cloudenterprise.transfer.transmitter.locate;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.net.exception.RemoteException;
import com.baidu.cloudenterprise.transfer.io.TransferApi;
import com.baidu.cloudenterprise.transfer.io.model.LocateUploadInfo;
import com.baidu.cloudenterprise.transfer.io.model.LocateUploadResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Picks the server block uploads go to. The servers come from enterprise/file/locateupload
 * (info.server, in order, or info.host when the list is empty; host names, with or without a
 * scheme) and are kept for info.expire seconds. Each upload url is the block upload template of
 * {@link ServerUrls#getPcsUploadUrl()} on the current server.
 */
public class ServerLocator {

    private static ServerLocator instance;

    private final List<String> servers = new ArrayList<String>();

    private int serverIndex;

    private String currentServer;

    /**
     * elapsedRealtime until which the servers may be used.
     */
    private long expireTime;

    public static synchronized ServerLocator getInstance() {
        if (instance == null) {
            instance = new ServerLocator();
        }
        return instance;
    }

    /**
     * The upload url template (path, uploadid, upload_sign, partoffset, partseq, owner_uk) on the
     * current server, or "" when no server could be located.
     *
     * @param reload whether the current server failed: the next one is taken, and the list is
     *               located again once all were tried
     */
    public synchronized String getServer(String remotePath, boolean reload, String bduss, String uid,
            String stoken) {
        if (reload) {
            serverIndex++;
        }
        if (servers.isEmpty() || serverIndex >= servers.size() || SystemClock.elapsedRealtime() > expireTime) {
            locate(bduss, uid, stoken);
        }
        if (servers.isEmpty()) {
            currentServer = null;
            return "";
        }
        currentServer = servers.get(serverIndex);
        return onServer(ServerUrls.getPcsUploadUrl(), currentServer);
    }

    /**
     * The server the last url was made for.
     */
    public synchronized String getCurrentServer() {
        return currentServer;
    }

    private void locate(String bduss, String uid, String stoken) {
        servers.clear();
        serverIndex = 0;
        LocateUploadResponse response = null;
        try {
            response = new TransferApi(bduss, uid, stoken).locateUpload();
        } catch (KeyManagementException e) {
        } catch (UnrecoverableKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (KeyStoreException e) {
        } catch (JSONException e) {
        } catch (IOException e) {
        } catch (RemoteException e) {
        }
        if (response == null || response.mInfo == null) {
            return;
        }
        final LocateUploadInfo info = response.mInfo;
        if (info.mServer != null) {
            for (String server : info.mServer) {
                if (!TextUtils.isEmpty(server)) {
                    servers.add(server);
                }
            }
        }
        if (servers.isEmpty() && !TextUtils.isEmpty(info.mHost)) {
            servers.add(info.mHost);
        }
        // Without an expiry the servers stay in use until all have failed.
        expireTime = info.mExpire > 0 ? SystemClock.elapsedRealtime() + info.mExpire * 1000L : Long.MAX_VALUE;
    }

    /**
     * The url with its host (and, when the server names one, its scheme) replaced by the server.
     */
    private static String onServer(String url, String server) {
        final int hostStart = url.indexOf("://") + 3;
        final int hostEnd = url.indexOf('/', hostStart);
        if (server.contains("://")) {
            return server + url.substring(hostEnd);
        }
        return url.substring(0, hostStart) + server + url.substring(hostEnd);
    }
}
