package com.ralrazo.aurora.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import audio.AudioContent
import intent.StringUtils
import java.util.Objects

class AudioInfo: Parcelable {
    var uri: String? = null
    var duration = 0L
    var title: String? = null
    var createTime = 0L
    var updateTime = 0L
    var size = 0L

    constructor()

    /**
     * Copies the playable fields from the content, then calls prepare on it; createTime and
     * updateTime stay 0.
     */
    constructor(audioContent: AudioContent) {
        uri = audioContent.uri
        duration = audioContent.duration
        title = audioContent.title
        size = audioContent.size
        audioContent.prepare()
    }

    constructor(mediaBean: MediaBean) {
        duration = mediaBean.duration
        // A non-empty custom name wins over the file name as the title.
        title = if(StringUtils.isEmpty(mediaBean.customName)) {
            mediaBean.fileName
        } else {
            mediaBean.customName
        }
        uri = mediaBean.contentUri
        size = mediaBean.size
    }

    fun copyData(audioInfo: AudioInfo) {
        this.uri = audioInfo.uri
        this.duration = audioInfo.duration
        this.title = audioInfo.title
        this.createTime = audioInfo.createTime
        this.updateTime = audioInfo.updateTime

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
        dest.writeString(uri)
        dest.writeLong(duration)
        dest.writeString(title)
        dest.writeLong(createTime)
        dest.writeLong(updateTime)
        dest.writeLong(size)
    }

    /**
     * Returns null for a null or empty uri, and also when parsing throws, so callers get one
     * result for both cases.
     */
    fun parseUri(): Uri? {
        try {
            if (!StringUtils.isEmpty(uri)) {
                return Uri.parse(uri)
            }
        } catch (e: Exception) {
        }
        return null
    }

    override fun toString(): String {
        return "AudioInfo{" +
                "uri='" + uri + '\'' +
                ", duration=" + duration +
                ", title='" + title + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", size=" + size +
                '}'
    }

    class AudioInfoCreator: Parcelable.Creator<AudioInfo> {
        override fun createFromParcel(parcel: Parcel): AudioInfo {
            parcel.readInt()
            val info = AudioInfo()
            info.uri = parcel.readString()
            info.duration = parcel.readLong()
            info.title = parcel.readString()
            info.createTime = parcel.readLong()
            info.updateTime = parcel.readLong()
            info.size = parcel.readLong()
            return info
        }

        override fun newArray(size: Int): Array<AudioInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioInfo> = AudioInfoCreator()
    }

    /**
     * Equality and hashCode depend only on createTime, so two infos with different uris but the
     * same createTime count as equal in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val audioInfo = other as AudioInfo
        return createTime == audioInfo.createTime
    }

    override fun hashCode(): Int {
        return Objects.hash(createTime)
    }
}
