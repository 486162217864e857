package com.ralrazo.aurora.model

import android.os.Parcel
import android.os.Parcelable

internal class MediaBeanCreator : Parcelable.Creator<MediaBean> {
    /**
     * Consumes the single marker int written by MediaBean.writeToParcel. The returned bean holds
     * only default field values.
     */
    override fun createFromParcel(source: Parcel): MediaBean {
        source.readInt()
        return MediaBean()
    }

    override fun newArray(size: Int): Array<MediaBean?> {
        return arrayOfNulls<MediaBean?>(size)
    }
}
