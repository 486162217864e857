package com.ralrazo.aurora.helper.eventedit

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.compose.EventEditContent
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.utils.ConfigUtils
import skin.SkinViewHolder
import app.theme.CalendarTheme as SkinTheme

/**
 * Shows the event editor page as Compose content. The editor's holders keep working on the legacy
 * views of the page: the inputs and lists are moved into the composition, the rest of the old
 * layout stays hidden, and every click on a composed row is passed on as a click on the legacy view
 * with the same id.
 */
class EventEditComposeHost(private val activity: EventEditActivity) {

    /**
     * What EventEditContent draws; rebuilt from the edited event and the legacy views on every
     * refresh.
     */
    data class UiState(
        val isQuickMode: Boolean = false,
        val isFloating: Boolean = false,
        val headerHeight: Int = 0,
        val showTitleAccessory: Boolean = false,
        val eventColor: Int = 0,
        val isAllDay: Boolean = false,
        val startDateText: String = "",
        val startTimeText: String = "",
        val endDateText: String = "",
        val endTimeText: String = "",
        val startDateColor: Int = 0,
        val startTimeColor: Int = 0,
        val endDateColor: Int = 0,
        val endTimeColor: Int = 0,
        val hasReminder: Boolean = false,
        val showReminderExtra: Boolean = false,
        val isFullScreenAlarm: Boolean = false,
        val showProBadge: Boolean = false,
        val showRepeat: Boolean = true,
        val repeatText: String = "",
        val calendarName: String = "",
        val canChangeCalendar: Boolean = true,
        val calendarColor: Int = 0,
        val showAttendees: Boolean = false,
        val attendees: List<String> = emptyList(),
        val locationText: String = "",
        val descriptionText: String = "",
        val canAddAttachment: Boolean = true,
        val hasAttachments: Boolean = false,
        val isCountdown: Boolean = false,
        val showCountdownReminder: Boolean = false,
        val showCountdownExtra: Boolean = false,
    )

    private val uiStateHolder: MutableState<UiState> = mutableStateOf(UiState())
    private val hiddenViews = mutableListOf<View>()
    private var attached = false
    private var pendingUpdate = false
    private var pickerAnchor: Rect? = null
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { scheduleUpdate() }
    private val updateRunnable = Runnable {
        pendingUpdate = false
        if (attached && !activity.isDestroyed) {
            refresh()
        }
    }

    val uiState: UiState
        get() = uiStateHolder.value

    /** Opens the editor's popups at the tapped row on a floating editor. */
    val dialogHelper = EventEditDialogHelper(activity, ::getEventBlockRect)

    /**
     * Window bounds of the composed rows by view id, kept current by trackViewBounds; a picker
     * opened from a row is anchored to them.
     */
    val viewBounds: MutableMap<Int, Rect> = mutableMapOf()

    val binding: SkinViewHolder
        get() = activity.viewHolder!!

    private val rootView: ViewGroup
        get() = binding.itemView as ViewGroup

    val titleView: View
        get() = binding.findView(R.id.event_edit_input)

    val titleAccessoryView: View
        get() = binding.findView(R.id.voice_smart_input_title)

    val headerView: View
        get() = binding.findView(R.id.event_history_template_list)

    val reminderView: View
        get() = binding.findView(R.id.event_edit_reminder_rv)

    val reminderExtraView: View
        get() = binding.findView(R.id.event_edit_cl_alarm)

    val attachmentView: View
        get() = binding.findView(R.id.event_edit_attachment_rv)

    val countdownReminderView: View
        get() = binding.findView(R.id.rv_cd_reminder_rv)

    val countdownExtraView: View
        get() = binding.findView(R.id.event_edit_count_down_reminder)

    fun install() {
        val legacyViews = listOf(titleView, titleAccessoryView, headerView, reminderView, reminderExtraView,
            attachmentView, countdownReminderView, countdownExtraView)
        legacyViews.forEach { view ->
            // The holders keep finding these views and their rows by id while the composition
            // has them out of the tree.
            cacheViews(view)
            (view.parent as? ViewGroup)?.removeView(view)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (view is RecyclerView) {
                view.isNestedScrollingEnabled = false
            }
        }
        // The page root and the loading view stay visible above the composition; the rest of the
        // legacy layout is kept for the holders but hidden.
        hiddenViews.addAll(rootView.children.filter { it.id != R.id.record_page_root && it.id != R.id.loading_view })
        hiddenViews.forEach { it.visibility = View.GONE }
        val composeView = ComposeView(activity).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                SkinTheme(SkinHelper.getSkinEntryNotNull(context)) {
                    EventEditContent(host = this@EventEditComposeHost)
                }
            }
        }
        rootView.addView(
            composeView,
            0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        rootView.setBackgroundColor(Color.TRANSPARENT)
        attached = true
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        refresh()
    }

    private fun cacheViews(view: View) {
        if (view.id != View.NO_ID) binding.viewCache[view.id] = view
        if (view is ViewGroup && view !is RecyclerView) view.children.forEach(::cacheViews)
    }

    fun uninstall() {
        attached = false
        rootView.removeCallbacks(updateRunnable)
        if (rootView.viewTreeObserver.isAlive) {
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    private fun scheduleUpdate() {
        if (!attached || pendingUpdate || activity.isDestroyed) return
        pendingUpdate = true
        rootView.post(updateRunnable)
    }

    private fun textOf(id: Int): String = (binding.findView(id) as? TextView)?.text?.toString().orEmpty()

    private fun colorOf(id: Int): Int = (binding.findView(id) as? TextView)?.currentTextColor ?: 0

    private fun visible(id: Int): Boolean = binding.findViewById<View>(id)?.visibility == View.VISIBLE

    /**
     * Rebuilds the state from the edited event; the texts and colours are the ones the holders have
     * written into the legacy views.
     */
    fun refresh() {
        hiddenViews.forEach { if (it.visibility != View.GONE) it.visibility = View.GONE }
        val event = activity.editHelper().editEvent
        val group = activity.editHelper().currentGroup()
        val quick = activity.isQuickMode()
        uiStateHolder.value = UiState(
            isQuickMode = quick,
            isFloating = quick && isWideLayout(activity.resources.configuration),
            headerHeight = if (headerView.visibility == View.VISIBLE) headerView.height else 0,
            showTitleAccessory = titleAccessoryView.visibility == View.VISIBLE,
            eventColor = EventRepository.getEventColorInt(event),
            isAllDay = event.allDay,
            startDateText = textOf(R.id.event_edit_date_start),
            startTimeText = textOf(R.id.event_edit_time_start),
            endDateText = textOf(R.id.event_edit_date_end),
            endTimeText = textOf(R.id.event_edit_time_end),
            startDateColor = colorOf(R.id.event_edit_date_start),
            startTimeColor = colorOf(R.id.event_edit_time_start),
            endDateColor = colorOf(R.id.event_edit_date_end),
            endTimeColor = colorOf(R.id.event_edit_time_end),
            hasReminder = event.hasReminder,
            showReminderExtra = reminderExtraView.visibility == View.VISIBLE,
            isFullScreenAlarm = event.screenLockStatus == 1,
            showProBadge = !activity.isPaid,
            showRepeat = visible(R.id.event_edit_repeat_area),
            repeatText = listOf(textOf(R.id.event_edit_repeat_value), textOf(R.id.event_edit_repeat_value_end))
                .filter { it.isNotBlank() }.joinToString("\n"),
            calendarName = textOf(R.id.event_edit_group_value),
            canChangeCalendar = binding.findViewById<View>(R.id.event_edit_group_area)?.isEnabled ?: true,
            calendarColor = EventRepository.getGroupColorInt(group),
            showAttendees = group is EventGroup,
            attendees = event.attendees.emails.toList(),
            locationText = event.location,
            descriptionText = event.description,
            canAddAttachment = visible(R.id.event_edit_attachment_area),
            hasAttachments = event.attachmentsNotEmpty,
            isCountdown = event.countDown,
            showCountdownReminder = event.countDown,
            showCountdownExtra = countdownExtraView.visibility == View.VISIBLE,
        )
    }

    fun onItemClick(id: Int) {
        // The row's bounds become the anchor of the picker the click opens.
        pickerAnchor = viewBounds[id]?.let { Rect(it) }
        try {
            binding.findViewById<View>(id)?.performClick()
        } finally {
            scheduleUpdate()
        }
    }

    fun onSwitchClick(id: Int) {
        binding.findViewById<View>(id)?.performClick()
        scheduleUpdate()
    }

    fun getEventBlockRect(): Rect? = pickerAnchor

    fun clearPickerAnchor() {
        pickerAnchor = null
    }

    fun removeAttendee(index: Int) {
        val attendees = activity.editHelper().editEvent.attendees.emails
        if (index in attendees.indices) {
            attendees.removeAt(index)
            activity.editHelper().refreshEventViews()
        }
        scheduleUpdate()
    }

    fun onContentScrolled() {
        activity.hideSoftInput()
    }

    fun expand() {
        activity.expandEditor()
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
    }

    fun save() {
        binding.findViewById<View>(R.id.event_edit_done)?.performClick()
    }

    /**
     * The quick editor's reminder button: a reminder is added when there is none, otherwise all are
     * removed.
     */
    fun toggleQuickReminder() {
        activity.holders().filterIsInstance<ReminderEditHolder>().forEach { it.toggleReminder() }
        scheduleUpdate()
    }

    companion object {
        /** Phones in portrait: the rows stack their values under the titles. */
        @JvmStatic
        fun isCompactLayout(configuration: Configuration): Boolean =
            configuration.screenWidthDp < 600

        /** Tablets in landscape show the editor as a floating card with popover pickers. */
        @JvmStatic
        fun isWideLayout(configuration: Configuration): Boolean =
            ConfigUtils.isTablet(configuration) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        @JvmStatic
        fun usePickerPopoverFullWidth(configuration: Configuration): Boolean = isWideLayout(configuration)

        /** The Compose pickers replace the classic dialogs wherever the editor floats. */
        @JvmStatic
        fun shouldUseCompose(configuration: Configuration): Boolean = isWideLayout(configuration)
    }
}
