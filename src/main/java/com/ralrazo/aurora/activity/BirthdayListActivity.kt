/*
 * Lists birthdays from two sources, grouped by the month of their next anniversary:
 * ContactManager's contacts and the app's birthday-type events. loadState builds every row, sorts
 * the rows by anniversary and stores one BirthdayListState that the Compose content reads; showAdd
 * and showMore only open the add and menu dialogs. Turning contact sync on or off goes through
 * setSyncEnabled, which reloads at once, and reloadCallback reloads again when the sync reports
 * back. onResume reloads each time the page returns.
 */
package com.ralrazo.aurora.activity

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.calendar.model.BaseResult
import app.theme.CalendarTheme
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.activity.ActivityNavigator.openEventDetail
import com.ralrazo.aurora.compose.BirthdayListContent
import com.ralrazo.aurora.compose.BirthdayListRow
import com.ralrazo.aurora.compose.BirthdayListState
import com.ralrazo.aurora.compose.CalendarPageConfig
import com.ralrazo.aurora.database.contact.ContactManager
import com.ralrazo.aurora.database.contact.data.ContactData.ContactDataUtils.getDateText
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.helper.CalendarGroupDialogs
import com.ralrazo.aurora.utils.SharedPrefUtils
import db.SyncCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The contacts' birthdays and the app's birthday events, grouped by the month of their next
 * anniversary. The menu turns contact sync on or off and sets the birthdays' colour; the add button
 * creates a contact or a birthday event.
 */
class BirthdayListActivity : BaseActivity() {

    private var state by mutableStateOf(BirthdayListState())
    private var showAdd by mutableStateOf(false)
    private var showMore by mutableStateOf(false)

    /** Set when the user was sent to the permission settings; the list is read again on return. */
    private var permissionSettingsOpened = false

    /**
     * Posts the reload to the main thread, because state is Compose state.
     */
    private val reloadCallback = object : SyncCallback {
        override fun onSyncResult(syncResult: BaseResult, name: String) {
            runOnUiThread { loadState() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CalendarTheme(getSkinEntry()) {
                BirthdayListContent(
                    state = state,
                    showAdd = showAdd,
                    showMore = showMore,
                    onBack = { finish() },
                    // The row opens on its coming anniversary, the day the row shows (a contact's age counts to it).
                    onEvent = { event ->
                        (event as? EventBean)?.let { openEventDetail(it, it.groupSyncId, nextAnniversary(it.startTime.time, today())) }
                    },
                    onAdd = { showAdd = true },
                    onDismissAdd = { showAdd = false },
                    onAddContact = {
                        showAdd = false
                        startActivity(Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI))
                    },
                    onAddEvent = {
                        showAdd = false
                        startActivity(Intent(this, EventEditActivity::class.java))
                    },
                    onImport = { setSyncEnabled(true) },
                    onPermission = { setSyncEnabled(true) },
                    onMore = { showMore = true },
                    onDismissMore = { showMore = false },
                    onSync = { enabled ->
                        showMore = false
                        setSyncEnabled(enabled)
                    },
                    onColor = {
                        showMore = false
                        CalendarGroupDialogs.showContactColorDialog(this) { loadState() }
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared first so the check runs once per settings trip. If the permission is now granted
        // and sync is on, setSyncEnabled starts the sync and reloads the list itself, so the
        // return skips a second loadState.
        if (permissionSettingsOpened) {
            permissionSettingsOpened = false
            // Granted in the settings: contact sync starts now.
            if (ContactManager.hasContactPermission(this) && SharedPrefUtils.isContactSyncEnabled()) {
                setSyncEnabled(true)
                return
            }
        }
        loadState()
    }

    override fun onPermissionSettingOpened() {
        permissionSettingsOpened = true
    }

    private fun setSyncEnabled(enabled: Boolean) {
        // Without the application instance or its sync manager, nothing happens, not even a
        // reload.
        val syncManager = MainApplication.getInstance()?.getSyncManager() ?: return
        syncManager.enableSync(this, enabled, reloadCallback)
        loadState()
    }

    /**
     * Midnight today, so a birthday falling on today is not before today and stays in this year.
     */
    private fun today(): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun loadState() {
        val today = today()
        val entries = ArrayList<Pair<Long, BirthdayListRow>>()
        for (contact in ContactManager.getContactList()) {
            val event = contact.convertEventBean()
            val next = nextAnniversary(contact.getStartTime(), today)
            entries.add(next to createRow(event, next, contact.getNameFormat(this).toString(),
                contact.getTypeLabel(this).toString(), contact.getDateText(this)))
        }
        for (event in EventManagerApp.getAllEvents(false)) {
            // Events flagged isContact are skipped; contacts are already listed from
            // ContactManager in the loop above.
            if (!event.isBirthdayType || event.isContact) continue
            val next = nextAnniversary(event.startTime.time, today)
            entries.add(next to createRow(event, next, event.title, "", monthDayFormat().format(event.startTime.time)))
        }
        // Sorting before grouping puts the month groups in date order, because groupBy keeps the
        // first-seen order of keys. Example: on 10 March 2024, birthdays on 5 March and 20 March
        // fall on 5 March 2025 and 20 March 2024, giving the groups "2024-2" (March 2024) and then
        // "2025-2" (March 2025).
        entries.sortBy { it.first }
        val monthFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        val months = entries.groupBy { monthKey(it.first) }.map { (key, monthEntries) ->
            CalendarPageConfig(key, monthFormat.format(monthEntries.first().first), monthEntries.map { it.second })
        }
        state = BirthdayListState(
            months = months,
            syncEnabled = SharedPrefUtils.isContactSyncEnabled(),
            permissionMissing = SharedPrefUtils.isContactSyncEnabled() && !ContactManager.hasContactPermission(this)
        )
    }

    /**
     * Weekday and day number come from the coming anniversary; the date column keeps the text of
     * the original date.
     */
    private fun createRow(event: EventBean, next: Long, title: String, type: String, date: String): BirthdayListRow {
        return BirthdayListRow(
            event = event,
            key = event.syncId,
            title = title,
            week = SimpleDateFormat("EEE", Locale.getDefault()).format(next),
            day = SimpleDateFormat("d", Locale.getDefault()).format(next),
            lunar = "",
            type = type,
            date = date,
            color = EventRepository.getEventColor(event),
            icons = emptyList()
        )
    }

    private fun monthDayFormat() = SimpleDateFormat("MMM d", Locale.getDefault())

    private fun monthKey(millis: Long): String {
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        // Calendar.MONTH counts from 0, so March gives "2024-2"; the key only separates the groups
        // and is never shown.
        return "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)}"
    }

    /**
     * The first day from today on with the month and day of the given date; 29 February falls on
     * 1 March in other years.
     */
    private fun nextAnniversary(dateMillis: Long, today: Calendar): Long {
        // Only the month and day of the date are used; its year is dropped.
        val date = Calendar.getInstance().apply { timeInMillis = dateMillis }
        val next = today.clone() as Calendar
        next.set(Calendar.MONTH, date.get(Calendar.MONTH))
        next.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH))
        if (next.before(today)) {
            next.add(Calendar.YEAR, 1)
            // Month and day are set again after the year is added, so a 29 February birthday comes
            // back in a leap year. Example: on 2 March 2023 it first falls on 1 March 2023, which
            // is before today; one year on gives 1 March 2024, and setting the fields again gives
            // 29 February 2024.
            next.set(Calendar.MONTH, date.get(Calendar.MONTH))
            next.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH))
        }
        return next.timeInMillis
    }
}
