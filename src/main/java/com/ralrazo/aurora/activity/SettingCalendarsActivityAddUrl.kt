package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.fragment.AddUrlImportFragment
import com.ralrazo.aurora.fragment.ReminderAddUrlFragment
import calendar.event.dao.IcsEventData as IcsEvent

/**
 * Subscribes to a calendar by its URL. The import page takes the URL and loads the ICS file, then
 * the edit page names, colours and sets the reminders of the new calendar. Started with the
 * download id of a subscription in EXTRA_GROUP_ID, it opens the edit page of that calendar.
 */
class SettingCalendarsActivityAddUrl : BaseActivity() {

    private var editGroup: EventIcsGroup? = null
    private var downloadUrl: String? = null

    fun getEditGroup(): EventIcsGroup? = editGroup

    fun getEditIcsGroup(): EventIcsGroup? = editGroup

    /** The URL being loaded, once the import page has started the download. */
    fun getDownloadUrl(): String? = downloadUrl

    /** Reminders of the calendar cannot ring while the app's notifications are turned off. */
    fun isReminderDisabled(): Boolean = !NotificationManagerCompat.from(this).areNotificationsEnabled()

    fun isSubscribe(): Boolean = isReminderDisabled()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_calendars_addurl)
        editGroup = EventManagerIcs.findGroup(intent.getStringExtra(EXTRA_GROUP_ID))
        if (savedInstanceState == null) {
            showPage(if (editGroup != null) ReminderAddUrlFragment(this) else AddUrlImportFragment(this))
        }
    }

    fun onStartDownload(url: String) {
        downloadUrl = url
    }

    /** The ICS file of the URL is loaded: the edit page opens on the new calendar and its events. */
    @Suppress("UNCHECKED_CAST")
    fun onIcsLoaded(group: EventIcsGroup, events: ArrayList<*>) {
        val editPage = ReminderAddUrlFragment(this)
        showPage(editPage)
        supportFragmentManager.executePendingTransactions()
        editPage.bindGroupAndSave(group, events as ArrayList<IcsEvent>)
    }

    private fun showPage(page: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.addurl_container, page)
            .commit()
    }

    companion object {
        const val EXTRA_GROUP_ID = "group_id"
    }
}
