package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CalendarsSettingAdapter
import app.eventedit.ItemSpec
import app.recycler.ViewHelperHolder
import app.toast.ToastUtils
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.helper.CalendarGroupDialogs

/**
 * The calendars page: each account with its calendars, then the task lists, each part closed by
 * its create entry, and the feedback line. Tapping a calendar opens its colour dialog and a
 * create entry the new-calendar dialog.
 */
class SettingCalendarsActivity : BaseActivity() {

    /** The entries of a holiday calendar's more menu, in menu order. */
    enum class MorePopupItem { POPUP_REMINDER, POPUP_COLOR_OTHER, POPUP_DELETE }

    private val adapter = CalendarsSettingAdapter()

    /** The page's views; the Google sign-in shows its progress in them. */
    val viewHelper: ViewHelperHolder?
        get() = viewHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_calendars)
        (viewHolder?.findView(R.id.calendars_rv) as RecyclerView?)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        adapter.setItemClickListener { item, _ -> onItemClick(item) }
    }

    override fun onResume() {
        super.onResume()
        refreshCalendarList()
    }

    fun refreshCalendarList() {
        val items = ArrayList<Any>()
        addGroups(items, EventRepository.getEventGroups())
        items.add(CalendarsSettingAdapter.CREATE_EVENT_KEY)
        addGroups(items, EventRepository.getTaskGroups())
        items.add(CalendarsSettingAdapter.CREATE_TASK_KEY)
        items.add(CalendarsSettingAdapter.FEEDBACK_KEY)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    private fun addGroups(items: ArrayList<Any>, specs: List<ItemSpec>) {
        for (spec in specs) {
            items.add(spec)
            items.addAll(spec.items)
        }
    }

    private fun onItemClick(item: Any?) {
        when (item) {
            is GroupInterface -> CalendarGroupDialogs.showCalendarColorDialog(this, item)
            CalendarsSettingAdapter.CREATE_EVENT_KEY ->
                CalendarGroupDialogs.showGroupEditDialog(0, this, null, { refreshCalendarList() })
        }
    }

    /** A Google calendar account finished signing in; its calendars are listed now. */
    fun onGoogleCalendarAccountAdded(accountId: String, added: Boolean) {
        refreshCalendarList()
    }

    /** A Google task account finished signing in; its task lists are listed now. */
    fun onGoogleTaskAccountAdded(accountId: String, added: Boolean) {
        refreshCalendarList()
    }

    /** The sign-in was refused before it started. */
    fun onLoginBlocked(blocked: Boolean, code: Int) {
        ToastUtils.showResourceToast(this, R.string.calendars_sync_fail)
    }
}
