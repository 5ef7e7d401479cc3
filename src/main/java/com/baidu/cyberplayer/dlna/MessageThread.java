/*
 * Runs a Looper thread whose Handler executes every DLNA request posted by DLNAServiceImpl, one
 * message at a time, and invokes the caller's callback on this thread. run creates the Handler
 * inside a block synchronized on service.lock and then notifies, which releases the service
 * constructor that waits for handler. The handler owns the timer lifecycle: enable creates timers
 * and tasks, the first device selection schedules them, and disable cancels them. Because requests
 * are serialized, a slow network call delays every request queued behind it.
 */
package com.baidu.cyberplayer.dlna;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.cyberplayer.utils.UpnpDevice;
import com.baidu.cyberplayer.utils.DidlContainer;
import com.baidu.cyberplayer.utils.DidlItem;
import com.baidu.cyberplayer.utils.DidlResource;
import com.baidu.cyberplayer.utils.DidlObject;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Holds the service so that the handler can read and write its package-private fields directly.
 */
class MessageThread extends Thread{
    final DLNAServiceImpl service;
    MessageThread(DLNAServiceImpl s){
        service = s;
    }
    public void run() {
        // Looper.prepare must come before creating the Handler with its no-argument constructor,
        // which binds the Handler to this thread's Looper.
        Looper.prepare();
        // Publishing handler inside the lock the constructor waits on, followed by notify, ensures
        // the constructor sees a non-null handler when it wakes.
        synchronized (service.lock) {
            service.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = null;
                    boolean result;
                    switch (msg.what) {
                        case DLNAServiceImpl.MSG_ENABLE:
                            IDLNAServiceProvider.IEnableDLNACallBack enableCB = (IDLNAServiceProvider.IEnableDLNACallBack) msg.obj;
                            // Enabling a second time succeeds without restarting the search.
                            if (service.enabled) {
                                if (enableCB != null) {
                                    enableCB.onEnableDLNA(true, 0, service.errorMessage(0));
                                }
                            } else {
                                // Clearing the devices means the next selection sees null devices
                                // and schedules the new timers.
                                service.clearDevices();
                                // 启动设备搜索，失败时直接回调调用者
                                if (service.controlPoint.startSearch()) {
                                    // Fresh timers and tasks are built on every enable, because
                                    // disable cancels the old ones and a cancelled Timer or
                                    // TimerTask cannot be scheduled again.
                                    service.renderPollTimer = new Timer();
                                    service.syncTimer = new Timer();
                                    service.heartbeatTimer = new Timer();
                                    service.renderPollTask = new RenderStatePollTask(service);
                                    service.syncTask = new SyncTask(service);
                                    service.heartbeatTask = new HeartbeatTask(service);
                                    // enabled becomes true only after the search has started; a
                                    // failed search reports -1 instead.
                                    service.enabled = true;
                                    if (enableCB != null) {
                                        enableCB.onEnableDLNA(true, 0, service.errorMessage(0));
                                    }
                                } else {//搜索失败
                                    service.enabled = false;
                                    if (enableCB != null) {
                                        enableCB.onEnableDLNA(false, -1, service.errorMessage(-1));
                                    }
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_PLAY:
                            IDLNAServiceProvider.IPlayCallBack playCB = (IDLNAServiceProvider.IPlayCallBack) msg.obj;
                            // Play, pause and stop share one shape: the control-point call returns
                            // a boolean, success reports 0, and failure forwards the last values
                            // from OnError.
                            result = service.controlPoint.play(service.renderDevice);
                            if (playCB != null) {
                                if (result) {
                                    playCB.onPlay(true, 0, service.errorMessage(0));
                                } else {
                                    playCB.onPlay(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_PAUSE:
                            IDLNAServiceProvider.IPauseCallBack pauseCB = (IDLNAServiceProvider.IPauseCallBack) msg.obj;
                            result = service.controlPoint.pause(service.renderDevice);
                            if (pauseCB != null) {
                                if (result) {
                                    pauseCB.onPause(true, 0, service.errorMessage(0));
                                } else {
                                    pauseCB.onPause(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_STOP:
                            IDLNAServiceProvider.IStopCallBack stopCB = (IDLNAServiceProvider.IStopCallBack) msg.obj;
                            result = service.controlPoint.stop(service.renderDevice);
                            if (stopCB != null) {
                                if (result) {
                                    stopCB.onStop(true, 0, service.errorMessage(0));
                                } else {
                                    stopCB.onStop(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_DISABLE:
                            IDLNAServiceProvider.IDisableDLNACallBack disableCB = (IDLNAServiceProvider.IDisableDLNACallBack) msg.obj;
                            // Disabling when not enabled succeeds at once; return and break behave
                            // the same here because nothing follows the switch.
                            if (!service.enabled) {
                                if (disableCB != null) {
                                    disableCB.onDisableDLNA(true, 0, service.errorMessage(0));
                                }
                                return;
                            }
                            // The play time of a running track is reported before the timers stop,
                            // using the same sum as updateRenderState.
                            if(service.renderState.equalsIgnoreCase("PLAYING") && service.mediaUrl != null){
                                long playedSec = (System.currentTimeMillis() - service.playStartMillis + service.playedMillis) / 1000;
                                if (playedSec > 0) {
                                    service.reportPlayback(playedSec);//更新统计
                                }
                            }
                            // 停止定时器
                            if (service.renderPollTimer != null) {
                                // Each timer is cancelled and nulled. The devices stay selected
                                // but have no timers until the next enable clears the devices and
                                // builds new timers.
                                service.renderPollTimer.cancel();
                                service.renderPollTimer = null;
                            }
                            if (service.syncTimer != null) {
                                service.syncTimer.cancel();
                                service.syncTimer = null;
                            }
                            if (service.heartbeatTimer != null) {
                                service.heartbeatTimer.cancel();
                                service.heartbeatTimer = null;
                            }
                            result = service.controlPoint.stopSearch();//控制点取消搜索
                            // enabled is cleared even when stopSearch fails; in that case the
                            // callback reports -1.
                            service.enabled = false;
                            if (disableCB != null) {
                                if (result) {
                                    disableCB.onDisableDLNA(true, 0, service.errorMessage(0));
                                } else {
                                    disableCB.onDisableDLNA(false, -1, service.errorMessage(-1));
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_BROWSE:
                            data = msg.getData();
                            final String objectID = data.getString("objectID");
                            final String filter = data.getString(DLNAServiceImpl.KEY_FILTER);
                            final int startIndex = data.getInt(DLNAServiceImpl.KEY_START_INDEX);
                            final int requestCount = data.getInt(DLNAServiceImpl.KEY_REQUEST_COUNT);
                            final String sortCriteria = data.getString(DLNAServiceImpl.KEY_SORT_CRITERIA);
                            IDLNAServiceProvider.IBrowseCallBack browseCB = (IDLNAServiceProvider.IBrowseCallBack) msg.obj;
                            // Browses the server live with the caller's paging and sort arguments,
                            // not from the cached contentRoot.
                            DidlContainer cds = service.controlPoint.browse(service.serverDevice, objectID, filter, startIndex, requestCount, sortCriteria, false, false);
                            int count = cds.getCount();
                            // A result with no children, including an empty folder, is reported as
                            // failure -1.
                            if (count <= 0) {
                                if (browseCB != null) {
                                    browseCB.onBrowse(false, null, -1, service.errorMessage(-1));
                                }
                                return;
                            }
                            ArrayList<ContentItem> items = new ArrayList<>(count);
                            for (int i = 0; i < count; i++) {
                                DidlObject didlObj = cds.getChild(i);
                                ContentItem contentItem = null;
                                // Containers become ContainerItems with child count and searchable
                                // flag, and items become FileItems; objects that are neither are
                                // skipped.
                                if (didlObj.isContainer()) {
                                    DidlContainer container = (DidlContainer) didlObj;
                                    ContainerItem containerItem = new ContainerItem();
                                    containerItem.setChildCount(container.getChildCount());
                                    containerItem.setContentType(ContentItem.ContentType.CONTAINER_ITEM);
                                    containerItem.setSearchable(container.getSearchable() > 0);
                                    contentItem = containerItem;
                                } else if (didlObj.isItem()) {
                                    DidlItem item = (DidlItem) didlObj;
                                    FileItem fileItem = new FileItem();
                                    fileItem.setContentType(ContentItem.ContentType.FILE_ITEM);
                                    fileItem.setDate(item.getDate());
                                    fileItem.setProtocolInfo(item.getProtocolInfo());
                                    fileItem.setResURL(item.getResUrl());
                                    // Unlike toFileItem in DLNAServiceImpl, the size comes
                                    // straight from the item, with no fallback to the resource's
                                    // size attribute.
                                    fileItem.setSize(item.getSize());
                                    fileItem.setMimeType(item.getMimeType());
                                    if (item.getResources().size() > 0) {
                                        // The first resource overrides the protocol info, MIME
                                        // type and URL taken from the item.
                                        DidlResource primaryResource = item.getResource(0);
                                        fileItem.setProtocolInfo(primaryResource.getProtocolInfo());
                                        fileItem.setMimeType(primaryResource.getMimeType());
                                        fileItem.setResURL(primaryResource.getUrl());
                                    }
                                    // 字幕资源
                                    final DidlResource subtitleRes = item.getSubtitleResource();
                                    if (subtitleRes != null && subtitleRes.isAvailable()) {
                                        ResourceItem resourceItem = new ResourceItem();
                                        resourceItem.setContentType(ContentItem.ContentType.RESOURCE_ITEM);
                                        resourceItem.setProtocolInfo(subtitleRes.getProtocol());
                                        resourceItem.setResURL(subtitleRes.getUrl());
                                        resourceItem.setFormat(subtitleRes.getMimeType());
                                        fileItem.setResItem(resourceItem);
                                    }
                                    contentItem = fileItem;
                                }
                                if (contentItem != null) {
                                    // Fields common to both kinds are set here once for either.
                                    contentItem.setObjectId(didlObj.getId());
                                    contentItem.setParentId(didlObj.getParentId());
                                    contentItem.setTitle(didlObj.getTitle());
                                    items.add(contentItem);
                                }
                            }
                            if (browseCB != null) {
                                browseCB.onBrowse(true, items, 0, service.errorMessage(0));
                            }
                            break;

                        case DLNAServiceImpl.MSG_BROWSE_FILE_ITEMS:
                            data = msg.getData();
                            final IDLNAServiceProvider.IBrowseFileItemsCallBack browseFileItemCB = (IDLNAServiceProvider.IBrowseFileItemsCallBack) msg.obj;
                            final String objId = data.getString("objectID");
                            // Works from the tree cached at server selection, so it needs both
                            // contentRoot and a server; otherwise it reports -3.
                            if (service.contentRoot == null || service.serverDevice == null) {
                                if (browseFileItemCB != null) {
                                    browseFileItemCB.onBrowseFileItems(false, null, -3, service.errorMessage(-3));
                                }
                                return;
                            }
                            // An ID not found in the cached tree gives -1.
                            DidlContainer cd = service.findContainer(service.contentRoot, objId);
                            if (cd == null) {
                                if (browseFileItemCB != null) {
                                    browseFileItemCB.onBrowseFileItems(false, null, -1, service.errorMessage(-1));
                                }
                                return;
                            }
                            ArrayList<FileItem> fileItems = new ArrayList<>();
                            // Returns every item under the container, including those in nested
                            // sub-containers.
                            service.collectFileItems(cd, fileItems);
                            if (browseFileItemCB != null) {
                                browseFileItemCB.onBrowseFileItems(true, fileItems, 0, service.errorMessage(0));
                            }
                            break;
                        case DLNAServiceImpl.MSG_GET_PROTOCOLS:
                            IDLNAServiceProvider.IGetSupportedProtocolsCallBack getProtocolsCB = (IDLNAServiceProvider.IGetSupportedProtocolsCallBack) msg.obj;
                            String protocols;
                            // The three getters split failures the same way: NullPointerException
                            // gives -3, DLNAException forwards the last OnError values, and any
                            // other exception gives -1.
                            try {
                                protocols = service.controlPoint.getSupportedProtocols(service.renderDevice);
                            } catch (NullPointerException e) {
                                if (getProtocolsCB != null) {
                                    getProtocolsCB.onGetSupportedProtocols(false, DLNAServiceImpl.EMPTY_STRING, -3, service.errorMessage(-3));
                                }
                                return;
                            } catch (DLNAException e) {
                                if (getProtocolsCB != null) {
                                    getProtocolsCB.onGetSupportedProtocols(false, DLNAServiceImpl.EMPTY_STRING, service.lastErrorCode, service.lastErrorMessage);
                                }
                                return;
                            } catch (Exception e) {
                                if (getProtocolsCB != null) {
                                    getProtocolsCB.onGetSupportedProtocols(false, DLNAServiceImpl.EMPTY_STRING, -1, service.errorMessage(-1));
                                }
                                return;
                            }
                            if (getProtocolsCB != null) {
                                getProtocolsCB.onGetSupportedProtocols(true, protocols, 0, service.errorMessage(0));
                            }
                            break;
                        case DLNAServiceImpl.MSG_GET_MUTE:
                            IDLNAServiceProvider.IGetMuteCallBack getMuteCB = (IDLNAServiceProvider.IGetMuteCallBack) msg.obj;
                            boolean muted;
                            try {
                                // On any failure the muted value sent is false, so callers must
                                // check the success flag first.
                                muted = service.controlPoint.getMute(service.renderDevice);
                            } catch (NullPointerException e) {
                                if (getMuteCB != null) {
                                    getMuteCB.onGetMute(false, false, -3, service.errorMessage(-3));
                                }
                                return;
                            } catch (DLNAException e) {
                                if (getMuteCB != null) {
                                    getMuteCB.onGetMute(false, false, service.lastErrorCode, service.lastErrorMessage);
                                }
                                return;
                            } catch (Exception e) {
                                if (getMuteCB != null) {
                                    getMuteCB.onGetMute(false, false, -1, service.errorMessage(-1));
                                }
                                return;
                            }
                            if (getMuteCB != null) {
                                getMuteCB.onGetMute(true, muted, 0, service.errorMessage(0));
                            }
                            break;
                        case DLNAServiceImpl.MSG_GET_VOLUME:
                            IDLNAServiceProvider.IGetVolumeCallBack getVolumeCB = (IDLNAServiceProvider.IGetVolumeCallBack) msg.obj;
                            int volume;
                            try {
                                volume = service.controlPoint.getVolume(service.renderDevice);
                            } catch (NullPointerException e) {
                                if (getVolumeCB != null) {
                                    // On failure the volume sent is -1.
                                    getVolumeCB.onGetVolume(false, -1, -3, service.errorMessage(-3));
                                }
                                return;
                            } catch (DLNAException e) {
                                if (getVolumeCB != null) {
                                    getVolumeCB.onGetVolume(false, -1, service.lastErrorCode, service.lastErrorMessage);
                                }
                                return;
                            } catch (Exception e) {
                                if (getVolumeCB != null) {
                                    getVolumeCB.onGetVolume(false, -1, -1, service.errorMessage(-1));
                                }
                                return;
                            }
                            if (getVolumeCB != null) {
                                getVolumeCB.onGetVolume(true, volume, 0, service.errorMessage(0));
                            }
                            break;
                        case DLNAServiceImpl.MSG_SET_MUTE:
                            data = msg.getData();
                            boolean muteSwitch = data.getBoolean(DLNAServiceImpl.KEY_MUTE_SWITCH);
                            IDLNAServiceProvider.ISetMuteCallBack setMuteCB = (IDLNAServiceProvider.ISetMuteCallBack) msg.obj;
                            // Set mute, subtitle switch and set volume follow the play pattern: a
                            // boolean result, 0 on success, and the last OnError values on
                            // failure.
                            result = service.controlPoint.setMute(service.renderDevice, muteSwitch);
                            if (setMuteCB != null) {
                                if (result) {
                                    setMuteCB.onSetMute(true, 0, service.errorMessage(0));
                                } else {
                                    setMuteCB.onSetMute(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_SET_SUB_SWITCH:
                            data = msg.getData();
                            boolean subSwitch = data.getBoolean("subSwitch");
                            IDLNAServiceProvider.ISetSubSwitchCallBack setSubSwitchCB = (IDLNAServiceProvider.ISetSubSwitchCallBack) msg.obj;
                            result = service.controlPoint.setSubSwitch(service.renderDevice, subSwitch);
                            if (setSubSwitchCB != null) {
                                if (result) {
                                    setSubSwitchCB.onSetSubSwitch(true, 0, service.errorMessage(0));
                                } else {
                                    setSubSwitchCB.onSetSubSwitch(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_SET_VOLUME:
                            int targetVolume = msg.arg1;
                            IDLNAServiceProvider.ISetVolumeCallBack setVolumeCB = (IDLNAServiceProvider.ISetVolumeCallBack) msg.obj;
                            result = service.controlPoint.setVolume(service.renderDevice, targetVolume);
                            if (setVolumeCB != null) {
                                if (result) {
                                    setVolumeCB.onSetVolume(true, 0, service.errorMessage(0));
                                } else {
                                    setVolumeCB.onSetVolume(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_SELECT_SERVER:
                            data = msg.getData();
                            String searchPath = data.getString(DLNAServiceImpl.KEY_SEARCH_PATH);
                            String deviceId = data.getString(DLNAServiceImpl.KEY_DEVICE_ID);
                            IDLNAServiceProvider.ISelectServerDeviceCallBack selectServerCB = (IDLNAServiceProvider.ISelectServerDeviceCallBack) msg.obj;
                            // An unknown server ID fails with -5 before any state changes.
                            UpnpDevice dev = service.controlPoint.getServer(deviceId);
                            if (dev == null) {
                                if (selectServerCB != null) {
                                    selectServerCB.onSelectServerDevice(false, -5, service.errorMessage(-5));
                                }
                                return;
                            }
                            // Resets the heartbeat failure streak so that a newly selected server
                            // starts clean.
                            service.serverTimeoutCount = 0;//重置服务设备超时计数
                            // The heartbeat starts at once and repeats every 2000 ms. A second
                            // schedule of the same task throws IllegalStateException, which is
                            // swallowed, so after a server timeout the existing schedule keeps
                            // running and pings the newly assigned device.
                            if (service.serverDevice == null) {//首次选择则启动定时器
                                try {
                                    service.heartbeatTimer.schedule(service.heartbeatTask, 0, DLNAServiceImpl.HEARTBEAT_INTERVAL);
                                } catch (IllegalStateException e1) {
                                }
                            }

                            // A different device is subscribed, and any previous server is
                            // unsubscribed first.
                            boolean serverChanged = service.serverDevice == null || !service.serverDevice.hasId(deviceId);
                            if (serverChanged) { // 相同设备不重复处理
                                if (service.serverDevice != null) {
                                    service.controlPoint.unsubscribe(service.serverDevice);
                                }
                                service.serverDevice = dev;
                                service.serverCapable = service.controlPoint.subscribe(service.serverDevice);
                            }
                            // If the device, the path (ignoring case) and the loaded tree are all
                            // unchanged, it succeeds without reloading.
                            if (!serverChanged && service.contentRoot != null && service.browsePath != null && searchPath != null && service.browsePath.equalsIgnoreCase(searchPath)) {
                                // 设备和浏览路径都未改变
                                if (selectServerCB != null) {
                                    selectServerCB.onSelectServerDevice(true, 0, service.errorMessage(0));
                                }
                                return;
                            }

                            // browsePath is stored before the path is checked, so an empty path is
                            // remembered too.
                            service.browsePath = searchPath;
                            // An empty or null path selects the server for live browsing only;
                            // file-item queries are refused until a path is bound.
                            if (searchPath == null || searchPath.length() == 0) {//未指定浏览路径
                                service.browsable = false;
                                if (selectServerCB != null) {
                                    selectServerCB.onSelectServerDevice(true, 0, service.errorMessage(0));
                                }
                                break;
                            } else if (searchPath.equals("/")) {//选择根目录，直接初始化
                                service.browsable = true;
                                service.bindServerDevice(service.serverDevice, DLNAServiceImpl.EMPTY, true);// 更新 contentRoot
                                if (selectServerCB != null) {
                                    selectServerCB.onSelectServerDevice(true, 0, service.errorMessage(0));
                                }
                                break;
                            } else {//解析指定目录
                                // Any other path is resolved to an object ID. On success, that
                                // container is bound with recursive set to false, and the
                                // callback's message carries the ID.
                                service.resolvedPath = service.resolvePath(searchPath);//查找服务端OBJECT ID
                                if (service.resolvedPath != null && service.resolvedPath.length() > 0) {
                                    service.browsable = true;
                                    service.bindServerDevice(service.serverDevice, service.resolvedPath, false);//填充目录
                                    if (selectServerCB != null) {
                                        selectServerCB.onSelectServerDevice(true, 0, service.resolvedPath);
                                    }
                                    break;
                                } else {
                                    // A path that does not resolve still reports success with code
                                    // 0, with "-1" as the message, and leaves browsable false.
                                    service.browsable = false;
                                    if (selectServerCB != null) {
                                        selectServerCB.onSelectServerDevice(true, 0, "-1");
                                    }
                                    // Every branch above ends in break or return, so control never
                                    // falls through into the renderer case.
                                    return;
                                }
                            }
                        case DLNAServiceImpl.MSG_SELECT_RENDERER:
                            data = msg.getData();
                            String rendererId = data.getString(DLNAServiceImpl.KEY_RENDERER_DEV_ID);
                            IDLNAServiceProvider.ISelectRendererDeviceCallBack selectRendererCB = (IDLNAServiceProvider.ISelectRendererDeviceCallBack) msg.obj;
                            // Reuses dev from the server case, since both cases share the switch's
                            // scope; an unknown renderer fails with -2.
                            dev = service.controlPoint.getRenderer(rendererId);
                            if (dev == null) {
                                if (selectRendererCB != null) {
                                    selectRendererCB.onSelectRenderDevice(false, -2, service.errorMessage(-2));
                                }
                                return;
                            }
                            // Written without timeoutTracker, unlike in resetRenderTimeout.
                            service.renderTimeoutCount = 0;//选择渲染设备时重置超时计数
                            // The first selection starts the state poll and the position sync,
                            // both at once and then every 1000 ms. On later reselection the tasks
                            // are already scheduled, and the IllegalStateException is ignored.
                            if (service.renderDevice == null) {
                                try {
                                    service.renderPollTimer.schedule(service.renderPollTask, 0, DLNAServiceImpl.RENDER_POLL_INTERVAL);
                                    service.syncTimer.schedule(service.syncTask, 0, DLNAServiceImpl.POSITION_TACK_INTERVAL);
                                } catch (IllegalStateException e) {
                                }
                            }
                            // Switching renderers unsubscribes the old one before subscribing the
                            // new one; the protocol query's result is not used here, and its
                            // errors are ignored.
                            if (service.renderDevice == null || !service.renderDevice.hasId(rendererId)) {//相同设备不重复处理
                                if (service.renderDevice != null) {
                                    service.controlPoint.unsubscribe(service.renderDevice);
                                }
                                service.renderDevice = dev;
                                service.renderCapable = service.controlPoint.subscribe(service.renderDevice);
                                try {
                                    service.controlPoint.getSupportedProtocols(service.renderDevice);
                                } catch (Exception e) {
                                }
                            }
                            // Selection reports success even when subscribing failed.
                            if (selectRendererCB != null) {
                                selectRendererCB.onSelectRenderDevice(true, 0, service.errorMessage(0));
                            }
                            break;
                        case DLNAServiceImpl.MSG_RENDER_TIMEOUT:
                            // Posted by the timeout handlers and by getDeviceMap: clears the known
                            // renderers and starts a new search for them.
                            service.controlPoint.resetRenderers();
                            service.controlPoint.searchRenderers();
                            break;
                        case DLNAServiceImpl.MSG_SERVER_TIMEOUT:
                            service.controlPoint.resetServers();
                            service.controlPoint.searchServers();
                            break;
                        case DLNAServiceImpl.MSG_SET_META_DATA:
                            // The request object built by setMediaMetaData; its fields are typed
                            // Object, so both are cast back here.
                            MetaDataRequest metaData = (MetaDataRequest) msg.obj;
                            AVMetaData m = (AVMetaData) metaData.metaData;
                            IDLNAServiceProvider.ISetMediaMetaDataCallBack metaDataCallBack = (IDLNAServiceProvider.ISetMediaMetaDataCallBack) metaData.callback;

                            result = service.controlPoint.setMediaMetaData(service.renderDevice, m);
                            if (result) {
                                // On success, playback state is cleared and the new URL and title
                                // become the current media, which SyncTask compares with the
                                // renderer's track.
                                service.resetPlaybackState();
                                service.mediaUrl = m.getVideoURL();
                                service.trackName = m.getTitle();
                                if (metaDataCallBack != null) {
                                    metaDataCallBack.onSetMediaMetaData(true, 0, service.errorMessage(0));
                                }
                            } else {

                                if (service.renderDevice != null) {
                                    // A failure is reported with the URL only when a renderer is
                                    // selected.
                                    service.reportMediaUrl(m.getVideoURL());
                                }

                                if (metaDataCallBack != null) {
                                    metaDataCallBack.onSetMediaMetaData(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;

                        case DLNAServiceImpl.MSG_SET_MEDIA_URI:
                            String url = msg.getData().getString(DLNAServiceImpl.KEY_SET_MEDIA_URI);
                            IDLNAServiceProvider.ISetMediaURICallBack mediaURICallBack = (IDLNAServiceProvider.ISetMediaURICallBack) msg.obj;
                            result = service.controlPoint.setMediaUri(service.renderDevice, url);
                            if (result) {
                                // Same as the metadata success path, except that trackName is not
                                // changed here.
                                service.resetPlaybackState();
                                service.mediaUrl = url;

                                if (mediaURICallBack != null) {
                                    mediaURICallBack.onSetMediaURI(true, 0, service.errorMessage(0));
                                }
                            } else {
                                if (service.renderDevice != null) {
                                    service.reportMediaUrl(url);
                                }
                                if (mediaURICallBack != null) {
                                    mediaURICallBack.onSetMediaURI(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;
                        case DLNAServiceImpl.MSG_SEEK:
                            String target = msg.getData().getString(DLNAServiceImpl.KEY_SEEK);
                            IDLNAServiceProvider.ISeekCallBack seekCallBack = (IDLNAServiceProvider.ISeekCallBack) msg.obj;
                            // The direction comes from String.compareTo, which orders equal-width
                            // hh:mm:ss strings by time: "00:10:00" against a current "00:05:30" is
                            // positive, so the direction is RIGHT. position is set to the target
                            // before the call so that SyncTask can compare against it.
                            final int direction = target.compareTo(service.position);
                            // prevPosition keeps the position from before the seek for the
                            // backward-seek check in SyncTask.
                            service.prevPosition = new String(service.position);
                            service.position = target;
                            if (direction > 0) {
                                service.seekDirection = "RIGHT";//快进
                            } else if (direction < 0) {
                                service.seekDirection = "LEFT";//快退
                            } else {
                                service.seekDirection = "NONE";
                            }
                            result = service.controlPoint.seek(service.renderDevice, target);
                            if (result) {

                                if (seekCallBack != null) {
                                    seekCallBack.onSeek(true, 0, service.errorMessage(0));
                                }
                            } else {
                                // A failed seek clears the direction so that SyncTask resumes
                                // normal updates; position keeps the target value.
                                service.seekDirection = "NONE";
                                if (seekCallBack != null) {
                                    seekCallBack.onSeek(false, service.lastErrorCode, service.lastErrorMessage);
                                }
                            }
                            break;
                        // Unknown message codes are ignored.
                        default:
                            break;
                    }
                }
            };
            service.lock.notify();
        }
        // Blocks here processing messages for the rest of the thread's life.
        Looper.loop();
    }
}
