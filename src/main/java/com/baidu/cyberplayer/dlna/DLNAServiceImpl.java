/*
 * Singleton front end for a DLNA control point that lets an Android app pick a media renderer and
 * a media server, push media to the renderer, control playback and browse server content. Each
 * public request is packed into a Message and run one at a time by the Handler that MessageThread
 * creates, so callbacks arrive on that thread. Meanwhile the control point calls back into
 * onUpnpEvent, onDeviceAdded, onDeviceRemoved and OnError, which update the shared fields. Three
 * timers poll the renderer's state, sync position and duration, and ping the server, and repeated
 * failures drop the device and post a rescan. initialize must come before enableDLNA, and
 * enableDLNA must succeed before a device is selected, because it creates the timers.
 */
package com.baidu.cyberplayer.dlna;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.cyberplayer.utils.ControlPointListener;
import com.baidu.cyberplayer.utils.DlnaMediaController;
import com.baidu.cyberplayer.utils.UpnpDevice;
import com.baidu.cyberplayer.utils.UpnpDeviceList;
import com.baidu.cyberplayer.utils.ControlPointObserver;
import com.baidu.cyberplayer.utils.DidlContainer;
import com.baidu.cyberplayer.utils.DidlItem;
import com.baidu.cyberplayer.utils.DidlResource;
import com.baidu.cyberplayer.utils.DidlObject;
import com.baidu.cyberplayer.utils.SyncLock;
import com.baidu.cyberplayer.utils.DidlNode;
import com.baidu.cyberplayer.utils.DidlParseException;
import com.baidu.cyberplayer.utils.DidlParser;
import com.baidu.cyberplayer.utils.DlnaManager;
import com.baidu.cyberplayer.utils.UsageReporter;
import com.baidu.cyberplayer.utils.ReportSender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the control point's listener interfaces so the constructor can register this one
 * object as error listener, event listener and device observer.
 */
public class DLNAServiceImpl implements DLNAErrorListener, IDLNAServiceProvider, ControlPointListener, ControlPointObserver {
    /**
     * Created lazily by getInstance and kept afterwards.
     */
    private static DLNAServiceImpl instance = null; //单例对象

    // 数据对象
    DlnaMediaController controlPoint = null;
    /**
     * Set by initialize; while it is null, enableDLNA fails with code -4.
     */
    private DlnaManager dlnaManager = null;

    UpnpDevice renderDevice = null; // 当前选择的渲染设备
    /**
     * Result of controlPoint.subscribe for the currently selected renderer.
     */
    boolean renderCapable = false;

    /**
     * Result of controlPoint.subscribe for the currently selected server.
     */
    boolean serverCapable = false;
    UpnpDevice serverDevice = null; // 内容服务器的设备详情
    /**
     * Object tree loaded by bindServerDevice. findContainer and collectFileItems answer file-item
     * queries from this cached tree instead of the network, and onUpnpEvent reloads it when the
     * server's directory changes.
     */
    DidlContainer contentRoot;// serverDevice 根容器
    /**
     * Last search path given to server selection; a repeated selection with the same device and a
     * case-insensitively equal path skips reloading.
     */
    String browsePath = null;//服务端浏览路径
    /**
     * Object ID that resolvePath returned for a non-root path; onUpnpEvent reloads contentRoot
     * from it when it is non-empty.
     */
    String resolvedPath;//浏览路径对应的对象ID
    /**
     * True once server selection has bound a root or resolved path; browserFileItems refuses
     * requests with -6 while it is false.
     */
    boolean browsable;//是否已绑定可浏览的目录

    // 设备状态变化监听器和事件监听器
    DLNADeviceEventListener eventListener = null;
    private DLNADeviceChangeListener deviceChangeListener = null;

    /**
     * Track URI last reported by the renderer, written by SyncTask; playback is reported only
     * while it equals mediaUrl.
     */
    String mediaSourceId = null; // 当前媒体资源ID
    /**
     * Set after a successful setMediaURI or setMediaMetaData; SyncTask compares it with
     * mediaSourceId to tell media this app set from media started elsewhere.
     */
    String mediaUrl = null; // 需要上报的URL
    /**
     * Null until resetPlaybackState first runs through clearDevices on enable; updateRenderState
     * and SyncTask call string methods on it, so it needs that initialization first.
     */
    String renderState;// 当前渲染状态，播放，暂停，停止
    String position; // 当前播放位置
    String duration; // 资源时长（格式是hh:mm:ss）
    String trackName;//  当前播放资源名称

    // 服务器的状态
    private int serverStatus = -1;

    // 定时器资源
    Timer syncTimer = null;
    /**
     * Created in the enable handler, scheduled on the first selection of a device, and cancelled
     * and nulled in the disable handler. A cancelled Timer cannot be reused, so enable always
     * builds new ones.
     */
    Timer renderPollTimer = null;
    Timer heartbeatTimer = null;

    // 定时器任务体
    TimerTask syncTask = null;
    /**
     * A TimerTask can be scheduled only once, so reselecting a device catches the
     * IllegalStateException that a second schedule throws.
     */
    TimerTask renderPollTask = null;
    TimerTask heartbeatTask = null;

    private Context context = null;

    /**
     * The timeout handlers drop devices only while this is true.
     */
    boolean enabled = false; // 当前DLNA服务是否已经激活
    long playStartMillis = 0L;// 上一次开始播放时的毫秒值
    /**
     * Milliseconds played before the latest pause. It is added to the current run when a report is
     * made and cleared once a report is sent.
     */
    long playedMillis = 0L;// 累计播放毫秒数
    /**
     * Position before the latest seek, compared with fetched positions to decide when a backward
     * seek has landed.
     */
    String prevPosition;//上一次的播放位置

    /**
     * Set by the seek handler and cleared by SyncTask once the fetched position shows the seek has
     * completed; while it is not NONE, SyncTask holds back position updates.
     */
    String seekDirection = "NONE"; //快进或者快退的方向，LEFT:快退；RIGHT：快进；NONE：无效

    // 异常处理
    int lastErrorCode = 0; // 最后一次执行DLNA动作前返回的失败处理码
    /**
     * Both are written by OnError from the control point, and failure callbacks forward them, so
     * they hold whatever error the control point last reported.
     */
    String lastErrorMessage = ""; // 最后一次执行DLNA动作前返回的失败文字描述
    /**
     * Consecutive failed render polls or syncs; guarded by timeoutTracker in resetRenderTimeout
     * and onRenderTimeoutTick.
     */
    int renderTimeoutCount = 0;// 渲染超时检测器
    /**
     * Consecutive failed heartbeats; HeartbeatTask clears it on success.
     */
    int serverTimeoutCount = 0;// 服务器超时检测器
    SyncLock timeoutTracker;
    /**
     * Monitor the constructor waits on until MessageThread has assigned handler.
     */
    Object lock; // 多线程同步锁变量
    /**
     * Assigned on MessageThread. While it is null, every public request method does nothing and
     * its callback is never called.
     */
    Handler handler = null;
    /**
     * Counts getDeviceMap calls that find a non-empty list; every third such call triggers a
     * rescan.
     */
    private int renderRetryCount = 0;
    private int serverRetryCount = 0;

    /**
     * Periods in milliseconds for the render poll, the position sync and the heartbeat timers.
     */
    static final int RENDER_POLL_INTERVAL = 1000; // 设备渲染状态检测周期
    static final int POSITION_TACK_INTERVAL = 1000; //获取播放进度的时间间隔
    static final int HEARTBEAT_INTERVAL = 2000; // 设备心跳检测周期
    /**
     * Failures from both RenderStatePollTask and SyncTask count here. With one of them failing
     * each second, 60 ticks take about 60 s; with both failing, about 30 s. Two heartbeat failures
     * at 2000 ms take about 4 s.
     */
    private static final int RENDER_TIMEOUT = 60; // 渲染状态超时次数
    private static final int HEARTBEAT_TIMEOUT = 2; // 设备心跳超时次数

    static final String EMPTY = "";
    /**
     * Bundle keys shared with the handler in MessageThread, which reads each request back with the
     * same key.
     */
    static final String KEY_FILTER = "filter";
    static final String KEY_START_INDEX = "startIndex";
    static final String KEY_SORT_CRITERIA = "sortCriteria";
    static final String KEY_REQUEST_COUNT = "requestCount";
    static final String KEY_DEVICE_ID = "deviceId";
    static final String KEY_SEARCH_PATH = "searchPath";
    static final String EMPTY_STRING = "";
    static final String KEY_MUTE_SWITCH = "muteSwitch";
    static final String KEY_RENDERER_DEV_ID = "rendererDevId";
    static final String KEY_SET_MEDIA_URI = "setMediaURI";
    static final String KEY_SEEK = "seek";

    // 消息处理标志
    static final int MSG_ENABLE = 101;
    /**
     * Values of Message.what, one per request type; the handler in MessageThread switches on them.
     */
    static final int MSG_DISABLE = 102;
    static final int MSG_SET_MEDIA_URI = 103;
    static final int MSG_PLAY = 104;
    static final int MSG_PAUSE = 105;
    static final int MSG_STOP = 106;
    static final int MSG_SELECT_RENDERER = 107;
    static final int MSG_SET_MUTE = 108;
    static final int MSG_SEEK = 110;
    static final int MSG_SET_VOLUME = 111;
    static final int MSG_GET_VOLUME = 112;
    static final int MSG_GET_MUTE = 113;
    static final int MSG_GET_PROTOCOLS = 114;
    static final int MSG_SELECT_SERVER = 115;
    static final int MSG_BROWSE = 116;
    static final int MSG_BROWSE_FILE_ITEMS = 117;
    static final int MSG_RENDER_TIMEOUT = 118;
    static final int MSG_SERVER_TIMEOUT = 119;
    static final int MSG_SET_META_DATA = 120;
    static final int MSG_SET_SUB_SWITCH = 121;

    /* *
     * 事件超时处理方法
     */


    void onServerHeartbeatTimeout() {
        // Called by HeartbeatTask on each failed heartbeat; with HEARTBEAT_TIMEOUT at 2, the
        // second consecutive failure drops the server.
        serverTimeoutCount++;
        Log.e("DLNAServiceImpl", "get server heart beat timeout  " + serverTimeoutCount);
        // The equality test fires at the threshold and resets the counter, so a streak of failures
        // drops the device once.
        if (serverTimeoutCount == HEARTBEAT_TIMEOUT && enabled) {
            serverTimeoutCount = 0;
            if (eventListener != null)
                eventListener.onEventReceived(DLNAEventType.SERVER_TIMEOUT, "");
            // The listener is told before the device is unsubscribed and removed. Posting
            // MSG_SERVER_TIMEOUT afterwards makes the handler thread clear the server list and
            // search again.
            controlPoint.unsubscribe(serverDevice);
            controlPoint.removeDevice(serverDevice);
            serverDevice = null;
            if (handler != null) handler.sendEmptyMessage(MSG_SERVER_TIMEOUT);
        }
    }

    void resetRenderTimeout() {
        // Called on any sign of life from the renderer: a successful poll or sync, or a UPnP
        // event. The lock keeps the reset from racing with onRenderTimeoutTick on the timer
        // threads.
        timeoutTracker.lock();
        renderTimeoutCount = 0;
        timeoutTracker.unlock();
    }

    /**
     * Called on each failed render poll or sync. It follows the same drop-and-rescan sequence as
     * the server path, but with RENDER_TIMEOUT at 60 and inside timeoutTracker.
     */
    void onRenderTimeoutTick() {
        timeoutTracker.lock();
        renderTimeoutCount++;
        Log.e("DLNAServiceImpl", "get render state timeout  " + renderTimeoutCount);
        if (renderTimeoutCount == RENDER_TIMEOUT && enabled) {
            renderTimeoutCount = 0;
            if (eventListener != null)
                eventListener.onEventReceived(DLNAEventType.RENDER_TIMEOUT, "");
            controlPoint.unsubscribe(renderDevice);
            controlPoint.removeDevice(renderDevice);
            renderDevice = null;
            if (handler != null) handler.sendEmptyMessage(MSG_RENDER_TIMEOUT);
        }
        timeoutTracker.unlock();
    }

    /**
     * Run by the enable handler before a new search; with both devices null, the next selection
     * schedules the new timers.
     */
    void clearDevices() {
        renderDevice = null;
        serverDevice = null;
        renderRetryCount = 0;
        serverRetryCount = 0;
        resetPlaybackState();
    }

    /**
     * Writes renderState directly rather than through updateRenderState, so no state event fires
     * and no play time is reported for the previous media.
     */
    void resetPlaybackState() {
        position = EMPTY;
        duration = EMPTY;
        prevPosition = EMPTY;
        seekDirection = "NONE";
        renderState = "STOPPED";
    }

    /**
     * Null is ignored. An event fires only when the value differs from the stored one, so fetching
     * the same duration every second sends no repeats.
     */
    public void updateDuration(String d) {
        if (d == null) return;
        Log.e("setDuration", "current state " + this.renderState + "; prev duration is "
                + this.duration + "; fetch duration is " + d);
        // 更新前检测duration是否改变
        if (!d.equals(duration)) {
            this.duration = d;
            if (eventListener != null) {
                eventListener.onEventReceived(DLNAEventType.DURATION_UPDATE, this.duration);
            }
        }
    }

    /**
     * p must be non-null; SyncTask returns before calling this when the fetched position is null.
     * POSITION_UPDATE fires only when the text changes.
     */
    public void updatePosition(String p) {
        Log.e("setPosition", "current state " + this.renderState + "; prev position is "
                + this.position + "; fetch position is " + p);
        // 更新前检测position是否改变
        if (!p.equals(this.position)) {
            this.position = p;
            if (eventListener != null) {
                // 触发DLNA播放进度更新事件
                eventListener.onEventReceived(DLNAEventType.POSITION_UPDATE, this.position);
            }
        }
    }

    /**
     * Compares case-insensitively, so a repeated state does nothing. A change fires
     * RENDER_STATE_UPDATE and then updates play-time accounting. Example: playing from t=0 and
     * pausing at t=30 s stores playedMillis 30000; playing again at t=40 s sets playStartMillis;
     * stopping at t=50 s reports (50000 - 40000 + 30000) / 1000 = 40 seconds.
     */
    public void updateRenderState(String state) {
        if (!state.equalsIgnoreCase(renderState)) {
            String lastState = renderState;
            this.renderState = state;
            // 触发DLNA播放状态更新事件
            if (eventListener != null) {
                eventListener.onEventReceived(DLNAEventType.RENDER_STATE_UPDATE, state);
            }

            // 根据状态变化统计播放时长
            if (lastState.equalsIgnoreCase("PLAYING")
                    && (renderState.equalsIgnoreCase("STOPPED")
                    || renderState.equalsIgnoreCase("TRANSITIONING"))) {

                // Leaving PLAYING for STOPPED or TRANSITIONING adds the current run to the time
                // saved from earlier pauses.
                long playedSec = (System.currentTimeMillis() - playStartMillis + playedMillis) / 1000;
                if (playedSec > 0) {
                    reportPlayback(playedSec);//更新统计
                }

            } else if (lastState.equalsIgnoreCase("PAUSED_PLAYBACK")
                    && renderState.equalsIgnoreCase("STOPPED")) {

                // Going from a pause straight to stop counts only the saved time, since nothing
                // has played since the pause.
                long playedSec = playedMillis / 1000;
                if (playedSec > 0) {
                    reportPlayback(playedSec);//更新统计
                }

            } else if (lastState.equalsIgnoreCase("PLAYING")
                    && renderState.equalsIgnoreCase("PAUSED_PLAYBACK")) {//暂停时累计已播放时长
                // Pausing banks the current run so that the next resume can restart the clock.
                playedMillis = System.currentTimeMillis() - playStartMillis + playedMillis;
            } else if (renderState.equalsIgnoreCase("PLAYING")) {//重置播放计时
                // Any other transition into PLAYING starts a new run and keeps the banked
                // playedMillis.
                playStartMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Combines the hours, minutes and seconds of the parsed Date into a second count; for example,
     * 1 h 2 min 3 s gives 3723. On ParseException it logs and returns 0.
     */
    private long parseTimeToSeconds(String time) {
        long seconds = 0L;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("");
            Date date = formatter.parse(time);
            seconds = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * DLNA对象在此创建
     */
    public static DLNAServiceImpl getInstance(Context context) {
        // Lazily creates the single instance; a context passed on later calls is ignored.
        if (instance == null) {
            instance = new DLNAServiceImpl(context);
        }
        return instance;
    }

    /**
     * Blocks the caller until MessageThread has created handler, so requests made right after
     * construction are not dropped.
     */
    private DLNAServiceImpl(Context context) {
        controlPoint = new DlnaMediaController();
        controlPoint.setErrorListener(this);
        controlPoint.setControlPointListener((ControlPointListener) this);
        controlPoint.setControlPointObserver((ControlPointObserver) this);

        this.context = context;
        lock = new Object();//用于异步消息的同步锁定，定义于此，用于handler的创建，使得后续的handler使用不至于引起空指针
        timeoutTracker = new SyncLock();//超时追踪

        final MessageThread looper = new MessageThread(this);
        looper.start();

        synchronized (lock) {
            try {
                // Looping on handler == null covers a thread that finished before wait was
                // reached, as well as spurious wakeups. If the wait is interrupted, construction
                // ends with handler possibly still null.
                while (handler == null) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 记录播放统计信息
     *
     * @param playedSec 播放秒数
     */
    void reportPlayback(long playedSec) {
        // Reports only when the renderer's current track is the URL this app set; otherwise it
        // returns and leaves playedMillis as it is.
        if (mediaUrl == null || mediaUrl.length() == 0 || !mediaUrl.equals(mediaSourceId)) {//仅统计当前设置的媒体资源
            return;
        }
        // Without a renderer nothing is sent and playedMillis is not cleared, so that time carries
        // into the next report.
        if (renderDevice != null) {
            String deviceName = renderDevice.getFriendlyName();

            JSONObject json = new JSONObject();
            try {
                json.put("04", mediaUrl);
                // The duration is converted to seconds through parseTimeToSeconds, so a parse
                // failure sends 0.
                json.put("07", parseTimeToSeconds(duration));
                json.put("09", deviceName);
                json.put("08", playedSec);
                json.put("01", EMPTY);

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure drops the report and keeps playedMillis.
                return;
            }
            ReportSender.send(context, json);
            // Clearing after sending stops the next report from counting the same time again.
            playedMillis = 0L;
        }
    }

    /**
     * 记录设置媒体资源失败时的统计信息
     *
     * @param url 媒体资源地址
     */
    void reportMediaUrl(String url) {
        // Called by the handler when setting a media URI or metadata fails; it sends the URL with
        // the renderer's friendly name and serverStatus.
        if (renderDevice != null) {
            String deviceName = renderDevice.getFriendlyName();

            JSONObject json = new JSONObject();
            try {
                json.put("04", url);
                json.put("09", deviceName);
                json.put("10", serverStatus);
                json.put("01", EMPTY);

            } catch (JSONException e) {
                // Unlike reportPlayback, a JSONException does not stop the send; whatever fields
                // were already put still go out.
                e.printStackTrace();
            }
            ReportSender.send(context, json);
        }
    }

    @Override
    public void initialize(String ak, String sk) {
        // Must run before enableDLNA, which checks the manager created here for authorization.
        DlnaManager.setKeys(ak, sk);
        dlnaManager = DlnaManager.getInstance(context);
        dlnaManager.init();
        UsageReporter.setAppKey(ak);
        UsageReporter.getInstance(context).reportStart();
    }

    @Override
    public void enableDLNA(IEnableDLNACallBack cb) {
        // Checked on the caller's thread: without initialize or authorization, the callback gets
        // -4 at once and nothing is posted.
        if (dlnaManager == null || !dlnaManager.isAuthorized("05")) {
            if (cb != null) {
                cb.onEnableDLNA(false, -4, errorMessage(-4));
            }
        } else {
            if (handler != null) {
                // From here on, each request method follows the same pattern: the callback rides
                // in msg.obj, arguments go in a Bundle or arg1, and the handler thread runs the
                // control-point call and invokes the callback.
                Message msg = handler.obtainMessage();
                msg.obj = cb;
                msg.what = MSG_ENABLE;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void disableDLNA(IDisableDLNACallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = cb;
            msg.what = MSG_DISABLE;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void selectRenderDevice(String devId, ISelectRendererDeviceCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SELECT_RENDERER;
            Bundle data = new Bundle();
            // The handler looks this ID up and fails with -2 if the control point does not know
            // the renderer.
            data.putString(KEY_RENDERER_DEV_ID, devId);
            msg.setData(data);
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setMediaURI(String url, ISetMediaURICallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SET_MEDIA_URI;
            Bundle data = new Bundle();
            data.putString(KEY_SET_MEDIA_URI, url);
            msg.setData(data);
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void play(IPlayCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_PLAY;
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void pause(IPauseCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_PAUSE;
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void stop(IStopCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_STOP;
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void seek(String position, ISeekCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SEEK;
            Bundle data = new Bundle();
            // The handler compares this target string lexicographically with the current position
            // to pick a seek direction.
            data.putString(KEY_SEEK, position);
            msg.setData(data);
            msg.obj = cb;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void getVolume(IGetVolumeCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_GET_VOLUME;
            msg.obj = cb;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void setVolume(int volume, ISetVolumeCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SET_VOLUME;
            msg.obj = cb;
            // The volume rides in arg1, so no Bundle is needed.
            msg.arg1 = volume;
            handler.sendMessage(msg);
        }

    }

    @Override
    public void getMuteStat(IGetMuteCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_GET_MUTE;
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setMuteStat(boolean mute, ISetMuteCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putBoolean(KEY_MUTE_SWITCH, mute);
            msg.setData(data);
            msg.obj = cb;
            msg.what = MSG_SET_MUTE;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void getSupportedProtocols(IGetSupportedProtocolsCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_GET_PROTOCOLS;
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getMediaDuration() {
        return this.duration;
    }

    @Override
    public String getMediaPosition() {
        return this.position;
    }

    @Override
    public String getRenderState() {
        return this.renderState;
    }

    @Override
    public boolean addEventListener(DLNADeviceEventListener l) {
        // Holds a single listener: a new call replaces the previous one, and null turns events
        // off. It always returns true.
        this.eventListener = l;
        return true;
    }

    @Override
    public boolean addDeviceChangeListener(DLNADeviceChangeListener l) {
        // Follows the same single-slot rule as addEventListener.
        this.deviceChangeListener = l;
        return true;
    }

    @Override
    public void OnError(int code, String message) {
        // Control-point error callback; it only records the values, which the handler later passes
        // to failure callbacks.
        lastErrorCode = code;
        lastErrorMessage = message;
    }

    /**
     * 读取错误码对应的错误信息
     *
     * @param errCode 错误码
     * @return 错误信息
     */
    String errorMessage(int errCode) {
        String msg;
        switch (errCode) {
            case -6:
                msg = EMPTY;
                break;
            case -5:
                msg = EMPTY;
                break;
            case -4:
                msg = EMPTY;
                break;
            case -3:
                msg = EMPTY;
                break;
            case -2:
                msg = EMPTY;
                break;
            case 0:
                msg = EMPTY;
                break;
            default:
                msg = EMPTY;
                break;
        }
        return msg;
    }

    /**
     * The handler looks up the server, starts the heartbeat on the first selection and binds the
     * given path.
     */
    @Override
    public void selectServerDevice(String deviceId, String searchPath, ISelectServerDeviceCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SELECT_SERVER;
            Bundle data = new Bundle();
            data.putString(KEY_DEVICE_ID, deviceId);
            data.putString(KEY_SEARCH_PATH, searchPath);
            msg.setData(data);
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    /**
     * 绑定网络视频服务器选中的文件目录
     */
    final void bindServerDevice(UpnpDevice dev, String objId, boolean recursive) {
        // Replaces contentRoot with the tree below objId, loaded recursively when recursive is
        // true; a null device leaves contentRoot as it was.
        if (dev != null) {
            contentRoot = controlPoint.loadContainer(dev, objId, recursive);
        }
    }

    /**
     * 路径解析
     *
     * @param path 浏览路径
     * @return 路径对应的对象ID
     */
    final String resolvePath(String path) {
        // Turns a slash-separated path into a server object ID. It needs serverDevice to be set;
        // the select-server handler calls it only after assigning one.
        String[] dirs = path.split("/");
        String objId = "0";

        String vendor = serverDevice.getModelName();
        // For the router model names matched here, only the last segment is searched, starting
        // from object "0"; for "/video/clips" that is a search for "clips".
        if (vendor.equalsIgnoreCase("Baidu MiniRouter") || vendor.startsWith("Baidu Router")) {
            objId = controlPoint.searchObjectId(serverDevice, "0", dirs[dirs.length - 1], 0);
        } else {
            // Other servers are walked segment by segment from "0". For example, "/video/clips"
            // splits into "", "video" and "clips", so "video" is looked up under "0" and "clips"
            // under the ID found. A path without a leading slash loses its first segment, because
            // index 0 is skipped.
            for (int i = 1; i < dirs.length; i++) {//从索引1开始，跳过根目录符号"/"前的空串
                objId = controlPoint.findObjectId(serverDevice, objId, dirs[i]);
            }
        }
        return objId;
    }

    @Override
    public void browser(String objectId, String filter, int startIndex, int requestCount, String sortCriteria, IBrowseCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_BROWSE;
            Bundle data = new Bundle();
            data.putString("objectID", objectId);
            data.putString(KEY_FILTER, filter);
            data.putInt(KEY_START_INDEX, startIndex);
            data.putInt(KEY_REQUEST_COUNT, requestCount);
            data.putString(KEY_SORT_CRITERIA, sortCriteria);
            msg.setData(data);
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void browserFileItems(String objectId, String filter, int startIndex, int requestCount, String sortCriteria, IBrowseFileItemsCallBack cb) {
        // Checked on the caller's thread. With a null callback the check is skipped and the
        // request is posted anyway.
        if (!browsable && cb != null) {
            cb.onBrowseFileItems(false, null, -6, errorMessage(-6));
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_BROWSE_FILE_ITEMS;
            Bundle data = new Bundle();
            data.putString("objectID", objectId);
            data.putString(KEY_FILTER, filter);
            data.putInt(KEY_START_INDEX, startIndex);
            data.putInt(KEY_REQUEST_COUNT, requestCount);
            data.putString(KEY_SORT_CRITERIA, sortCriteria);
            msg.setData(data);
            msg.obj = cb;
            handler.sendMessage(msg);
        }
    }

    /**
     * 快速检索指定目录，source必须保证是已经完成尽量全面浏览的根目录
     *
     * @param source 根目录
     * @param dir 目录ID
     * @return 目录引用
     */
    DidlContainer findContainer(DidlContainer source, String dir) {
        // Depth-first search in child order that returns the first container whose ID equals dir,
        // or null. Only what bindServerDevice loaded is visible, which is why the source should be
        // fully browsed.
        int count, i;
        if (source.getId().equals(dir)) return source;//完全匹配，直接返回目录

        count = source.getCount();
        for (i = 0; i < count; i++) {
            DidlObject obj = source.getChild(i);
            if (obj.isContainer()) {
                DidlContainer sub = findContainer((DidlContainer) obj, dir);
                if (sub != null) return sub;
            }
        }
        return null;
    }

    /**
     * 收集指定目录下包括自己所有的文件项，并构造FileItem返回
     *
     * @param source 目录
     * @param fileItems 收集结果
     */
    void collectFileItems(DidlContainer source, List<FileItem> fileItems) {
        // Walks all nested containers depth-first and adds every item in child order. Containers
        // themselves are not added, and the list is appended to, not cleared.
        int count, i;

        count = source.getCount();
        for (i = 0; i < count; i++) {
            DidlObject obj = source.getChild(i);
            if (obj.isContainer()) {
                collectFileItems((DidlContainer) obj, fileItems);
            } else if (obj.isItem()) {
                fileItems.add(toFileItem((DidlItem) obj));
            }
        }
    }

    /**
     * Builds a FileItem from an item, preferring the first resource's protocol info, MIME type and
     * URL over the item's own; returns null for null or non-item input.
     */
    private FileItem toFileItem(DidlItem source) {
        FileItem result = null;
        if (source != null && source.isItem()) {
            result = new FileItem();
            result.setContentType(ContentItem.ContentType.FILE_ITEM);
            result.setDate(source.getDate());
            result.setProtocolInfo(source.getProtocolInfo());
            result.setResURL(source.getResUrl());
            long size = 0L;
            if (size > source.getSize()) {
                size = source.getSize();
            }
            result.setMimeType(source.getMimeType());
            if (source.getResources().size() > 0) {
                DidlResource primaryResource = source.getResource(0);
                result.setProtocolInfo(primaryResource.getProtocolInfo());
                result.setMimeType(primaryResource.getMimeType());
                result.setResURL(primaryResource.getUrl());
                // When size is still 0, it is taken from the first resource's size attribute; a
                // non-numeric value makes Long.parseLong throw NumberFormatException out of this
                // method.
                if (0L == size && primaryResource.getAttribute("size").length() != 0) {
                    size = Long.parseLong(primaryResource.getAttribute("size"));
                }
            }
            result.setSize(size);
            // 字幕资源
            final DidlResource subtitleRes = source.getSubtitleResource();
            // A subtitle resource is attached only when it is present and available.
            if (subtitleRes != null && subtitleRes.isAvailable()) {
                ResourceItem resourceItem = new ResourceItem();
                resourceItem.setContentType(ContentItem.ContentType.RESOURCE_ITEM);
                resourceItem.setProtocolInfo(subtitleRes.getProtocol());
                resourceItem.setResURL(subtitleRes.getUrl());
                resourceItem.setFormat(subtitleRes.getMimeType());
                result.setResItem(resourceItem);
            }
            // common field
            result.setObjectId(source.getId());
            result.setParentId(source.getParentId());
            result.setTitle(source.getTitle());
        }
        return result;
    }

    @Override
    public void onDeviceAdded(UpnpDevice dev) {
        // 触发外部设备上线事件
        if (null != deviceChangeListener) {
            // Only the exact version 1 MediaServer and MediaRenderer type strings are forwarded.
            // Other device types are ignored, and nothing is sent when no listener is set.
            if (dev.getDeviceType().equals("urn:schemas-upnp-org:device:MediaServer:1")) {
                deviceChangeListener.deviceAdded(DLNADeviceType.MEDIA_SERVER, dev.getFriendlyName());
            } else if (dev.getDeviceType().equals("urn:schemas-upnp-org:device:MediaRenderer:1")) {
                deviceChangeListener.deviceAdded(DLNADeviceType.MEDIA_RENDERER, dev.getFriendlyName());
            }
        }
    }

    @Override
    public void onDeviceRemoved(UpnpDevice dev) {
        // 触发外部设备下线事件
        if (null != deviceChangeListener) {
            if (dev.getDeviceType().equals("urn:schemas-upnp-org:device:MediaServer:1")) {
                deviceChangeListener.deviceRemoved(DLNADeviceType.MEDIA_SERVER, dev.getFriendlyName());
            } else if (dev.getDeviceType().equals("urn:schemas-upnp-org:device:MediaRenderer:1")) {
                deviceChangeListener.deviceRemoved(DLNADeviceType.MEDIA_RENDERER, dev.getFriendlyName());
            }
        }
    }

    @Override
    public void onUpnpEvent(String service, long seq, String varName, String varValue) {
        // Events from the selected server's ContentDirectory reload the cached tree and reset the
        // render timeout counter, the same counter that renderer activity resets.
        if (serverDevice != null
                && serverDevice.getService(
                        "urn:schemas-upnp-org:service:ContentDirectory:1").getServiceId().equals(service)) {
            resetRenderTimeout();//内容更新事件也纳入到超时重置范围
            // 触发媒体文件夹内容变更事件
            if (resolvedPath != null && resolvedPath.length() > 0) {
                // Reloads recursively from the resolved object so that contentRoot follows server
                // changes; with no resolved path, the tree is left alone.
                bindServerDevice(serverDevice, resolvedPath, true);// 更新 contentRoot
            }
            if (eventListener != null) {
                eventListener.onEventReceived(DLNAEventType.CONTENT_DIRECTORY_UPDATE, EMPTY_STRING);
            }
        }
        if (renderDevice != null
                && renderDevice.getService("urn:schemas-upnp-org:service:AVTransport:1").getServiceId().equals(service)) {
            DidlNode root;
            try {
                // The variable value is parsed as XML; a parse failure returns without resetting
                // the timeout or changing state.
                root = new DidlParser().parse(varValue);
            } catch (DidlParseException e) {
                e.printStackTrace();
                return;
            }
            resetRenderTimeout();
            if (root != null) {
                DidlNode instanceId = root.getChild("InstanceID");
                if (instanceId != null) {
                    DidlNode transportState = instanceId.getChild("TransportState");

                    if (transportState != null) {
                        // Only the val attribute of InstanceID/TransportState is read; other
                        // variables in the event are ignored.
                        updateRenderState(transportState.getAttribute("val"));//更新播放状态
                    }
                }
            }
        }
    }


    @Override
    public void setMediaMetaData(AVMetaData metaData, ISetMediaMetaDataCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SET_META_DATA;
            // Metadata and callback travel together because a Message carries one object in obj.
            MetaDataRequest data = new MetaDataRequest(this);
            data.metaData = metaData;
            data.callback = cb;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    @Override
    public String getTrackName() {
        return trackName;
    }

    @Override
    public String getSelectedRenderId() {
        // These getters return EMPTY rather than null when no device is selected.
        return renderDevice == null ? EMPTY : renderDevice.getId();
    }

    @Override
    public String getSelectedServerId() {
        return serverDevice == null ? EMPTY : serverDevice.getId();
    }

    @Override
    public String getSelectedRenderName() {
        return renderDevice == null ? EMPTY : renderDevice.getFriendlyName();
    }

    @Override
    public String getSelectedServerName() {
        return serverDevice == null ? EMPTY : serverDevice.getFriendlyName();
    }

    @Override
    public Map<String, String> getDeviceMap(DLNADeviceType type) {
        UpnpDeviceList devList;
        // Both server types read the server list; every other type reads the renderer list.
        if (type == DLNADeviceType.MEDIA_SERVER
                || type == DLNADeviceType.MEDIA_SERVER_BAIDU_MINI_ROUTER) {
            devList = controlPoint.getServerList();
        } else {
            devList = controlPoint.getRendererList();
        }
        Map<String, String> devMap = null;
        // An empty list triggers a rescan through the timeout message and returns null. The retry
        // counter restarts so that the next three calls count afresh.
        if (devList.size() == 0) {//设备列表为空时重新搜索
            if (type == DLNADeviceType.MEDIA_SERVER
                    || type == DLNADeviceType.MEDIA_SERVER_BAIDU_MINI_ROUTER) {
                serverRetryCount = 0;
                if (handler != null) handler.sendEmptyMessage(MSG_SERVER_TIMEOUT);
            } else {
                renderRetryCount = 0;
                if (handler != null) handler.sendEmptyMessage(MSG_RENDER_TIMEOUT);
            }
        } else {
            if (type == DLNADeviceType.MEDIA_SERVER
                    || type == DLNADeviceType.MEDIA_SERVER_BAIDU_MINI_ROUTER) {
                // With devices present, every third call for the same kind triggers a rescan: the
                // count goes 1, 2, 3, then back to 0 with MSG_SERVER_TIMEOUT or MSG_RENDER_TIMEOUT
                // posted.
                serverRetryCount++;
                if (serverRetryCount == 3) {//每获取3次重新搜索一次
                    serverRetryCount = 0;
                    if (handler != null) handler.sendEmptyMessage(MSG_SERVER_TIMEOUT);
                }
            } else {
                renderRetryCount++;
                if (renderRetryCount == 3) {//每获取3次重新搜索一次
                    renderRetryCount = 0;
                    if (handler != null) handler.sendEmptyMessage(MSG_RENDER_TIMEOUT);
                }
            }
            UpnpDevice dev;
            devMap = new HashMap<String, String>();
            for (int i = 0; i < devList.size(); i++) {
                // The router type keeps only devices whose model name passes the router checks,
                // and the TV type keeps only renderers whose friendly name contains the marker
                // text; the other types keep every device.
                dev = devList.getDevice(i);

                //按型号过滤路由器服务设备
                if (type == DLNADeviceType.MEDIA_SERVER_BAIDU_MINI_ROUTER
                        && !dev.getModelName().equalsIgnoreCase("Baidu MiniRouter")
                        && !dev.getModelName().startsWith("Baidu Router")) {
                    continue;
                }
                //按名称过滤电视渲染设备
                if (type == DLNADeviceType.MEDIA_RENDER_BAIDU_TV
                        && !dev.getFriendlyName().contains("BaiduTV")) {
                    continue;
                }
                // Keyed by device ID with the friendly name as value, so a repeated ID keeps the
                // last name seen.
                devMap.put(dev.getId(), dev.getFriendlyName());
            }
            // A filter that removes every device also yields null, so callers get null rather than
            // an empty map in both cases.
            if (devMap.size() == 0) devMap = null;
        }

        return devMap;
    }

    @Override
    public String getDeviceIP(String deviceId) {
        // Returns null when the ID is unknown or the device has no address.
        UpnpDevice dev = controlPoint.getDevice(deviceId);
        return (dev != null && dev.getAddress() != null) ? dev.getAddress().getIp() : null;
    }

    @Override
    public void setSubSwitch(boolean subSwitch, ISetSubSwitchCallBack cb) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putBoolean("subSwitch", subSwitch);
            msg.setData(data);
            msg.obj = cb;
            msg.what = MSG_SET_SUB_SWITCH;
            handler.sendMessage(msg);
        }
    }
}
