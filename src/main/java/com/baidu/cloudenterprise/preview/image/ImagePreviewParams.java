/*
 * Parcelable bundle holding a content query (uri, projection, selection, args, sort order), the
 * start position, the preview type and a target file id. It is passed to the activity as an intent
 * extra. writeToParcel and readFromParcel must keep the same field order: changing one side alone
 * misreads every later field. pageSize, pageIndex and targetFileId are set only by direct
 * assignment, since neither constructor takes them.
 */
package com.baidu.cloudenterprise.preview.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImagePreviewParams implements Parcelable {
    public Uri uri;
    public String[] projection;
    public String sortOrder;
    public String selection;
    public String[] selectionArgs;
    public int position;
    public int type;
    public int pageSize;
    public int pageIndex;
    public long targetFileId;

    public static final Parcelable.Creator<ImagePreviewParams> CREATOR =
            new ImagePreviewParamsCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(uri, flag);
        dest.writeStringArray(projection);
        dest.writeString(sortOrder);
        dest.writeInt(type);
        dest.writeInt(position);
        dest.writeString(selection);
        dest.writeStringArray(selectionArgs);
        dest.writeInt(pageSize);
        dest.writeInt(pageIndex);
        dest.writeLong(targetFileId);
    }

    public void readFromParcel(Parcel source) {
        // Uri's class loader is needed to rebuild the Uri from the parcel.
        uri = (Uri)source.readParcelable(Uri.class.getClassLoader());
        projection = source.createStringArray();
        sortOrder = source.readString();
        type = source.readInt();
        position = source.readInt();
        selection = source.readString();
        selectionArgs = source.createStringArray();
        pageSize = source.readInt();
        pageIndex = source.readInt();
        targetFileId = source.readLong();
    }

    public ImagePreviewParams(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Short form with no selection and no args.
     */
    public ImagePreviewParams(Uri uri, String[] proj, String sort, int position, int type) {
        this(uri, proj, null, null, sort, position, type);
    }

    public ImagePreviewParams(Uri uri, String[] proj, String selection, String[] args,
            String sort, int position, int type) {
        this.uri = uri;
        this.projection = proj;
        this.sortOrder = sort;
        this.position = position;
        this.type = type;
        this.selection = selection;
        this.selectionArgs = args;
    }
}
