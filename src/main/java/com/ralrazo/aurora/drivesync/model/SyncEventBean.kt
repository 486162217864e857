package com.ralrazo.aurora.drivesync.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.ralrazo.aurora.database.RoomConverters
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.EventAttachments
import com.ralrazo.aurora.database.event.model.EventAttendees
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.drivesync.base.ResSyncItem
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.MediaHelper
import com.ralrazo.aurora.model.MediaBean
import com.google.gson.Gson
import java.io.File

class SyncEventBean(
    var groupSyncId: String,
    var createTime: Long,
    var randomInt: Int,
    var attachments: String
) : Parcelable, ResSyncItem {
    override fun describeContents(): Int {
        return 0
    }

    @Transient
    private var tempEventAttachment: EventAttachments? = null

    fun getEventAttachments(): EventAttachments {
        // Parsed once and cached; after the first call, later changes to attachments are not seen
        // here.
        if (tempEventAttachment == null) {
            val attachmentStr = attachments
            try {
                tempEventAttachment =
                    Gson().fromJson(attachmentStr, EventAttachments::class.java)
            } catch (e: Exception) {
            }
            // Blank, "null" or malformed JSON leaves the cache null, so an empty list is used and
            // hasBigRes reports false instead of throwing.
            if (tempEventAttachment == null) {
                tempEventAttachment = EventAttachments(ArrayList())
            }
        }
        return tempEventAttachment ?: EventAttachments(ArrayList())
    }


    /**
     * True when at least one media entry exists, which marks the item as carrying files beyond the
     * JSON record.
     */
    override fun getHasBigRes(): Boolean {
            return getEventAttachments().mediaBeans.size > 0
        }

    @Transient
    @JvmField var dbId = -1L

    override fun getDbId(): Long = dbId

    override fun setDbId(dbId: Long) {
        this.dbId = dbId
    }

    var updateTime = 0L
    var title = ""
    var description = ""
    var location = ""
    var start = ""
    var end = ""
    var repeat = ""
    var reminders = ""
    var doneInfo = ""

    var status = 0
    var availability = 0
    var allDay = false
    var accessLevel = 0

    var delete = false
    var fromImportFile = false

    var iCalUID = ""

    var ringtoneType = 0
    var screenLockStatus = 0
    var snoozeTime = -1L
    var countDown = false
    var countDownReminders: String? = ""

    var originalId: String? = ""
    var originalAllDay = false
    var originalInstanceTime: Long? = null



    @Transient
    var eventDbId = -1L

    @Transient
    @JvmField var resZipFileId: String? = null

    override fun getResZipFileId(): String? = resZipFileId

    override fun setResZipFileId(resZipFileId: String?) {
        this.resZipFileId = resZipFileId
    }
    @Transient
    @JvmField var newResZipFileId: String? = null

    override fun getNewResZipFileId(): String? = newResZipFileId

    override fun setNewResZipFileId(newResZipFileId: String?) {
        this.newResZipFileId = newResZipFileId
    }


    /**
     * Derived from createTime and randomInt, so two beans with the same pair share a syncId; it
     * also keys the local media folder in toEventBean.
     */
    override fun getSyncId(): String = EventBean.createSyncId(createTime, randomInt)


    override fun getSyncUpdateTime(): Long = updateTime

    override fun isDeleted(): Boolean = delete

    var eventColorHex: String? = ""
    var eventColorFromApp = true
    var attendees: java.util.ArrayList<String>? = null

    /**
     * Only the four constructor fields survive parceling; updateTime, title, dbId and every other
     * property come back at their defaults.
     */
    companion object CREATOR : Parcelable.Creator<SyncEventBean> {
        override fun createFromParcel(parcel: Parcel): SyncEventBean {
            return SyncEventBean(
                parcel.readString()!!, // groupSyncId
                parcel.readLong(), // createTime
                parcel.readInt(), // randomInt
                parcel.readString()!! // attachments
            )
        }

        override fun newArray(size: Int): Array<SyncEventBean?> {
            return arrayOfNulls(size)
        }
    }

    constructor(eventBean: EventBean) : this(
        eventBean.groupSyncId,
        eventBean.createTime,
        eventBean.randomInt,
        EventSyncConverter.instance.roomConverters.eventAttachmentsToString(
            eventBean.attachments
        ) ?: ""
    ) {
        val roomConverters: RoomConverters = EventSyncConverter.instance.roomConverters
        this.eventDbId = eventBean.id ?: -1L
        this.updateTime = eventBean.updateTime
        this.title = eventBean.title
        // The plain text of the styled description is stored; span styling is not carried through
        // sync.
        this.description = eventBean.descriptionSpan?.toString() ?: "" //不带样式
        this.location = eventBean.location
        this.start = eventBean.start.toJson()
        this.end = eventBean.end.toJson()
        this.repeat = roomConverters.repeatToString(
            eventBean.repeat
        ) ?: ""
        this.reminders = roomConverters.remindersToString(
            eventBean.reminders
        ) ?: ""
        this.doneInfo = roomConverters.doneInfoToString(
            eventBean.doneInfo
        )
        this.status = eventBean.status
        this.availability = eventBean.availability
        this.allDay = eventBean.allDay
        this.accessLevel = eventBean.accessLevel
        this.delete = eventBean.delete
        this.fromImportFile = eventBean.fromImportFile
        this.iCalUID = eventBean.iCalUID
        this.ringtoneType = eventBean.ringtoneType
        this.screenLockStatus = eventBean.screenLockStatus
        this.snoozeTime = eventBean.snoozeTime
        this.countDown = eventBean.countDown
        this.countDownReminders = roomConverters.countDownRemindersToString(
            eventBean.countDownReminders
        ) ?: ""
        this.originalId = eventBean.originalId
        this.originalAllDay = eventBean.originalAllDay
        this.originalInstanceTime = eventBean.originalInstanceTime
        eventColorHex = eventBean.eventColorHex
        eventColorFromApp = eventBean.eventColorFromApp
        // Copied into a new list so later edits to the event's attendees do not change this bean.
        attendees = ArrayList(eventBean.attendees.emails)
    }


    fun toEventBean(): EventBean {
        val roomConverters = EventSyncConverter.instance.roomConverters
        val gson = EventSyncConverter.instance.gson
        // Start and end must hold valid EventDateTime JSON; an empty or malformed value makes gson
        // fail or return null, and the property access below then throws.
        val startData = gson.fromJson(start, EventDateTime::class.java)
        val endData = gson.fromJson(end, EventDateTime::class.java)
        val eventBean = EventBean(
            groupSyncId,
            createTime,
            randomInt,
            EventDateTime(startData.time, startData.timeZoneStr),
            EventDateTime(endData.time, endData.timeZoneStr)
        )
        var attachmentsData: EventAttachments? =
        roomConverters.stringToEventAttachments(
            attachments
        )
        // A null result from stringToEventAttachments skips this block, and the event gets null
        // attachments.
        attachmentsData?.let { event ->
            event.mediaBeans = try {
                ArrayList(event.mediaBeans.map { mediaBean: MediaBean ->
                    try {
                        val fileName = mediaBean.fileName
                        if (fileName != null) {
                            // Point the media at its locally synced file when that file exists
                            val file: File = MediaHelper.eventFile(syncId, fileName)
                            // If the synced file is missing, the entry keeps the contentUri it
                            // arrived with.
                            if (file.exists()) {
                                mediaBean.contentUri = Uri.fromFile(file).toString()
                            }
                        }
                    } catch (e: Exception) {
                        DataReportUtils.triggerDebugException(e)
                    }
                    mediaBean
                })
            } catch (e: Exception) {
                DataReportUtils.triggerDebugException(e)
                ArrayList()
            }
        }
        eventBean.attachments = attachmentsData
        eventBean.updateTime = updateTime
        eventBean.title = title
        eventBean.description = description
        eventBean.location = location
        eventBean.repeat =
            roomConverters.stringToRepeat(repeat)
        eventBean.reminders =
            roomConverters.stringToReminders(reminders)
        eventBean.doneInfo =
            roomConverters.stringToDoneInfo(doneInfo)
        eventBean.status = status
        eventBean.availability = availability
        eventBean.allDay = allDay
        eventBean.accessLevel = accessLevel
        eventBean.delete = delete
        eventBean.fromImportFile = fromImportFile
        eventBean.iCalUID = iCalUID
        eventBean.ringtoneType = ringtoneType
        eventBean.screenLockStatus = screenLockStatus
        eventBean.snoozeTime = snoozeTime
        eventBean.countDown = countDown
        eventBean.countDownReminders =
            roomConverters.stringToCountDownReminders(countDownReminders)
        // Null optional fields fall back to empty strings because EventBean takes non-null values
        // here.
        eventBean.originalId = originalId ?: ""
        eventBean.originalAllDay = originalAllDay
        eventBean.originalInstanceTime = originalInstanceTime
        eventBean.eventColorHex = eventColorHex ?: ""
        eventBean.eventColorFromApp = eventColorFromApp
        // A null attendee list becomes an empty EventAttendees, and the copy keeps the event
        // separate from this bean.
        eventBean.attendees = EventAttendees(ArrayList(attendees ?: ArrayList()))
        return eventBean
    }

    /**
     * Write order must match the read order in createFromParcel: string, long, int, string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(groupSyncId)
        dest.writeLong(createTime)
        dest.writeInt(randomInt)
        dest.writeString(attachments)
    }
}
