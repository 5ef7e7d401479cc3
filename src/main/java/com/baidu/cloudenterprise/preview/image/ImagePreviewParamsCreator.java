/*
 * Rebuilds ImagePreviewParams from a parcel through its parcel constructor and makes typed arrays
 * of it. The untyped Creator methods delegate to the typed ones.
 */
package com.baidu.cloudenterprise.preview.image;

import android.os.Parcel;

final class ImagePreviewParamsCreator
    implements android.os.Parcelable.Creator
{

    ImagePreviewParamsCreator()
    {
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return createParams(parcel);
    }

    public ImagePreviewParams createParams(Parcel parcel)
    {
        return new ImagePreviewParams(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return newParamsArray(i);
    }

    public ImagePreviewParams[] newParamsArray(int i)
    {
        return new ImagePreviewParams[i];
    }
}
