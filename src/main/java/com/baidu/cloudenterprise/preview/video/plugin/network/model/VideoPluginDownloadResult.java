/*
 * Holds the outcome of one file download: the local path, the bytes written, the length the server
 * reported, the HTTP code, a result code and a short error message. It is Parcelable so it can be
 * handed between components, and the Parcel constructor must read fields in the same order that
 * writeToParcel writes them. setErrorMsg fills the message from an exception, and getErrorMsg
 * appends the counters to that message.
 */
package com.baidu.cloudenterprise.preview.video.plugin.network.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class VideoPluginDownloadResult implements Parcelable {
    private static final String TAG = "VideoPluginDownloadUrlResponse";

    public String path; // 文件在本地存储的路径
    public long downloadLength; // 已经下载的文件大小
    public long contentLength; // 网络返回http response中的文件大小
    private String errorMsg = "unknown";
    public int httpCode = 0;  // 返回的http request code

    /**
     * The default of 1 equals READ_ERROR, so a result whose code is never set reports a read
     * failure rather than success.
     */
    public int resultCode = 1; // 0表示下载成功， 1表示文件读取失败， 2表示文件写入失败
    public static final int SUCCESS = 0;
    public static final int READ_ERROR = 1;
    public static final int WRITE_ERROR = 2;

    public static final Parcelable.Creator<VideoPluginDownloadResult> CREATOR = new Parcelable.Creator<VideoPluginDownloadResult>() {

        @Override
        public VideoPluginDownloadResult[] newArray(int size) {

            return new VideoPluginDownloadResult[size];
        }

        @Override
        public VideoPluginDownloadResult createFromParcel(Parcel source) {
            return new VideoPluginDownloadResult(source);
        }
    };

    /**
     * When the exception has a null or empty message, the whole printed stack trace is used
     * instead. The text is then cut to at most 100 characters, so a 250-character trace keeps only
     * its first 100.
     */
    public void setErrorMsg(Exception e) {
        String msg = e.getMessage();
        try {
            if (TextUtils.isEmpty(msg)) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                msg = sw.toString();
            }
            if (msg != null && msg.length() > 100) {
                msg = msg.substring(0, 100);
            }
        } catch (Exception e1) {
            // keep whatever message was obtained so far
        }
        errorMsg = msg;
    }

    /**
     * Builds a query-string-like line from the stored message and the counters; for example,
     * "timeout" with downloadLength 512, httpCode 404, resultCode 1 and contentLength 1024 gives
     * "timeout&downloadLength=512&httpCode =404&resultCode=1&contentLenght=1024".
     */
    public String getErrorMsg() {
        String errMsg = errorMsg;
        errMsg += "&downloadLength=" + downloadLength + "&httpCode =" + httpCode + "&resultCode=" + resultCode + "&contentLenght=" + contentLength;

        return errMsg;
    }


    public VideoPluginDownloadResult() {
    }

    /**
     * Reads path, downloadLength, errorMsg, contentLength, httpCode and resultCode, which is
     * exactly the write order; any change to one side must be mirrored on the other.
     */
    public VideoPluginDownloadResult(Parcel in) {
        path = in.readString();
        downloadLength = in.readLong();
        errorMsg = in.readString();
        contentLength = in.readLong();
        httpCode = in.readInt();
        resultCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(downloadLength);
        dest.writeString(errorMsg);
        dest.writeLong(contentLength);
        dest.writeInt(httpCode);
        dest.writeInt(resultCode);
    }
}
