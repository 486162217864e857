package com.ralrazo.aurora.helper

import androidx.appcompat.app.AppCompatDialog
import com.ralrazo.aurora.database.caldav.CaldavManager
import com.ralrazo.aurora.database.caldav.data.CaldavEvent
import com.ralrazo.aurora.database.google.GoogleManager
import com.ralrazo.aurora.database.google.data.GoogleEvent
import com.ralrazo.aurora.database.icloud.ICloudManager
import com.ralrazo.aurora.database.icloud.data.ICloudEvent
import com.ralrazo.aurora.database.yahoo.YahooManager
import com.ralrazo.aurora.database.yahoo.data.YahooEvent
import com.ralrazo.aurora.utils.DialogUtils
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import android.app.Activity
import android.text.Editable
import app.calendar.ParseContext
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.event.model.CalendarValues
import com.ralrazo.aurora.database.event.model.EventDateTime
import com.ralrazo.aurora.database.event.model.EventRepeat
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.helper.eventedit.BaseEventHolder
import com.ralrazo.aurora.helper.eventedit.EventBeanCopier
import com.ralrazo.aurora.helper.eventedit.SmartInputHolder
import com.ralrazo.aurora.recognition.DateCache
import com.ralrazo.aurora.recognition.Recognition
import com.ralrazo.aurora.recognition.SmartRecognitionListener
import com.ralrazo.aurora.recognition.TimeCache
import com.ralrazo.aurora.recognition.language.DateOrder
import com.ralrazo.aurora.recognition.language.SmartInputLanguage
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.firebase.DataReportUtils
import com.lorberio.resimpl.skin.SkinHelper
import app.calendar.date.CalendarDates
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/**
 * Edits one event for the editor page (EventEditActivity and its holders) or for a quick change
 * from a calendar view (a drag, a delete). It loads the stored event by its sync id into
 * originalEvent and works on a copy, editEvent, which saveChanges writes back; a new event starts
 * in the given calendar at the clicked time. A change to a repeating event of an account calendar
 * first asks whether it applies to this occurrence or to all of them.
 */
class EventEditHelper @JvmOverloads constructor(
    val activity: BaseActivity,
    var callback: EventEditCallback?,
    var listener: EditListener?,
    groupSyncId: String?,
    eventSyncId: String?,
    /** The clicked occurrence (or day) in millis; -1 when none. */
    val selectedTime: Long,
    /** An event whose values a new event starts from (a copy); null for a plain new event. */
    private val copySource: EventBean? = null,
    /** A start time the reminder list counts from instead of the event start; null for none. */
    private val customStartTime: Long? = null,
    private val quickCreate: Boolean = false,
) {

    /** Told of the result of a change made from a calendar view. */
    interface EventEditCallback {
        fun onResult(result: Int)

        /** The change was not made; the view redraws the event where it was. */
        fun onRefresh() {
            onResult(Activity.RESULT_CANCELED)
        }
    }

    /** Told when the editor's change was given up in the repeat-choice dialog. */
    fun interface EditListener {
        fun onEditCancelled()
    }

    /** The stored event being edited; null for a new event. */
    val originalEvent: EventBean? = eventSyncId?.let { EventRepository.findEventBySyncId(it) }

    /** The working copy every holder writes into. */
    val editEvent: EventBean = createEditEvent(groupSyncId)

    val selectedDateValues: CalendarValues = CalendarDates.getCalendarValues(
        if (selectedTime >= 0) selectedTime else editEvent.startTime.time
    )

    private val originalGroup: GroupInterface? = originalEvent?.let { EventRepository.getEventGroup(it) }
    private var selectedGroup: GroupInterface =
        originalGroup ?: EventRepository.findGroupOrDefault(groupSyncId ?: editEvent.groupSyncId)

    private var recognition: Recognition? = null
    private var settingText = false
    private var fromHistory = false
    private var dialogCount = 0

    /**
     * Where a change of the start/end date, start/end time or repeat rule came from: the smart
     * text input's recognition or the user's own picking.
     */
    enum class EditFrom {
        SmartInputDateStart, SmartInputDateEnd, SmartInputTimeStart, SmartInputTimeEnd, SmartInputRepeat,
        UserInputDateStart, UserInputDateEnd, UserInputTimeStart, UserInputTimeEnd, UserInputRepeat
    }

    /**
     * Dialog listener for the repeat-edit choice. confirmed starts false and is set only by a
     * button click.
     */
    class ConfirmListener(
        private val choice: Int,
        private val helper: EventEditHelper,
        private val items: ArrayList<ListItem>?,
        private val choiceListener: RepeatChoiceListener
    ) : DialogHelper.DialogListener() {

        private var confirmed = false

        /**
         * Before confirmation, choice 0 reports a cancelled edit and choice 1 asks the callback to
         * refresh.
         */
        override fun onDismiss(dialog: AppCompatDialog, holder: ViewHelperHolder) {
            if (!confirmed) {
                if (choice == 0) {
                    helper.listener?.onEditCancelled()
                } else if (choice == 1) {
                    helper.callback?.onRefresh()
                }
            }
        }

        override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
            // Dismisses before dispatching, so the choice listener runs with the dialog already
            // closed.
            DialogUtils.dismissSafely(helper.activity, dialog)
            confirmed = which == 0
            if (which == 0) {
                // With no selected item the choice listener is not called at all.
                val selectedItem = DialogUtils.findSelectedItem(items)
                selectedItem?.let { choiceListener.onChoiceSelected(it.itemId) }
            } else {
                // -1 matches neither 0 nor 1 in the repeat-choice listeners, so no edit is saved
                // and no result is sent.
                choiceListener.onChoiceSelected(-1)
            }
        }
    }

    /**
     * Choice 1 edits only the instance at selectedTime; choice 0 updates all instances. Any other
     * id does nothing.
     */
    class GoogleRepeatChoice(private val googleEvent: GoogleEvent?, private val helper: EventEditHelper) : RepeatChoiceListener {
        override fun onChoiceSelected(choiceId: Int) {
            if (1 == choiceId) {
                GoogleManager.editSingleInstance(googleEvent, helper.editEvent, helper.selectedTime)
                helper.callback?.onResult(editResult())
            } else if (choiceId == 0) {
                helper.updateAllInstances()
                helper.callback?.onResult(editResult())
            }
        }
    }

    class CaldavRepeatChoice(private val caldavEvent: CaldavEvent, private val helper: EventEditHelper) : RepeatChoiceListener {
        override fun onChoiceSelected(choiceId: Int) {
            if (1 == choiceId) {
                CaldavManager.editSingleInstance(caldavEvent, helper.editEvent, helper.selectedTime)
                helper.callback?.onResult(editResult())
            } else if (choiceId == 0) {
                // Duration is taken from the edited times before updateData runs. For example,
                // 10:00 to 11:30 gives 5,400,000 ms.
                val eventStart = helper.editEvent.startTime.time
                val duration = helper.editEvent.endTime.time - eventStart
                val updateDate = helper.editEvent.startTime.calendarValues.getDaysInDates(helper.selectedDateValues, true)
                // The days are updated on the existing event before the edited data is merged into
                // it.
                helper.originalEvent!!.enhance.updateDays(updateDate)
                val dateDiff = CalendarDates.withDateOf(helper.editEvent.startTime.time, helper.originalEvent!!.startTime.time)
                val event = helper.originalEvent!!.updateData(helper.editEvent)
                event.enhance.updateStartTime(dateDiff)
                // The end is set duration ms after the new start, so the edited length is kept.
                event.enhance.updateEndTime(dateDiff + duration)
                CaldavManager.updateEvent(caldavEvent, event)
                helper.callback?.onResult(editResult())
            }
        }
    }

    /**
     * Same steps as CaldavRepeatChoice, saved through YahooManager.
     */
    class YahooRepeatChoice(private val yahooEvent: YahooEvent, private val helper: EventEditHelper) : RepeatChoiceListener {
        override fun onChoiceSelected(choiceId: Int) {
            if (1 == choiceId) {
                YahooManager.editSingleInstance(yahooEvent, helper.editEvent, helper.selectedTime)
                helper.callback?.onResult(editResult())
            } else if (choiceId == 0) {
                val eventStart = helper.editEvent.startTime.time
                val duration = helper.editEvent.endTime.time - eventStart
                val updateDate = helper.editEvent.startTime.calendarValues.getDaysInDates(helper.selectedDateValues, true)
                helper.originalEvent!!.enhance.updateDays(updateDate)
                val dateDiff = CalendarDates.withDateOf(helper.editEvent.startTime.time, helper.originalEvent!!.startTime.time)
                val event = helper.originalEvent!!.updateData(helper.editEvent)
                event.enhance.updateStartTime(dateDiff)
                event.enhance.updateEndTime(dateDiff + duration)
                YahooManager.updateEvent(yahooEvent, event)
                helper.callback?.onResult(editResult())
            }
        }
    }

    /**
     * Same steps as CaldavRepeatChoice, saved through ICloudManager.
     */
    class ICloudRepeatChoice(private val iCloudEvent: ICloudEvent, private val helper: EventEditHelper) : RepeatChoiceListener {
        override fun onChoiceSelected(choiceId: Int) {
            if (1 == choiceId) {
                ICloudManager.editSingleInstance(iCloudEvent, helper.editEvent, helper.selectedTime)
                helper.callback?.onResult(editResult())
            } else if (choiceId == 0) {
                val eventStart = helper.editEvent.startTime.time
                val duration = helper.editEvent.endTime.time - eventStart
                val updateDate = helper.editEvent.startTime.calendarValues.getDaysInDates(helper.selectedDateValues, true)
                helper.originalEvent!!.enhance.updateDays(updateDate)
                val dateDiff = CalendarDates.withDateOf(helper.editEvent.startTime.time, helper.originalEvent!!.startTime.time)
                val event = helper.originalEvent!!.updateData(helper.editEvent)
                event.enhance.updateStartTime(dateDiff)
                event.enhance.updateEndTime(dateDiff + duration)
                ICloudManager.updateEvent(iCloudEvent, event)
                helper.callback?.onResult(editResult())
            }
        }
    }
    private fun createEditEvent(groupSyncId: String?): EventBean {
        val timeZone = TimeZone.getDefault().id
        val start = defaultStartTime()
        val event = EventBean(
            // A new event goes to the calendar given, else to the default one of Settings > Create options.
            groupSyncId ?: SharedPrefUtils.getDefaultCalendarAccount().groupId,
            System.currentTimeMillis(),
            Random.nextInt(),
            EventDateTime(start, timeZone),
            EventDateTime(start + HOUR_MILLIS, timeZone)
        )
        val from = originalEvent ?: copySource
        if (from != null) {
            EventBeanCopier.copyFromJson(EventBeanCopier.toJson(from), event)
            if (originalEvent == null) {
                // A copy (EventOptHelper.newEventBean) is a new event of its own: its id is null
                // and its create time and random number name the folder its media were copied to.
                event.id = null
                event.randomInt = from.randomInt
            } else {
                // The source object tells saveEvent which account the event goes back to.
                event.updateData(originalEvent)
            }
        }
        if (groupSyncId != null && originalEvent == null) {
            event.groupSyncId = groupSyncId
        }
        return event
    }

    /** The clicked time, rounded up to a full hour, or the next full hour from now. */
    private fun defaultStartTime(): Long {
        val calendar = Calendar.getInstance()
        if (selectedTime >= 0) {
            val now = Calendar.getInstance()
            calendar.timeInMillis = selectedTime
            // A click on a day (midnight) takes the current hour of that day.
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
                calendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY))
                calendar.add(Calendar.HOUR_OF_DAY, 1)
            } else if (calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) > 0) {
                // A time within an hour (the launcher's "now") starts at the next full hour.
                calendar.add(Calendar.HOUR_OF_DAY, 1)
            }
            // The event stays on the clicked day: after 23:00 it starts in the day's last hour.
            if (!CalendarDates.isSameDay(calendar.timeInMillis, selectedTime)) calendar.add(Calendar.HOUR_OF_DAY, -1)
        } else {
            calendar.add(Calendar.HOUR_OF_DAY, 1)
        }
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    fun editEvent(): EventBean = editEvent

    fun getEventBean(): EventBean = editEvent

    fun originalEvent(): EventBean? = originalEvent

    /** The event being edited, or the one a new event was copied from; null for a plain new event. */
    fun sourceEvent(): EventBean? = originalEvent ?: copySource

    fun originalGroup(): GroupInterface? = originalGroup

    fun selectedGroup(): GroupInterface = selectedGroup

    fun currentGroup(): GroupInterface = selectedGroup

    /** Moves the event to another calendar and tells the holders which one it left. */
    fun updateSelectedGroup(group: GroupInterface) {
        val old = selectedGroup
        selectedGroup = group
        editEvent.groupSyncId = group.groupUniqueId
        holders().forEach {
            it.onGroupChanged(old)
            it.onCalendarChanged(old)
            it.updateGroupViews()
        }
    }

    fun getCustomStartTime(): Long = customStartTime ?: -1L

    fun isQuickCreate(): Boolean = (activity as? EventEditActivity)?.isQuickMode() ?: quickCreate

    /** An Outlook occurrence cannot change the repeat of its series, so the repeat row is hidden. */
    fun isRepeatHidden(): Boolean = originalEvent?.eventOutlook?.eventType == "OCCURRENCE"

    /** The dates of an event that already exists in an account calendar stay as the source gave them. */
    fun isDateLocked(): Boolean = originalEvent?.let { !it.canEdit() } ?: false

    /** True while the editor writes recognised text into the input, so the text watcher ignores it. */
    fun isSettingText(): Boolean = settingText

    fun setSettingText(settingText: Boolean) {
        this.settingText = settingText
    }

    /** The event is being started from a past event of the title's history list. */
    fun setFromHistory(fromHistory: Boolean) {
        this.fromHistory = fromHistory
    }

    /**
     * Starts the event from a past event picked in the title's history list: its title, place,
     * notes, calendar, colour, reminders and repeat, with its times moved onto this event's day.
     */
    fun applyTemplateEvent(template: EventBean) {
        val duration = template.endTime.time - template.startTime.time
        editEvent.title = template.title
        editEvent.location = template.location
        editEvent.description = template.description
        editEvent.allDay = template.allDay
        editEvent.eventColorHex = template.eventColorHex
        editEvent.eventColorFromApp = template.eventColorFromApp
        editEvent.reminders = template.reminders
        editEvent.enhance.copyRepeat(template.repeat)
        val start = CalendarDates.withDateOf(template.startTime.time, editEvent.startTime.time)
        editEvent.enhance.setStartTime(start)
        editEvent.enhance.setEndTime(start + duration)
        EventRepository.findGroup(template.groupSyncId)?.let { updateSelectedGroup(it) }
        // The smart input's cache takes the new times, or its refresh puts back the ones the editor opened with.
        listOf(EditFrom.UserInputTimeStart, EditFrom.UserInputTimeEnd).forEach { applyEditFrom(it, true) }
        refreshEventViews()
    }

    /** Smart input works when the app language has a recogniser. */
    fun isSmartInputEnabled(): Boolean =
        SmartInputLanguage.isRecognitionAvailable() && SmartInputLanguage.findByTag(Locale.getDefault().language) != null

    /** The smart input result is reported for new events only. */
    fun isSmartReportEnabled(): Boolean = originalEvent == null

    /** The recognition of the title input; null when smart input is off. */
    fun recognition(): Recognition? {
        if (recognition == null && isSmartInputEnabled()) {
            val language = SmartInputLanguage.findByTag(Locale.getDefault().language) ?: return null
            val dateOrder = language.dateOrders.first()
            recognition = Recognition(
                SkinHelper.getTextColorShade(activity, 87),
                when (dateOrder) {
                    DateOrder.YEAR_MONTH_DAY -> 1
                    DateOrder.MONTH_DAY_YEAR -> 2
                    DateOrder.DAY_MONTH_YEAR -> 3
                },
                editEvent.allDay,
                true,
                smartListener,
                language,
            ) {
                ParseContext(
                    LocalDate.now(),
                    Instant.ofEpochMilli(editEvent.startTime.time).atZone(ZoneId.systemDefault()).toLocalDate(),
                    dateOrder,
                    DayOfWeek.SUNDAY.plus((SharedPrefUtils.getFirstDayOfWeek() - 1).toLong()),
                )
            }
        }
        return recognition
    }

    /** Hands what the smart input recognised to the smart input holder, which applies it. */
    private val smartListener = object : SmartRecognitionListener {
        override fun onResult(
            startDate: DateCache?,
            startTime: TimeCache?,
            endDate: DateCache?,
            endTime: TimeCache?,
            repeat: EventRepeat?
        ) {
            holders().filterIsInstance<SmartInputHolder>().forEach {
                it.applySmartResults(startDate, startTime, endDate, endTime, repeat)
            }
        }
    }

    /** A date, time or repeat changed from the smart input or by the user's picking. */
    fun applyEditFrom(from: EditFrom, hasChanged: Boolean) {
        holders().forEach {
            it.onEditFromChanged(from, hasChanged)
            it.updateSmartColors(from, false)
        }
        (activity as? EventEditActivity)?.composeHost()?.refresh()
    }

    /** The repeat was set from the smart input or the repeat dialog. */
    fun refreshEditFrom(from: EditFrom) {
        holders().forEach {
            it.onRepeatEditFrom(from)
            it.onRepeatRefresh(from, true)
        }
    }

    /** The start or end moved; a user's own pick wins over the smart input's span of that field. */
    fun onTimeChanged(from: EditFrom, changed: Boolean) {
        holders().forEach { it.onEditFromChanged(from, changed) }
        titleEditable()?.let { recognition?.onUserInput(from, it) }
    }

    /** A dialog of the editor (repeat, reminder ...) finished a change. */
    fun onEventChanged(from: EditFrom) {
        onTimeChanged(from, true)
        holders().forEach { it.onEditFinished(from) }
        refreshEventViews()
    }

    fun refreshEditState() {
        holders().forEach { it.refreshEnhanceState(originalEvent != null) }
    }

    fun refreshEventViews(resetSmartInput: Boolean = true) {
        holders().forEach {
            it.refreshView()
            it.refreshSmartInput(resetSmartInput)
        }
        (activity as? EventEditActivity)?.refreshCountDownReminders()
        (activity as? EventEditActivity)?.composeHost()?.refresh()
    }

    fun refreshTimeViews() {
        (activity as? EventEditActivity)?.composeHost()?.refresh()
    }

    fun refreshRepeatViews() {
        holders().forEach { it.onRepeatRefresh(EditFrom.UserInputRepeat, true) }
        refreshEventViews(false)
    }

    fun refreshReminderViews() {
        holders().forEach {
            it.refreshReminderList()
            it.refreshReminderViews()
        }
    }

    fun onDialogShown() {
        dialogCount++
        activity.hideSoftInput()
    }

    fun onDialogDismissed() {
        if (dialogCount > 0) dialogCount--
    }

    /** A quick option (repeat, reminder) was tapped in the quick sheet. */
    fun onQuickOptionClick() {
        (activity as? EventEditActivity)?.setGuideView(null)
    }

    fun onGroupPickerDismiss() {
        onDialogDismissed()
    }

    /** Closes the guide bubble that points at a row of the quick sheet. */
    fun dismissPopup() {
        (activity as? EventEditActivity)?.setGuideView(null)
    }

    /** A row of the form was tapped: the keyboard and any guide bubble go away. */
    fun onItemClicked() {
        activity.hideSoftInput()
        dismissPopup()
    }

    /** The activity, for the holders' keyboard handling. */
    fun inputHelper(): BaseActivity = activity

    /**
     * Saves the edited event. A new event, or one that does not repeat, is saved at once; a change
     * to a repeating event of a Google, CalDAV, Yahoo or iCloud calendar first asks whether it
     * applies to this occurrence or to every one.
     */
    fun saveChanges() {
        val original = originalEvent
        if (original == null || !original.repeatValid || selectedTime < 0) {
            if (original == null && fromHistory) {
                DataReportUtils.reportEvent("event_create_from_history_save")
            }
            saveEvent(editEvent)
            callback?.onResult(editResult())
            return
        }
        val choice = when {
            original.isGoogle -> GoogleRepeatChoice(original.eventGoogle, this)
            original.isCaldav -> CaldavRepeatChoice(original.eventCaldav!!, this)
            original.isYahoo -> YahooRepeatChoice(original.eventYahoo!!, this)
            original.isICloud -> ICloudRepeatChoice(original.eventICloud!!, this)
            else -> null
        }
        if (choice == null) {
            updateAllInstances()
            callback?.onResult(editResult())
            return
        }
        val items = arrayListOf(
            ListItem().setItemId(1).setTitleResId(R.string.event_repeat_change_only).setChecked(true),
            ListItem().setItemId(0).setTitleResId(R.string.task_repeat_change_all)
        )
        DialogUtils.builder(activity)
            .setTitleRes(R.string.task_repeat_change_title)
            .setMessageRes(R.string.event_repeat_change_desc)
            .setPositiveRes(R.string.general_change)
            .setNegativeRes(R.string.general_cancel)
            .setItems(items)
            .setCancelable(false)
            .setListener(ConfirmListener(if (callback != null) 1 else 0, this, items, choice))
            .show()
    }

    /** Writes the edited values into the stored event, for every occurrence of a repeating one. */
    fun updateAllInstances() {
        val original = originalEvent ?: return saveEvent(editEvent)
        saveEvent(original.updateData(editEvent))
    }

    /**
     * Deletes the event being edited. A repeating event opened at one occurrence, in a calendar
     * that can drop a single occurrence, first asks whether only that occurrence goes (the app's
     * own events exclude its day from the repeat) or the whole series; the callback hears of the
     * deletion, not of a cancel.
     */
    fun delete() {
        val original = originalEvent ?: return
        if (!asksWhichOccurrence()) {
            deleteAll(original)
            return
        }
        val items = arrayListOf(
            ListItem().setItemId(1).setTitleResId(R.string.event_repeat_change_only).setChecked(true),
            ListItem().setItemId(0).setTitleResId(R.string.task_repeat_change_all)
        )
        DialogUtils.builder(activity)
            .setTitleRes(R.string.task_repeat_delete_title)
            .setMessageRes(R.string.task_repeat_delete_desc)
            .setPositiveRes(R.string.general_delete)
            .setNegativeRes(R.string.general_cancel)
            .setItems(items)
            .setListener(object : DialogHelper.DialogListener() {
                override fun onButtonClick(dialog: AppCompatDialog, holder: ViewHelperHolder, which: Int) {
                    DialogUtils.dismissSafely(activity, dialog)
                    if (which != 0) return
                    when (DialogUtils.findSelectedItem(items)?.itemId) {
                        1 -> deleteOccurrence(original)
                        0 -> deleteAll(original)
                    }
                }
            })
            .show()
    }

    /** Whether delete() asks between the opened occurrence and the whole series. */
    fun asksWhichOccurrence(): Boolean {
        val original = originalEvent ?: return false
        return original.repeatValid && selectedTime >= 0 &&
            (original.isApp || original.isGoogle || original.isCaldav || original.isICloud || original.isYahoo)
    }

    private fun deleteAll(original: EventBean) {
        EventRepository.deleteEvent(activity, original)
        callback?.onResult(editResult())
    }

    /** Drops the occurrence at selectedTime from the series, each calendar in its own way. */
    private fun deleteOccurrence(original: EventBean) {
        when {
            original.isGoogle -> GoogleManager.deleteRepeatInstance(original.eventGoogle!!, original, selectedTime, true)
            original.isCaldav -> CaldavManager.deleteRepeatInstance(original.eventCaldav!!, selectedTime, original.eventCaldavVEventData)
            original.isICloud -> ICloudManager.deleteRepeatInstance(original.eventICloud!!, selectedTime, original.eventICloudVEventData)
            original.isYahoo -> YahooManager.deleteRepeatInstance(original.eventYahoo!!, selectedTime, original.eventCaldavVEventData)
            else -> {
                original.repeat!!.excludeDays.add(EventBean.dayStartOf(selectedTime))
                saveEvent(original)
            }
        }
        callback?.onResult(editResult())
    }

    private fun saveEvent(event: EventBean) {
        event.updateTime = System.currentTimeMillis()
        // A new event is created in the calendar picked for it (app, phone or account); a stored
        // one goes back to the source it came from.
        if (originalEvent == null) {
            EventOptHelper.addEvent(activity, event, selectedGroup)
        } else {
            EventRepository.saveEvent(activity, event, true)
        }
    }

    private fun holders(): List<BaseEventHolder> = (activity as? EventEditActivity)?.holders().orEmpty()

    private fun titleEditable(): Editable? =
        (activity.viewHolder?.findView(R.id.event_edit_input) as? android.widget.EditText)?.text

    companion object {
        private const val HOUR_MILLIS = 60 * 60 * 1000L

        /** The result a finished edit reports to the calling view. */
        fun editResult(): Int = Activity.RESULT_OK
    }
}
