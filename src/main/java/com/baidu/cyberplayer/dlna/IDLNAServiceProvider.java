/*
 * Contract of the DLNA service that DLNAProviderFactory.getProviderInstance returns. Control and
 * query actions return void and report their outcome through the matching IDLNAServiceProvider
 * callback interface. The getters for selected devices, track, position, duration and render state
 * answer directly as Strings. NetworkChangeReceiver and the detector thread pass null as the
 * callback to enableDLNA and disableDLNA.
 */
package com.baidu.cyberplayer.dlna;

import java.util.Map;

public interface IDLNAServiceProvider {
    boolean addDeviceChangeListener(DLNADeviceChangeListener listener);

    boolean addEventListener(DLNADeviceEventListener listener);

    /**
     * startIndex and count page through the children of objectId. browserFileItems takes the same
     * paging arguments but reports FileItem lists.
     */
    void browser(String objectId, String filter, int startIndex, int count, String sortCriteria, IDLNAServiceProvider$IBrowseCallBack callBack);

    void browserFileItems(String objectId, String filter, int startIndex, int count, String sortCriteria, IDLNAServiceProvider$IBrowseFileItemsCallBack callBack);

    void disableDLNA(IDLNAServiceProvider$IDisableDLNACallBack callBack);

    void enableDLNA(IDLNAServiceProvider$IEnableDLNACallBack callBack);

    String getDeviceIP(String deviceId);

    Map<String, String> getDeviceMap(DLNADeviceType deviceType);

    String getMediaDuration();

    String getMediaPosition();

    void getMuteStat(IDLNAServiceProvider$IGetMuteCallBack callBack);

    String getRenderState();

    String getSelectedRenderId();

    String getSelectedRenderName();

    String getSelectedServerId();

    String getSelectedServerName();

    void getSupportedProtocols(IDLNAServiceProvider$IGetSupportedProtocolsCallBack callBack);

    String getTrackName();

    void getVolume(IDLNAServiceProvider$IGetVolumeCallBack callBack);

    void initialize(String accessKey, String secretKey);

    void pause(IDLNAServiceProvider$IPauseCallBack callBack);

    void play(IDLNAServiceProvider$IPlayCallBack callBack);

    /**
     * The seek position is a String, the same type that getMediaPosition and getMediaDuration
     * return.
     */
    void seek(String position, IDLNAServiceProvider$ISeekCallBack callBack);

    void selectRenderDevice(String deviceId, IDLNAServiceProvider$ISelectRendererDeviceCallBack callBack);

    /**
     * Unlike selectRenderDevice, selecting a server takes a display name as well as the id.
     */
    void selectServerDevice(String deviceId, String deviceName, IDLNAServiceProvider$ISelectServerDeviceCallBack callBack);

    void setMediaMetaData(AVMetaData metaData, IDLNAServiceProvider$ISetMediaMetaDataCallBack callBack);

    void setMediaURI(String uri, IDLNAServiceProvider$ISetMediaURICallBack callBack);

    void setMuteStat(boolean mute, IDLNAServiceProvider$ISetMuteCallBack callBack);

    void setSubSwitch(boolean enabled, IDLNAServiceProvider$ISetSubSwitchCallBack callBack);

    void setVolume(int volume, IDLNAServiceProvider$ISetVolumeCallBack callBack);

    void stop(IDLNAServiceProvider$IStopCallBack callBack);
}
