package com.ralrazo.aurora.activity

import adapters.HolidayAdapter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog as AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.recycler.ViewHelperHolder as BaseViewHolder
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.dialog.DialogHelper
import caldav.DownloadListener
import caldav.SkinManager as FileDownloader
import com.ralrazo.aurora.database.event.EventManagerIcs as IcsEventManager
import numbers.NumberUtils
import intent.ViewUtils
import net.fortuna.ical4j.model.Calendar as IcsCalendar
import net.fortuna.ical4j.data.CalendarBuilder as IcsParser
import calendar.event.dao.IcsEventData as EventIcsItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.ralrazo.aurora.firebase.DataReportUtils as ErrorReporter
import android.text.format.Time as IcsTimeParser
import app.toast.ToastUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils as AppUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.IoUtils as FileUtils
import com.ralrazo.aurora.utils.NetworkMonitor as NetworkUtils
import java.io.FileInputStream
import java.util.Locale

class SettingHolidaysActivity : BaseActivity(), TextWatcher {

    private val adapter by lazy { HolidayAdapter() }

    private var pendingUrl: String? = null
    private val holidayItems = ArrayList<GoogleHolidayItem>()

    override fun onBackPressed() {
        // While a download is shown, back only hides the progress and clears pendingUrl. The
        // download itself is not stopped.
        if (viewHolder?.isVisible(R.id.holiday_progress_layout) == true) {
            pendingUrl = null
            viewHolder?.setVisible(R.id.holiday_progress_layout, false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_holidays)

        (viewHolder?.findView(R.id.holiday_list) as? RecyclerView)?.apply {
            adapter = this@SettingHolidaysActivity.adapter
            ViewUtils.setupList(this)
        }

        adapter.setOnItemClickListener { item, position ->
            val group = IcsEventManager.findIcsGroup(item)
            if (group == null) {
                downloadHoliday(item)
            } else {
                IcsEventManager.enableGroup(group)
                finish()
            }
        }

        (viewHolder?.findView(R.id.holiday_search) as? EditText)
            ?.addTextChangedListener(this)

        loadHolidayData()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Searching does nothing until the holiday list has loaded. An empty query restores a copy
        // of the full list.
        if (holidayItems.isNotEmpty()) {
            val keyWords = s.toString()
            if (keyWords.isEmpty()) {
                adapter.dataList = ArrayList(holidayItems)
            } else {
                adapter.dataList = holidayItems.filter { SettingTimezoneActivity.matchKeyword(it.title, keyWords) }
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun loadHolidayData() {
        CoroutineScope(Dispatchers.Main).launch {
            val holidays = withContext(Dispatchers.IO) {
                val fileData = FileUtils.readString(
                    "holidays.json",
                    false
                )
                val result = Gson().fromJson<ArrayList<GoogleHolidayItem>>(
                    fileData,
                    object :
                        TypeToken<ArrayList<GoogleHolidayItem>>() {}.type
                )
                result.sort()
                result
            }

            // Only groups not marked deleted count as downloaded. A deleted group lets its holiday
            // be offered again without a done mark.
            val downloadIds = HashSet<String>()
            IcsEventManager.getGroups(false).forEach {
                if (!it.delete) {
                    downloadIds.add(it.downloadId)
                }
            }
            holidays.forEach {
                it.showDone = downloadIds.contains(it.downloadId)

                // getIdentifier returns 0 when no string named holiday_<id> exists, so titleResId
                // is 0 for such items.
                val resId = resources.getIdentifier(
                    "holiday_${it.id}",
                    "string",
                    packageName
                )
                it.titleResId = resId
            }
            holidayItems.clear()
            holidayItems.addAll(holidays)
            // The adapter is given holidayItems itself, not a copy. Later changes to that list
            // show in the adapter until a search replaces it with a copy.
            adapter.dataList = holidayItems
            adapter.notifyDataSetChanged()
        }
    }

    private fun downloadHoliday(item: GoogleHolidayItem) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(this, R.string.network_error_and_check)
            return
        }

        // The language code picks both the download URL and the local file names. It falls back to
        // "en" when no code is available.
        val lang = AppUtils.getLocaleTag("-") ?: "en"
        val downloadUrl = item.generalUrl(lang)

        FileDownloader.getInstance().download(
            downloadUrl,
            item.getResourceFileTemp(lang),
            item.getResourceFile(lang),
            object : DownloadListener {

                override fun onComplete(url: String) {
                    // The listener may be called for other downloads, so every callback first
                    // checks that the URL matches the one this request built.
                    if (downloadUrl == url) {
                        pendingUrl = downloadUrl
                        viewHolder?.setVisible(R.id.holiday_progress_layout, true)
                    }
                }

                override fun onProgress(url: String, progress: Long, total: Long) {
                    // Progress is reported only when total is positive and not below progress,
                    // which also avoids dividing by zero. The value is capped at 95%, so 50 of 100
                    // bytes shows "47%". The bar never reaches 100% before parsing finishes.
                    if (downloadUrl == url && total >= progress && total > 0) {
                        // Download progress is scaled to at most 95%
                        viewHolder?.setText(
                            R.id.holiday_progress,
                            String.format(
                                Locale.getDefault(),
                                "%d%%",
                                (progress * 95.0F / total).toInt()
                            )
                        )
                    }
                }

                override fun onFinished(url: String, result: Boolean, message: String?) {
                    if (downloadUrl == url) {
                        if (result) {
                            parseDownloadedFile(url, item, lang)
                        } else {
                            viewHolder?.setVisible(R.id.holiday_progress_layout, false)
                            showImportErrorDialog(item, message)
                        }
                    }
                }

                override fun getUrl(): String = downloadUrl
            }
        )
    }

    private fun parseDownloadedFile(
        url: String,
        item: GoogleHolidayItem,
        lang: String
    ) {
        MainScope().launch(Dispatchers.IO) {
            val downloadIcsFile = FileInputStream(item.getResourceFile(lang))
            try {
                val ic = IcsParser()
                val calendar = ic.build(downloadIcsFile)
                // The parsed calendar is handed back to the main thread, because the item flag,
                // the group import and the view changes happen there. The group import runs even
                // if the user has cancelled.
                MainScope().launch {
                    item.showDone = true
                    importCalendarGroup(item, calendar)
                    // pendingUrl is cleared when back is pressed during a download. The import
                    // still runs, but the screen stays open. Only when the user is still waiting
                    // on this URL is the activity closed.
                    if (pendingUrl == url) {
                        viewHolder?.setVisible(R.id.holiday_progress_layout, false)
                        finish()
                    }
                }
            } catch (e: Exception) {
                ErrorReporter.reportException(e)
                MainScope().launch {
                    viewHolder?.setVisible(R.id.holiday_progress_layout, false)
                    showImportErrorDialog(item, e.message)
                }
            }
        }
    }

    private fun importCalendarGroup(item: GoogleHolidayItem, icsCalendar: IcsCalendar) {
        val eventIcsGroup = EventIcsGroup(item.downloadId, EventIcsGroup.TYPE_GOOGLE_HOLIDAY)
        for (c in icsCalendar.properties) {
            when (c.name) {
                "X-WR-CALNAME" -> {
                    eventIcsGroup.xWrCalName = c.value
                    // uniqueName combines the download id with the calendar name. Events are keyed
                    // by it below, so it must be set before the components loop. If X-WR-CALNAME
                    // is absent, events get whatever uniqueName EventIcsGroup starts with.
                    eventIcsGroup.uniqueName = "${item.downloadId}_${c.value}"
                }
                "X-WR-CALDESC" -> {
                    eventIcsGroup.xWrCalDesc = c.value
                }
                "X-WR-TIMEZONE" -> {
                    eventIcsGroup.xWrTimezone = c.value
                }
                "CALSCALE" -> {
                    eventIcsGroup.calScale = c.value
                }
                "VERSION" -> {
                    eventIcsGroup.version = c.value
                }
                "PRODID" -> {
                    eventIcsGroup.prodId = c.value
                }
                "METHOD" -> {
                    eventIcsGroup.method = c.value
                }
            }
        }

        val eventIcsItems = ArrayList<EventIcsItem>()
        // Only VEVENT components become items; every other component maps to null and is dropped.
        // Each event is flagged as a holiday.
        for (c in icsCalendar.components) {
            val parsedItem = when (c.name) {
                "VEVENT" -> {
                    val eventIcsItem = EventIcsItem(eventIcsGroup.uniqueName)
                    eventIcsItem.allDay = true
                    c.properties.forEach {
                        when (it.name) {
                            "SUMMARY" -> {
                                eventIcsItem.summary = it.value
                            }
                            "LOCATION" -> {
                                eventIcsItem.location = it.value
                            }
                            "DTSTART" -> {
                                eventIcsItem.setDtStart(parseIcsTime(it.value))
                            }
                            "DTEND" -> {
                                eventIcsItem.setDtEnd(parseIcsTime(it.value))
                            }
                            "DTSTAMP" -> {
                                eventIcsItem.dtStamp = it.value
                            }
                            "UID" -> {
                                eventIcsItem.uid = it.value
                            }
                            "CLASS" -> {
                                eventIcsItem.setClazz(it.value)
                            }
                            "CREATED" -> {
                                eventIcsItem.setCreated(parseIcsTime(it.value))
                            }
                            "DESCRIPTION" -> {
                                // Only the first line of the description is kept
                                var descText = it.value
                                // indexOf returns 0 when the text starts with a newline. The index
                                // > 0 check keeps the whole text in that case rather than an empty
                                // string.
                                val index = descText.indexOf("\n")
                                if (index != -1 && index > 0) {
                                    descText = descText.substring(0, index)
                                }
                                eventIcsItem.description = descText
                            }
                            "LAST-MODIFIED" -> {
                                eventIcsItem.lastModified = it.value
                            }
                            "STATUS" -> {
                                eventIcsItem.status = it.value
                            }
                            "SEQUENCE" -> {
                                // A SEQUENCE value that is not a number falls back to 0.
                                eventIcsItem.sequence = NumberUtils.toIntOrDefault(it.value, 0)
                            }
                            "TRANSP" -> {
                                eventIcsItem.transp = it.value
                            }
                        }
                    }
                    eventIcsItem
                }
                else -> null
            }
            if (parsedItem != null) {
                eventIcsItems.add(parsedItem)
            }
        }
        IcsEventManager.saveIcsGroup(eventIcsGroup, eventIcsItems)
    }

    fun parseIcsTime(timeStr: String): Long {
        return IcsTimeParser().run {
            parse(timeStr)
            toMillis(false)
        }
    }

    private fun showImportErrorDialog(
        item: GoogleHolidayItem,
        message: String?
    ) {
        // Only a failure message that mentions SocketTimeoutException, in any letter case, counts
        // as a timeout. Timeouts get a network title and a cancel button. Other failures offer to
        // send a report.
        val timeout = !message.isNullOrBlank() &&
            message.contains("SocketTimeoutException", true)
        DialogUtils.builder(this)
            .setTitle(
                if (timeout) {
                    R.string.network_error_and_check
                } else {
                    R.string.calendar_import_fail
                }
            )
            .setNegativeText(
                if (timeout) {
                    R.string.general_cancel
                } else {
                    R.string.general_report
                }
            )
            .setPositiveText(R.string.general_retry)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(
                    dialog: AlertDialog,
                    holder: BaseViewHolder,
                    viewId: Int
                ) {
                    // A viewId of 0 retries the download. The other button sends feedback only
                    // where it reads Report; the cancel button shown for timeouts just closes.
                    if (viewId == 0) {
                        downloadHoliday(item)
                    } else if (!timeout) {
                        AppUtils.sendFeedbackEmail(
                            this@SettingHolidaysActivity,
                            "addHoliday",
                            message
                        )
                    }
                }
            })
            .show()
    }
}
