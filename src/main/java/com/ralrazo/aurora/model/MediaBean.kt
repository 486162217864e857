package com.ralrazo.aurora.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.api.services.calendar.model.EventAttachment
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.Item
import intent.DensityUtils
import java.io.File

class MediaBean() : android.os.Parcelable {
    // 自定义名字
    var customName: String? = null

    // 文件名
    var fileName: String? = null

    // 文件类型
    var mimeType: String? = null

    // 创建时间
    var createTime = 0L

    // 文件大小 字节为单位
    var size = 0L

    // 时长
    var duration = 0L

    // 是否是外部的音频文件
    var isOutAudio = false

    // 媒体文件uri
    var contentUri: String? = null

    // Google Drive附件
    @Transient
    var googleAttachment: EventAttachment? = null

    // 是否来自拍照录像
    var fromCap = false

    /**
     * createTime records when the bean was made, not when the picked item was created.
     */
    constructor(item: Item) : this() {
        this.contentUri = item.contentUri.toString()
        this.mimeType = item.mimeType
        this.size = item.size
        this.duration = item.duration
        this.createTime = System.currentTimeMillis()
        this.fromCap = item.fromCap
    }

    constructor(uri: Uri, mimeType: String?) : this() {
        this.contentUri = uri.toString()
        this.mimeType = mimeType
        this.createTime = System.currentTimeMillis()
    }

    constructor(mimeType: String?, file: File) : this() {
        this.fileName = file.name
        this.mimeType = mimeType
        this.createTime = System.currentTimeMillis()
        this.size = file.length()
        this.duration = 0
        this.contentUri = Uri.fromFile(file).toString()
    }

    constructor(mimeType: String?, file: File, fromCap: Boolean) : this() {
        this.fileName = file.name
        this.mimeType = mimeType
        this.createTime = System.currentTimeMillis()
        this.size = file.length()
        this.duration = 0
        this.fromCap = fromCap
        this.contentUri = Uri.fromFile(file).toString()
    }

    constructor(mimeType: String?, file: File, duration: Long) : this() {
        this.fileName = file.name
        this.mimeType = mimeType
        this.createTime = System.currentTimeMillis()
        this.size = file.length()
        this.duration = duration
        this.contentUri = Uri.fromFile(file).toString()
    }

    // 复制
    constructor(bean: MediaBean) : this() {
        this.customName = bean.customName
        this.fileName = bean.fileName
        this.mimeType = bean.mimeType
        this.createTime = bean.createTime
        this.size = bean.size
        this.duration = bean.duration
        this.isOutAudio = bean.isOutAudio
        this.contentUri = bean.contentUri
        this.googleAttachment = bean.googleAttachment
        this.fromCap = bean.fromCap
    }

    // 音频信息
    constructor(audioInfo: AudioInfo) : this() {
        this.customName = audioInfo.title
        this.contentUri = audioInfo.uri
        // Audio picked this way only gets the wildcard audio type, which isAudio still accepts.
        this.mimeType = "audio/*"
        this.createTime = audioInfo.createTime
        this.duration = audioInfo.duration
        this.size = audioInfo.size
    }

    /**
     * Drive attachments carry no size, duration or creation time, so these stay 0 and the file url
     * serves as contentUri.
     */
    constructor(attachment: EventAttachment) : this() {
        this.googleAttachment = attachment
        this.fileName = attachment.title
        this.contentUri = attachment.fileUrl
        this.mimeType = attachment.getMimeType()
        this.size = 0L
        this.duration = 0L
        this.createTime = 0L
    }

    fun isAudio(): Boolean {
        return MimeType.isAudio(mimeType)
    }

    fun isImage(): Boolean {
        return MimeType.isImage(mimeType)
    }

    fun isVideo(): Boolean {
        return MimeType.isVideo(mimeType)
    }

    /**
     * A null contentUri gives null rather than an empty Uri, so callers and Glide get no image
     * source.
     */
    fun parseContentUri(): Uri? {
        return if (contentUri != null) Uri.parse(contentUri) else null
    }

    /**
     * With no Drive attachment, the local imgRes is shown. Otherwise the attachment's icon link is
     * loaded, with the fetched data cached on disk.
     */
    fun showGoogleDriveFileIcon(imageView: ImageView, imgRes: Int) {
        googleAttachment?.let {
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
            Glide.with(imageView.context)
                .asDrawable()
                .apply(requestOptions)
                .load(it.iconLink)
                .into(imageView)
        }
            ?: run {
                imageView.setImageResource(imgRes)
            }
    }

    fun showInImageView(
        imageView: ImageView,
        size: Int = DensityUtils.dp(64)
    ) {
        // Only video frames are kept in Glide's disk cache. Images and audio are loaded from the
        // uri every time, decoded at the given pixel size.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(if (isVideo()) DiskCacheStrategy.DATA else DiskCacheStrategy.NONE)
            .override(size)
        Glide.with(imageView.context)
            .asDrawable()
            .apply(requestOptions)
            .load(parseContentUri())
            .into(imageView)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only a marker int goes into the parcel. No field is written, so a bean read back through
     * CREATOR has none of this bean's values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun toString(): String {
        return "MediaBean(customName=$customName, fileName=$fileName, mimeType=$mimeType, createTime=$createTime, size=$size, duration=$duration, isOutAudio=$isOutAudio)"
    }

    /**
     * googleAttachment takes no part in equality. Two beans that differ only in their attachment
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaBean

        if (customName != other.customName) return false
        if (fileName != other.fileName) return false
        if (mimeType != other.mimeType) return false
        if (contentUri != other.contentUri) return false
        if (createTime != other.createTime) return false
        if (size != other.size) return false
        if (duration != other.duration) return false
        if (isOutAudio != other.isOutAudio) return false
        if (fromCap != other.fromCap) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal beans hash alike. Kotlin's hashCode on a null
     * customName gives 0.
     */
    override fun hashCode(): Int {
        var customNameResult = customName.hashCode()
        customNameResult = 31 * customNameResult + (fileName?.hashCode() ?: 0)
        customNameResult = 31 * customNameResult + (mimeType?.hashCode() ?: 0)
        customNameResult = 31 * customNameResult + (contentUri?.hashCode() ?: 0)
        customNameResult = 31 * customNameResult + (createTime.hashCode())
        customNameResult = 31 * customNameResult + (size.hashCode())
        customNameResult = 31 * customNameResult + (duration.hashCode())
        customNameResult = 31 * customNameResult + (isOutAudio.hashCode())
        customNameResult = 31 * customNameResult + (fromCap.hashCode())

        return customNameResult
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaBean> = MediaBeanCreator()
    }
}
