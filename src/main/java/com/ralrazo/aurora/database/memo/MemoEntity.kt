package com.ralrazo.aurora.database.memo

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import intent.StringUtils
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.drivesync.base.ResSyncItem
import com.ralrazo.aurora.editor.entry.DiaryBodyAudio
import com.ralrazo.aurora.editor.entry.DiaryBodyImage
import com.ralrazo.aurora.editor.entry.DiaryBodyText
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.model.EventData
import com.google.gson.annotations.Expose
import diary.DiaryBody
import java.text.SimpleDateFormat
import java.util.Locale

class MemoEntity : Comparable<MemoEntity>, EventData, ResSyncItem, DbEntity, Parcelable {

    /**
     * Row id; dbId reads and writes this same field.
     */
    var id: Long = 0
    override fun getDbId(): Long = id

    override fun setDbId(value: Long) {
        id = value
    }
    override val uniqueId: String
        get() {
            return memoSyncId
        }
    override fun getSyncId(): String = memoSyncId
    override fun getSyncUpdateTime(): Long = systemUpdateTime // 系统更新时间
    override val initStartTime: Long
        get() = createTime

    /**
     * Layout state for list rendering, kept out of storage and serialisation; -1 means not yet
     * placed.
     */
    @Transient
    var tempLineIndex = -1 //不存储

    override var lineIndex: Int
        get() {
            return tempLineIndex
        }
        set(lineIndex) {
            tempLineIndex = lineIndex
        }

    /**
     * Same as tempLineIndex but for the widget layout; -1 until assigned.
     */
    @Transient
    var tempLineIndexForWidget = -1 //不存储

    override var lineIndexForWidget: Int
        get() {
            return tempLineIndexForWidget
        }
        set(dayLineIndex) {
            tempLineIndexForWidget = dayLineIndex
        }

    @Expose
    var updateTime: Long = 0 //修改时间
    @Expose
    var title: String? = null
    @Expose
    var bodyList: List<DiaryBody>? = null
    @Expose
    var createTime: Long = 0 //创建时间
    @Expose
    var pinTime: Long = 0
    @Expose
    var groupSyncId: String? = null

    @Expose
    var systemUpdateTime: Long = 0 //系统修改时间
    @Expose
    var isDelete: Boolean = false // 假删除

    constructor() {

    }

    constructor(title: String? = null, bodyList: List<DiaryBody>? = null, createTime: Long = 0,
                updateTime: Long = 0,
                systemUpdateTime: Long = 0,
                pinTime: Long = 0,
                isDelete: Boolean = false,
                groupSyncId: String? = null
    ) {
        this.title = title
        this.bodyList = bodyList
        this.createTime = createTime // 创建时间
        this.updateTime = updateTime
        this.systemUpdateTime = systemUpdateTime
        this.pinTime = pinTime
        this.isDelete = isDelete
        this.groupSyncId = groupSyncId
    }

    /**
     * Stamps createTime with the current clock, which also fixes memoSyncId for this memo.
     */
    constructor(title: String?, bodyList: List<DiaryBody>?) {
        this.createTime = System.currentTimeMillis()
        this.title = title
        this.bodyList = bodyList
    }

    /**
     * createTime stays 0 here, so every memo built this way shares the syncId "memo_0" and
     * compares equal to the others.
     */
    constructor(updateTime: Long, title: String?, bodyList: List<DiaryBody>?) {
        this.updateTime = updateTime
        this.title = title
        this.bodyList = bodyList
    }

    // 复制MemoEntity
    constructor(memoEntity: MemoEntity){
        this.updateTime = memoEntity.updateTime
        this.title = memoEntity.title
        this.bodyList = memoEntity.bodyList
        this.id = memoEntity.id
        this.createTime = memoEntity.createTime
        this.pinTime = memoEntity.pinTime
        this.groupSyncId = memoEntity.groupSyncId
    }

    /**
     * Orders by pinTime, then updateTime, then createTime, all ascending; callers wanting newest
     * or pinned first must reverse.
     */
    override fun compareTo(other: MemoEntity): Int {
        return if (pinTime == other.pinTime) {
            if (updateTime == other.updateTime) {
                createTime.compareTo(other.createTime)
            } else {
                if (updateTime > other.updateTime) {
                    1
                } else {
                    -1
                }
            }
        } else {
            if (pinTime > other.pinTime) 1 else -1
        }
    }

    /**
     * Falls back to the concatenated text of all text bodies when the title is null or empty;
     * returns "" if there is neither.
     */
    override val eventTitle: String
        get() {
            if (!title.isNullOrEmpty()) {
                return title!!
            }
            val builder = StringBuilder()
            if (bodyList != null) {
                for (body in bodyList!!) {
                    if (body is DiaryBodyText) {
                        builder.append(body.content)
                    }
                }
            }

            if (builder.isNotEmpty()) {
                return builder.toString()
            }
            return ""
        }

    /**
     * Joins text bodies with no separator, ignoring title and media.
     */
    val contentTxt: String
        get() {
            val builder = StringBuilder()
            if (bodyList != null) {
                for (body in bodyList!!) {
                    if (body is DiaryBodyText) {
                        builder.append(body.content)
                    }
                }
            }
            return builder.toString()
        }

    // 第一个音频的时长和大小
    val firstAudioContent: String
        get() {
            if (bodyList != null) {
                for (body in bodyList!!) {
                    if (body is DiaryBodyAudio) {
                        return formatDuration(body.mediaBean.duration) + " | " + StringUtils.formatSize(body.mediaBean.size)
                    }
                }
            }
            return ""
        }

    // 第一个音频的总时长
    val firstAudioDuration: String
        get() {
            if (bodyList != null) {
                for (body in bodyList!!) {
                    if (body is DiaryBodyAudio) {
                        return formatDuration(body.mediaBean.duration)
                    }
                }
            }
            return ""
        }

    private fun formatDuration(duration: Number): String {
        val totalSeconds = duration.toLong() / 1000
        return String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
    }

    val firstAudioName: String
        get() {
            if (bodyList != null) {
                for (body in bodyList!!) {
                    if (body is DiaryBodyAudio) {
                        // A null custom name yields "" rather than null.
                        return body.mediaBean.customName ?: ""
                    }
                }
            }
            return ""
        }


    /**
     * Only image bodies are checked; the name covers video because such media is held in
     * DiaryBodyImage.
     */
    fun hasImgOrVideo(): Boolean {
        if (bodyList != null) {
            for (body in bodyList!!) {
                if (body is DiaryBodyImage) {
                    return true
                }
            }
        }
        return false
    }

    fun hasAudio(): Boolean {
        if (bodyList != null) {
            for (body in bodyList!!) {
                if (body is DiaryBodyAudio) {
                    return true
                }
            }
        }
        return false
    }

    override val eventInfoData: Any?
        get() = null

    override fun isEventDone(): Boolean = false

    override val initStartTimeCanNull: Long?
        get() = null

    override val formatTime: String
        get() = ""

    override fun useUpdateTime(): Long = updateTime

    override fun changeSelectState(selected: Boolean) {
    }

    override fun selectState(): Boolean {
        return false
    }

    override fun canEdit(): Boolean {
        return true
    }


    override fun getHasBigRes(): Boolean = false

    override val groupId: String
        get() {
            return ""
        }

    override val isBirthdayType: Boolean
        get() = false

    /**
     * Memos are always treated as all-day items with no color of their own.
     */
    override val isAllDayType: Boolean
        get() = true

    override val colorInt: Int?
        get() = null


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel exactly. id and the sync zip ids are not
     * written, so a parcelled copy comes back with id 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        // A leading 0 or 1 marks a null list apart from an empty one, so null survives the round
        // trip.
        if (bodyList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(bodyList!!.size)
            for (item in bodyList!!) {
                dest.writeValue(item)
            }
        }
        dest.writeLong(createTime)
        dest.writeLong(updateTime)
        dest.writeLong(systemUpdateTime)
        dest.writeLong(pinTime)
        dest.writeInt(if (isDelete) 1 else 0)
        dest.writeString(groupSyncId)
    }

    override fun isDeleted(): Boolean {
        return isDelete
    }

    class EntityCreator : Parcelable.Creator<MemoEntity> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): MemoEntity {
            val title = parcel.readString()
            var bodyList: ArrayList<Any?>? = null
            // Reads the null/non-null flag written before the size.
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                bodyList = ArrayList(size)
                for (i in 0..<size) {
                    // The class loader of MemoEntity is passed so body classes can be resolved
                    // when read back.
                    bodyList.add(parcel.readValue(MemoEntity::class.java.getClassLoader()))
                }
            }

            val memoEntity = MemoEntity()
            memoEntity.title = title
            // Unchecked cast; element types are not verified here, only on use.
            memoEntity.bodyList = bodyList as List<DiaryBody>?
            memoEntity.createTime = parcel.readLong()
            memoEntity.updateTime = parcel.readLong()
            memoEntity.systemUpdateTime = parcel.readLong()
            memoEntity.pinTime = parcel.readLong()
            memoEntity.isDelete = parcel.readInt() != 0
            memoEntity.groupSyncId = parcel.readString()

            return memoEntity
        }

        override fun newArray(size: Int): Array<MemoEntity?> {
            return arrayOfNulls<MemoEntity>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemoEntity> = EntityCreator()
    }

    // 同步相关
    private var resZipFileIdValue: String? = null
    private var newResZipFileIdValue: String? = null

    override fun getResZipFileId(): String? = resZipFileIdValue

    override fun setResZipFileId(resZipFileId: String?) {
        resZipFileIdValue = resZipFileId
    }

    override fun getNewResZipFileId(): String? = newResZipFileIdValue

    override fun setNewResZipFileId(newResZipFileId: String?) {
        newResZipFileIdValue = newResZipFileId
    }

    /**
     * The sync identity is derived only from createTime, so a memo created at 1700000000000 gets
     * "memo_1700000000000"; changing createTime changes its syncId, uniqueId and equality.
     */
    val memoSyncId: String
        get() = "memo_${createTime}"

    var size: String? = null
        private set

    /**
     * Rewrites each media contentUri to the local file path when that file exists; beans whose
     * file is missing keep their previous contentUri.
     */
    fun checkMediaBeans() {
        if (bodyList != null) {
            for (radioBean in bodyList!!) {
                if (radioBean is DiaryBodyImage) {
                    for (body in radioBean.imageList) {
                        val mediaBean = body.mediaBean
                        if (mediaBean != null) {
                            if (mediaBean.fileName != null) {
                                val file = MediaHelper.memoFile(this, mediaBean.fileName!!)
                                if (file.exists()) {
                                    mediaBean.contentUri = Uri.fromFile(file).toString()
                                }
                            }
                        }
                    }
                } else if (radioBean is DiaryBodyAudio) {
                    val audio = radioBean
                    val mediaBean = audio.mediaBean
                    if (mediaBean != null) {
                        if (mediaBean.fileName != null) {
                            val file = MediaHelper.memoFile(this, mediaBean.fileName!!)
                            if (file.exists()) {
                                mediaBean.contentUri = Uri.fromFile(file).toString()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Equality and hash use createTime only, matching memoSyncId, so two memos with the same
     * createTime are equal regardless of content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val memo = other as MemoEntity

        return createTime == memo.createTime
    }

    override fun hashCode(): Int {
        return createTime.hashCode()
    }
}
