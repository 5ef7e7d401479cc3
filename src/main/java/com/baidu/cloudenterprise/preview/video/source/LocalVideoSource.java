/*
 * A video source backed only by a local path. It is parcelled as that single string, reports
 * itself as not online, offers no operations, and supports only original quality.
 */
package com.baidu.cloudenterprise.preview.video.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;

public class LocalVideoSource extends NormalVideoSource{
	/** Creator for Parcelable */
	public final static Parcelable.Creator<LocalVideoSource> CREATOR = new LocalVideoSourceCreator();
	
	/**
	 * Only localPath is read, so serverPath and the other inherited fields keep their defaults;
	 * writeToParcel must keep writing exactly this one string.
	 */
	public LocalVideoSource(Parcel in) {
		localPath = in.readString();
	}
	
	@Override
	public boolean isQualitySupported(String playablePath, VideoPlayQuality quality) {
		boolean surpported = false;
		switch(quality) {
		case ORIGINAL:
			surpported = true;
			break;
			default:
				break;
		}
		
		return surpported;
	}
	
	@Override
	public boolean isOnlineSource() {
		return false;
	}

	@Override
	public VideoOperationType[] getOperationTypes() {
		return new VideoOperationType[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localPath);
	}
	
	@Override
	public String toString() {
		return "[LocalVideoSource] mOfflineOriginalPath:" + localPath;
	}
}
