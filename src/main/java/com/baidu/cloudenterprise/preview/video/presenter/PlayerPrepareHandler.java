/*
 * Prepares the video player when message 10000 arrives on the handler's looper. It waits on the
 * presenter's lock until the player is idle, then sets the cookie header, user agent and source
 * type on the video view. Next it adds quality parameters to an http play URL and signs it, sets
 * the cache level from server config, and hands the path to the view. Afterwards it forwards the
 * same message code to the presenter's shared sPlayerTracker handler. The presenter is held
 * weakly, so a queued message does nothing once the presenter is gone.
 */
package com.baidu.cloudenterprise.preview.video.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.api.StokenHelper;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;
import com.baidu.cloudenterprise.kernel.net.RequestCommonParams;
import com.baidu.cloudenterprise.kernel.net.UrlBuilder;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants;

import java.lang.ref.WeakReference;

class PlayerPrepareHandler extends Handler
{
    /**
     * The account name and stoken are captured once at construction and used for the URL
     * signature, while the cookie header below reads the account again each time a message is
     * handled.
     */
    private final String userId;
    private final String userToken;
    private WeakReference<VideoPlayerPresenter> presenterRef;

    public PlayerPrepareHandler(Looper looper, VideoPlayerPresenter presenter)
    {
        super(looper);
        this.userId = AccountManager.getInstance().getUserName();
        this.userToken = AccountManager.getInstance().getStoken();
        this.presenterRef = new WeakReference<VideoPlayerPresenter>(presenter);
    }

    public void handleMessage(Message message)
    {
        VideoPlayerPresenter presenter = this.presenterRef.get();
        if (presenter == null)
        {
            return;
        }

        switch (message.what)
        {
            // The wait below blocks this handler's looper thread until another thread sets the
            // status to idle and notifies the lock.
            case 10000:
                String path;
                boolean enableCache;
                // The status is read under the lock that its change to idle is notified on, so
                // the notice can't come between the check and the wait.
                synchronized (presenter.lock)
                {
                    while (presenter.playerStatus != VideoPlayerPresenter.PLAYER_STATUS.PLAYER_IDLE)
                    {
                        try
                        {
                            presenter.lock.wait();
                        }
                        catch (InterruptedException localInterruptedException)
                        {
                            // 被中断后继续等待播放器空闲
                        }
                    }
                }

                path = AccountManager.getInstance().getUserName();
                // Starts the header as "Cookie: BDUSS=" plus the account name, then StokenHelper
                // appends its Panpsc and stoken parts; the trailing CRLF ends the header line.
                String customHttpHeader = "Cookie: BDUSS=" + path;
                StokenHelper stokenHelper = new StokenHelper(path);
                customHttpHeader = stokenHelper.appendStoken(stokenHelper.appendPanpsc(customHttpHeader)) + "\r\n";

                presenter.videoView.setCustomHttpHeader(customHttpHeader);
                presenter.videoView.setUserAgent(RequestCommonParams.getUserAgentParam());
                presenter.videoView.setVideoSource(4);

                path = presenter.videoUrl;
                // Quality parameters, signing and network type apply only to non-empty paths that
                // ServerUrls accepts as http after lower-casing; any other path goes to the view
                // unchanged.
                if (!TextUtils.isEmpty(path) && ServerUrls.isHttpUrl(path.toLowerCase()))
                {
                    if (presenter.getCurrentQuality() == VideoPlayerConstants.VideoPlayQuality.ORIGINAL)
                    {
                        if (path.contains("?"))
                        {
                            path = path + "&user=1";
                        } else
                        {
                            path = path + "?user=1";
                        }
                        path = path + "&origin=player";
                    } else if (presenter.getCurrentQuality() == VideoPlayerConstants.VideoPlayQuality.SMOOTH)
                    {
                        if (path.contains("?"))
                        {
                            path += "&esl=1&isplayer=1";
                        } else
                        {
                            path += "?esl=1&isplayer=1";
                        }
                    }
                    // The signature is appended after the quality parameters; the network type is
                    // appended last, and only when the presenter has a context.
                    path = UrlBuilder.appendSignature(path, this.userId, this.userToken);
                    if (presenter.context != null)
                    {
                        path = UrlBuilder.appendNetworkType(presenter.context, path);
                    }
                }
                // Only a server config value of 2 turns the player cache on; 1 and every other
                // value leave it off.
                switch (ServerFeatureConfig.getInstance().mediaplayCache)
                {
                    case 2:
                        enableCache = true;
                        break;
                    case 1:
                        enableCache = false;
                        break;
                    default:
                        enableCache = false;
                }
                presenter.videoView.setUserLevel(0, enableCache, 0, 0, 0);

                presenter.videoView.setVideoPath(path);

                VideoPlayerPresenter.sPlayerTracker.sendEmptyMessage(message.what);
            default:
                break;
        }
    }
}
