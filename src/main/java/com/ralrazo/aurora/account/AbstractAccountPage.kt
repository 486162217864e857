package com.ralrazo.aurora.account

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.outlook.OutlookManager
import com.ralrazo.aurora.database.outlook.model.OutlookDateTime
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.google.gson.Gson
import app.calendar.date.CalendarDates
import app.calendar.date.CalendarDates.formatDateWithPattern
import app.dialog.DialogHelper
import app.icloud.ical.VEventData as EventBlock
import intent.ActivityIntents.isActivityAlive
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder

/**
 * Base for one account's settings page. Subclasses supply the list items, back handling and show
 * behaviour.
 */
abstract class AbstractAccountPage(
    val activity: BaseActivity
) {
    abstract fun getItems(): List<Any>

    abstract fun onBackPressed(): Boolean

    abstract fun onShow()

    fun showSignOutDialog(listener: DialogHelper.DialogListener) {
        DialogUtils.builder(activity)
            .setTitle(R.string.general_sign_out)
            .setDescription(R.string.accounts_sign_out_desc)
            .setConfirm(R.string.general_sign_out)
            .setCancel(R.string.general_cancel)
            .setConfirmHighlight(true)
            .setDialogListener(listener).show()
    }

    /**
     * Lazy, so the intent is read on first use. It defaults to false when "account_create" is
     * absent.
     */
    val createMode: Boolean by lazy {
        readCreateFlag(this)
    }

    /**
     * Type 4 lists iCloud events, one row per EventBlock. Every other type lists Outlook events,
     * one row per event.
     */
    fun buildLogItems(activity: BaseActivity, type: Int): ArrayList<LogItem> {
        val items = ArrayList<LogItem>()
        if (type == 4) {
            for (event: ICloudEvent in ICloudManager.getEvents(true)) {
                val header = event.getParseInfo()
                if (header != null) {
                    header.eventBlocks.forEach { block: EventBlock ->
                        items.add(
                            LogItem(
                                block.summary,
                                formatTimeRange(
                                    block.startTime,
                                    block.endTime
                                ),
                                event.toIcsFileContent()
                            )
                        )
                    }
                }
            }
        } else {
            val gson = Gson()
            OutlookManager.getEvents(false).forEach {
                items.add(
                    LogItem(
                        it.subject ?: "no title",
                        try {
                            val startTime = gson.fromJson(it.start, OutlookDateTime::class.java)
                            val endTime = gson.fromJson(it.end, OutlookDateTime::class.java)
                            "${startTime.timeStr} ${startTime.timeZoneStr} - ${endTime.timeStr} ${endTime.timeZoneStr}"
                        } catch (e: Exception) {
                            e.message
                        },
                        try {
                            gson.toJson(it)
                        } catch (e: Exception) {
                            e.message
                        }
                    )
                )
            }
        }
        // When nothing was found, a single placeholder row is shown. Its null copyText hides the
        // copy button.
        if (items.isEmpty()) {
            items.add(
                LogItem(
                    activity.getString(R.string.event_open_fail),
                    "",
                    null
                )
            )
        }
        return items
    }

    /**
     * Returns null when either time is null (`!!` throws inside the try) or formatting fails. For
     * a range within one day, the end uses the default format instead of the full date pattern.
     */
    fun formatTimeRange(startTime: Long?, endTime: Long?): String? {
        try {
            if (CalendarDates.getDateCode(startTime!!) == CalendarDates.getDateCode(endTime!!)) {
                val startText = formatDateWithPattern(
                    startTime,
                    DateFormatUtils.buildDatePattern(showYear = true, showMonth = true, showDay = true, separator = "/")
                )
                val endText = DateFormatUtils.formatDateDefault(endTime)
                return "$startText - $endText"
            } else {
                val startText = formatDateWithPattern(
                    startTime,
                    DateFormatUtils.buildDatePattern(showYear = true, showMonth = true, showDay = true, separator = "/")
                )
                val endText = formatDateWithPattern(
                    endTime,
                    DateFormatUtils.buildDatePattern(showYear = true, showMonth = true, showDay = true, separator = "/")
                )
                return "$startText - $endText"
            }
        } catch (e: Exception) {
            return null
        }
    }

    companion object {
        fun readCreateFlag(page: AbstractAccountPage): Boolean {
            return page.activity.intent.getBooleanExtra("account_create", false)
        }
    }

    fun showGiveUpDialog(listener: DialogHelper.DialogListener) {
        // Skipped if the activity is no longer alive, so no dialog is shown on a finishing
        // activity.
        if (isActivityAlive(activity)) {
            DialogUtils.builder(activity)
                .setTitle(R.string.calendars_back_title)
                .setDescription(R.string.calendars_back_desc)
                .setConfirm(R.string.general_give_up)
                .setCancel(R.string.general_cancel)
                .setDialogListener(listener).show()
        }
    }

    fun showLog(type: Int) {
        // Only types 3 and 4 show a log. buildLogItems treats 3 as Outlook, since anything but 4
        // goes there.
        if (type == 3 || type == 4) {
            activity.skinViewHolder?.let {
                it.setVisibleAt(R.id.calendar_account_container, true)
                val container = it.findView(R.id.calendar_account_container) as FrameLayout?
                if (container != null) {
                    // Cleared first so repeated calls replace the log instead of stacking layouts.
                    container.removeAllViews()
                    val layout = LayoutInflater.from(activity).inflate(R.layout.layout_log, container, false)
                    container.addView(layout)
                    val recyclerView: RecyclerView = layout.findViewById(R.id.log_rv)

                    recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

                    recyclerView.adapter = LogAdapter(activity).apply {
                        setItems(buildLogItems(activity, type))
                    }
                }
            }
        }
    }

    class LogItem(
        var title: String,
        var description: String?,
        var copyText: String?
    )

    class LogAdapter(val activity: BaseActivity) : BaseListAdapter() {
        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.layout_log_rv_item
        }

        override fun bindItem(holder: ViewHelperHolder, position: Int) {
            val item = getItem(position) as LogItem
            holder.setTextLeaveVisibilityAt(R.id.log_item_title, item.title)
            holder.setTextOrGoneAt(R.id.log_item_desc, item.description)
            // The copy button is shown only when there is text. Its tap sends that text by
            // feedback email.
            holder.setVisibleAt(R.id.log_item_copy, !item.copyText.isNullOrBlank())
            holder.setClickListenerAt(R.id.log_item_copy) {
                ShareFeedbackUtils.sendFeedbackEmail(activity, "addUrl", item.copyText)
            }
        }
    }
}
