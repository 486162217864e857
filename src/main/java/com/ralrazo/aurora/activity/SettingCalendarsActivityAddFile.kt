package com.ralrazo.aurora.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EventListAdapter
import app.dialog.DialogHelper
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import com.lorberio.resimpl.skin.view.SkinToolbar
import com.ralrazo.aurora.database.event.EventManagerApp
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.local.EventGroupLocal
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.database.event.sync.EventSyncConverter
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.helper.CalendarGroupDialogs
import com.ralrazo.aurora.utils.AppStateUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.IoUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ThreadPoolManager
import db.GroupPickListener
import intent.ViewUtils
import java.io.InputStream
import java.util.ArrayList
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ics.Iso2445Formatter
import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.component.CalendarComponent
import calendar.agenda.calendarplanner.agendaplanner.R
import reminder.ReminderTimeUtils

class SettingCalendarsActivityAddFile : BaseActivity() {

    val adapter: EventListAdapter by lazy {
        EventListAdapter()
    }

    private var selectedGroup: GroupInterface? = null


    /**
     * With nothing picked yet, the default group from EventManagerApp is used.
     */
    fun getSelectedGroup(): GroupInterface =
        selectedGroup ?: EventManagerApp.getDefaultGroup(null)

    fun hasToolbar(): Boolean = true

    override fun onToolbarBackClick(toolbar: SkinToolbar?) {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_calendars_addfile)

        viewHolder?.apply {
            (findView(R.id.import_rv_events) as RecyclerView?)?.apply {
                adapter = this@SettingCalendarsActivityAddFile.adapter
                ViewUtils.disableChangeAnimations(this)
            }

            // Calendar selection
            setClickListener(R.id.import_calendar) {
                openGroupPicker()
            }
            setClickListener(R.id.select_file_button) {
                openFilePicker()
                DataReportUtils.reportEvent("calendars_addfile_selectfile")
            }
            setTextAt(R.id.import_calendar, getSelectedGroup().groupName)
        }

        // Handle intent URI
        val uri = intent.takeIf { "calendar_uri".isNotBlank() }?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("calendar_uri", Uri::class.java)
            } else {
                intent.getParcelableExtra<Uri>("calendar_uri")
            }
        }
        // A URI passed in the launching intent starts the import at once.
        if (uri != null) {
            importIcsFile(uri)
        }
    }

    private var icsUri: Uri? = null

    fun importIcsFile(uri: Uri) {
        icsUri = uri

        // Start loading
        viewHolder?.setVisible(R.id.progress_layout, true)

        CoroutineScope(Dispatchers.Main).launch {
            val startTime = System.currentTimeMillis()

            val result = withContext(ThreadPoolManager.getCachePool().asCoroutineDispatcher()) {
                try {
                    var inputStream: InputStream? = null
                    val model = runCatching {
                        inputStream = contentResolver.openInputStream(uri)
                        CalendarBuilder().build(inputStream)
                    }
                    // Closed whether the build succeeded or threw; a build failure is held in the
                    // result and rethrown by getOrThrow only after the minimum wait.
                    IoUtils.closeQuietly(inputStream)
                    val endTime = System.currentTimeMillis()
                    val duration = endTime - startTime
                    // Keep the loading indicator visible for at least one second
                    if (duration < 1000) {
                        // Parsing that took 300 ms sleeps another 700 ms, so successes and
                        // failures both show the indicator for about one second.
                        runCatching { Thread.sleep(1000 - duration) }
                    }
                    val events = parseCalendarEvents(model.getOrThrow())
                    ParseResult(events, null)
                } catch (e: Exception) {
                    DataReportUtils.reportException(e)
                    ParseResult(null, e)
                }
            }

            // importIcsFile overwrites icsUri on every call, so only the most recently requested
            // file updates the screen; a slower parse of an earlier file finishes silently.
            if (icsUri == uri) {
                viewHolder?.setVisible(R.id.progress_layout, false)

                val events = result.getEvents()
                // A file with no usable VEVENT is treated like a parse error; errorMsg is then
                // empty because no exception was recorded.
                if (!events.isNullOrEmpty()) {
                    AppStateUtils.notifyDataChanged(this@SettingCalendarsActivityAddFile, true, false)

                    DataReportUtils.reportEvent("calendars_addfile_success")

                    viewHolder?.apply {
                        setVisible(R.id.select_file_layout, false)
                        setVisible(R.id.import_layout, true)

                        setClickListener(R.id.import_button) {
                            createEventsToDb(events)
                            DataReportUtils.reportEvent("calendars_addfile_import_click")
                        }
                        setText(R.id.import_calendar_count, getString(R.string.general_n_events, events.size))
                        setTextAt(R.id.import_calendar, getSelectedGroup().groupName)
                    }

                    // Update adapter
                    adapter.setItems(events)
                    adapter.notifyDataSetChanged()
                } else {
                    val error = result.getError()
                    val errorMsg = error?.let { DataReportUtils.formatException("parseIcsFile", it) } ?: ""
                    showImportFailure(uri, errorMsg)
                }
            }
        }
    }

    /**
     * Group picker
     */
    private fun openGroupPicker() {
        CalendarGroupDialogs.showGroupPicker(
            this,
            3,
            getSelectedGroup(),
            false,
            object : GroupPickListener {
                override fun onCancel() {
                }

                override fun onPicked(group: GroupInterface) {
                    selectedGroup = group

                    // Update text
                    viewHolder?.setTextAt(R.id.import_calendar, getSelectedGroup().groupName)
                }
            }
        )
    }

    /**
     * Get events from calendar instance
     */
    fun parseCalendarEvents(
        calendar: Calendar
    ): ArrayList<EventBean> {
        val events = ArrayList<EventBean>()

        // Seeded from the clock and bumped only when an event is accepted, so ids stay consecutive
        // with no gaps (seed 5000 gives 5000, 5001, 5002).
        var uniqueId = System.currentTimeMillis()

        val components = calendar.components.toList()

        for (index in components.indices) {
            val component = components[index]

            // Event
            val event = toEventBean(component, uniqueId)
            if (event != null) {
                // Add to list
                events.add(event)

                uniqueId += 1L
            }
        }
        return events
    }

    fun toEventBean(
        component: CalendarComponent, uniqueId: Long
    ): EventBean? {
        // Other components such as VTIMEZONE or VTODO give null and do not consume an id.
        if ("VEVENT" != component.name) {
            return null
        }

        try {
            // TZID is read once from the start property and used for parsing both the start and
            // the end.
            val dtStart = component.getProperty<Property>("DTSTART") ?: return null
            var rawTimezone = dtStart.getParameter<Parameter>("TZID")?.value
            val startTime = dtStart.value

            val dtEnd = component.getProperty<Property>("DTEND")
            var isAllDay = false

            // End time comes from DTEND, otherwise DTSTART plus DURATION; with neither, the event
            // is dropped.
            val endTime = if (dtEnd != null) {
                dtEnd.value
            } else {
                val duration = component.getProperty<Property>("DURATION")
                if (duration != null) {
                    isAllDay = !startTime.contains('T')

                    val (startMillis, tzId) = EventSyncConverter.parseIcsDateTime(startTime, rawTimezone)
                    val durationMillis = EventSyncConverter.parseDurationMillis(duration.value)

                    if (startMillis != null && durationMillis != null) {
                        // A one-hour duration adds 3,600,000 to the start millis.
                        val totalMillis = startMillis + durationMillis

                        val dateFormat = Iso2445Formatter().apply {
                            setTimeInMillis(totalMillis)
                            normalize()
                        }

                        // Without a parsed zone, the device default zone is used for formatting
                        // the end.
                        val timeZoneId = tzId ?: TimeZone.getDefault().id
                        EventSyncConverter.formatIcsDateTime(totalMillis, timeZoneId)
                    } else null
                } else null
            }

            if (endTime == null) return null

            val (startMillis, startZoneId) = EventSyncConverter.parseIcsDateTime(startTime, rawTimezone)
            val (endMillis, endZoneId) = EventSyncConverter.parseIcsDateTime(endTime, rawTimezone)

            // An unparseable start or end drops this event instead of failing the whole file.
            if (startMillis == null || endMillis == null) return null

            // The group id is taken from the group selected at parse time.
            val event = EventBean(
                getSelectedGroup().groupUniqueId,
                uniqueId,
                0,
                EventDateTime(startMillis, startZoneId ?: rawTimezone ?: "UTC"),
                EventDateTime(endMillis, endZoneId ?: rawTimezone ?: "UTC")
            ).apply {
                fromImportFile = true
            }

            for (property in component.properties.toList()) {
                // Unlisted properties are ignored; if a property repeats, the last one read wins.
                when (property?.name) {
                    Property.SUMMARY -> event.title = property.value
                    Property.LOCATION -> event.location = property.value
                    Property.DESCRIPTION -> event.description = property.value
                    Property.UID -> event.iCalUID = property.value
                    Property.STATUS -> {
                        // Case-insensitive; both CANCELED and CANCELLED map to 2, any other value
                        // to 0.
                        event.status = when {
                            "CONFIRMED".equals(property.value, true) -> 1
                            "CANCELED".equals(property.value, true)
                                    || "CANCELLED".equals(property.value, true) -> 2
                            else -> 0
                        }
                    }
                    Property.CLASS -> {
                        // Case-insensitive; unknown or custom classes map to 0.
                        event.accessLevel = when {
                            "CONFIDENTIAL".equals(property.value, true) -> 1
                            "PRIVATE".equals(property.value, true) -> 2
                            "PUBLIC".equals(property.value, true) -> 3
                            else -> 0
                        }
                    }
                    Property.LAST_MODIFIED -> {
                        // A bad LAST-MODIFIED is reported but the event is still kept.
                        try {
                            val lastModified = property.value
                            event.updateTime = EventManagerIcs.parseTime(lastModified)
                        } catch (e: Exception) {
                            DataReportUtils.reportException(e)
                        }
                    }
                }
            }

            // Events lasting whole days are treated as all-day
            if (!isAllDay) {
                // A span that is a whole multiple of 86,400,000 ms counts as all-day, e.g.
                // 172,800,000 ms (two days); a zero-length event also passes this test.
                if ((event.endTime.time - event.startTime.time) % DateUtils.DAY_IN_MILLIS == 0L) {
                    isAllDay = true
                }
            }
            if (isAllDay) {
                event.allDay = true
            }
            return event
        } catch (e: Exception) {
            DataReportUtils.reportException(e)
            return null
        }
    }

    class ParseResult(private val events: ArrayList<EventBean>?, private val error: Exception?) {
        fun getError(): Exception? {
            return error
        }

        fun getEvents(): ArrayList<EventBean>? {
            return events
        }
    }

    fun showImportFailure(uri: Uri?, errorMsg: String) {
        val type = uri?.let { IoUtils.getFileExtension(this, it) }.orEmpty()
        val title: String
        val message: String

        // A non-empty extension other than .ics gets the wrong-type message; an empty extension or
        // .ics gets the generic failure.
        if (type.isNotEmpty() && !".ics".equals(type, ignoreCase = true)) {
            DataReportUtils.reportEvent("calendars_addfile_fail_notics")
            title = getString(R.string.calendars_file_add_fail_title_noics)
            message = getString(R.string.calendars_file_add_title)
        } else {
            DataReportUtils.reportEvent("calendars_addfile_fail_blank")
            title = getString(R.string.event_open_fail)
            message = (getString(R.string.calendars_file_add_fail1)
                    + "\n" + getString(R.string.calendars_file_add_fail2))
        }

        DataReportUtils.logDotNew(
            "calendars_addfile_fail",
            "failreason",
            errorMsg
        )
        DialogUtils.builder(this@SettingCalendarsActivityAddFile)
            .setTitle(title)
            .setMessage(message)
            .setPositiveText(R.string.select_file)
            .setNegativeText(R.string.general_cancel)
            .setDialogListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AppCompatDialog,
                    baseViewHolder: ViewHelperHolder,
                    which: Int
                ) {
                    // Only button index 1 reopens the file picker.
                    if (1 == which) {
                        openFilePicker()
                    }
                }
            }).show()
    }

    fun openFilePicker() {
        requestStoragePermission(this) {
            launchFilePicker()
        }
    }

    private fun launchFilePicker() {
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        val mimeTypes = arrayOf("text/calendar")
        chooseFile.type = "*/*"
        chooseFile.type = mimeTypes[0]
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)

        val intent = Intent.createChooser(chooseFile, getString(R.string.open_with))
        launchForResult(intent).onResult { result ->
            onFilePickResult(result)
        }
    }

    private fun onFilePickResult(result: ActivityResult?) {
        // A cancelled pick or a result without a URI does nothing and leaves the current screen as
        // it is.
        result?.data?.let { data ->
            if (result.resultCode == RESULT_OK) {
                data.data?.let { uri ->
                    importIcsFile(uri)
                }
            }
        }
    }

    fun createEventsToDb(eventList: ArrayList<EventBean>) {
        // Apply alert
        val eventAlert = viewHolder?.isChecked(R.id.import_reminder_enable_switch) == true
        if (eventAlert) {
            // A negative stored type means no all-day reminder, and enhanceDaysOffset stays -1L.
            val enhanceDaysBefore = SharedPrefUtils.getDefaultAllDayEventReminder().takeIf { it >= 0 }
            var enhanceDaysOffset = -1L
            if (enhanceDaysBefore != null) {
                // Reminder type code to number of days before the event
                val daysBefore = when (enhanceDaysBefore) {
                    // Codes 101 to 104 mean 1, 2, 3 and 7 days before; any other code means the
                    // same day.
                    101 -> 1
                    102 -> 2
                    103 -> 3
                    104 -> 7
                    else -> 0
                }
                val remindTime = SharedPrefUtils.getDefaultAllDayEventTime()
                val enhanceTimeOfDayHour = remindTime[0]
                val enhanceTimeOfDayMinute = remindTime[1]

                val daysBeforeOffset =
                    ReminderTimeUtils.hoursToMillis(daysBefore * 24)
                val timeOffset =
                    ReminderTimeUtils.timeOfDayToMillis(enhanceTimeOfDayHour, enhanceTimeOfDayMinute)
                // One day before at 09:00 gives 86,400,000 - 32,400,000 = 54,000,000 ms.
                enhanceDaysOffset = daysBeforeOffset - timeOffset
            }

            // Events that are not all-day use the reminder minutes from preferences instead.
            val minutesBeforeOffset = ReminderTimeUtils.minutesToMillis(SharedPrefUtils.getDefaultEventReminder())

            for (eventBean in eventList) {
                eventBean.enhance.applyReminder(
                    if (eventBean.allDay) enhanceDaysOffset else minutesBeforeOffset,
                    false
                )
            }
        }

        val applicationContext = this.applicationContext
        val progressDialog = DialogUtils.newProgressBuilder(this).show()
        CoroutineScope(Dispatchers.IO).launch {
            val selectedGroup = getSelectedGroup()
            // Only these two group types are written.
            if (selectedGroup is EventGroup) {
                EventManagerApp.insertEvents(applicationContext, selectedGroup, eventList)
            } else if (selectedGroup is EventGroupLocal) {
                EventManagerLocal.insertEvents(applicationContext, eventList, selectedGroup)
            }

            // Returns to the lifecycle scope so the dialog, toast and finish run off the IO
            // thread.
            lifecycleScope.launch {
                DialogUtils.dismissSafely(this@SettingCalendarsActivityAddFile, progressDialog)

                ToastUtils.showTextToast(
                    this@SettingCalendarsActivityAddFile,
                    getString(
                        R.string.calendars_file_add_success,
                        getSelectedGroup().groupName
                    )
                )

                finish()
            }
        }
    }

    override fun handleBackPress() {
        // Back is ignored while a file is still being parsed.
        if (viewHolder?.isVisible(R.id.progress_layout) == true) {
            // Prevent close
            return
        }
        super.handleBackPress()
    }
}
