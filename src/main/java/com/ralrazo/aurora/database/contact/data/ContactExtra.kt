package com.ralrazo.aurora.database.contact.data

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.view.Gravity
import com.ralrazo.aurora.database.DbEntity
import com.ralrazo.aurora.database.event.model.AppSpecialInfo
import com.ralrazo.aurora.database.event.model.EventReminders
import html.HtmlSpanFormatter

/**
 * Only contactDateDbId survives parceling. The other fields are not written and come back as their
 * defaults.
 */
class ContactExtra(
    /**联系人的dateDbId*/
    var contactDateDbId: String,
) : Parcelable, DbEntity {
    var id: Long? = null
    var description: String = ""
    var appSpecialInfo: AppSpecialInfo? = null
    var eventReminders: EventReminders = EventReminders(ArrayList())

    @Transient
    private var lastDescription: String? = null

    @Transient
    private var spannableStringBuilderCache: SpannableStringBuilder? = null
    /**
     * The span is rebuilt only when description differs from lastDescription. It returns whatever
     * is in spannableStringBuilderCache, which is null until the first build.
     */
    fun getDescriptionSpan(): SpannableStringBuilder? {
        if (lastDescription != description) {
            val spanned = HtmlSpanFormatter.formatHtml(Gravity.START, description)
            spannableStringBuilderCache = SpannableStringBuilder(spanned)
        }
        return spannableStringBuilderCache
    }

    fun updateDescription(desc: String) {
        description = desc
    }

    fun updateReminders(reminders: EventReminders) {
        eventReminders.updateData(reminders)
    }

    /**
     * Reminder times are kept unique, so adding an existing value does nothing.
     */
    fun addReminders(newMinute: Long) {
        if (!eventReminders.reminderTimes.contains(newMinute)) {
            eventReminders.reminderTimes.add(newMinute)
        }
    }

    fun deleteReminders(timeInMillis: Long) {
        eventReminders.reminderTimes.remove(timeInMillis)
    }

    fun updateScreenLockStatus(type: Int) {
        if (appSpecialInfo == null) {
            appSpecialInfo = AppSpecialInfo()
        }
        appSpecialInfo?.screenLockStatus = type
    }

    /**
     * Must stay in step with createFromParcel, which reads exactly one non-null string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contactDateDbId)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun copyData(contactExtra: ContactExtra) {
        id = contactExtra.id
        description = contactExtra.description
        // The new holders are built from the source's values, so later edits to the source's
        // appSpecialInfo or reminder list do not change this instance.
        appSpecialInfo = contactExtra.appSpecialInfo?.let {
            AppSpecialInfo().update(it)
        }
        eventReminders = EventReminders(ArrayList(contactExtra.eventReminders.reminderTimes))
    }

    override fun getDbId(): Long {
        // 0 stands for "not yet stored" while id is null.
        return id ?: 0L
    }

    override fun setDbId(value: Long) {
        id = value
    }

    companion object CREATOR : Parcelable.Creator<ContactExtra> {
        override fun createFromParcel(parcel: Parcel): ContactExtra {
            return ContactExtra(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ContactExtra?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "ContactExtra(contactDbId=$contactDateDbId, id=$id, appSpecialInfo='$appSpecialInfo')"
    }
}
