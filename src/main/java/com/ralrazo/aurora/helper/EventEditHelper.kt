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
import dates.withDateOf
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder

class EventEditHelper {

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
        override fun onShow(dialog: AppCompatDialog, holder: ViewHelperHolder) {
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
                GoogleManager.editSingleInstance(googleEvent, helper.editingEvent, helper.selectedTime)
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
                CaldavManager.editSingleInstance(caldavEvent, helper.editingEvent, helper.selectedTime)
                helper.callback?.onResult(editResult())
            } else if (choiceId == 0) {
                // Duration is taken from the edited times before updateData runs. For example,
                // 10:00 to 11:30 gives 5,400,000 ms.
                val eventStart = helper.editingEvent.startTime.time
                val duration = helper.editingEvent.endTime.time - eventStart
                val updateDate = helper.editingEvent.startTime.calendarValues.getDaysInDates(helper.selectedDateValues, true)
                // The days are updated on the existing event before the edited data is merged into
                // it.
                helper.existingEvent.enhance.updateDays(updateDate)
                val dateDiff = withDateOf(helper.editingEvent.startTime.time, helper.existingEvent.startTime.time)
                val event = helper.existingEvent.updateData(helper.editingEvent)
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
                YahooManager.editSingleInstance(yahooEvent, helper.editingEvent, helper.selectedTime)
                helper.callback?.onResult(editResult())
            } else if (choiceId == 0) {
                val eventStart = helper.editingEvent.startTime.time
                val duration = helper.editingEvent.endTime.time - eventStart
                val updateDate = helper.editingEvent.startTime.calendarValues.getDaysInDates(helper.selectedDateValues, true)
                helper.existingEvent.enhance.updateDays(updateDate)
                val dateDiff = withDateOf(helper.editingEvent.startTime.time, helper.existingEvent.startTime.time)
                val event = helper.existingEvent.updateData(helper.editingEvent)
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
                ICloudManager.editSingleInstance(iCloudEvent, helper.editingEvent, helper.selectedTime)
                helper.callback?.onResult(editResult())
            } else if (choiceId == 0) {
                val eventStart = helper.editingEvent.startTime.time
                val duration = helper.editingEvent.endTime.time - eventStart
                val updateDate = helper.editingEvent.startTime.calendarValues.getDaysInDates(helper.selectedDateValues, true)
                helper.existingEvent.enhance.updateDays(updateDate)
                val dateDiff = withDateOf(helper.editingEvent.startTime.time, helper.existingEvent.startTime.time)
                val event = helper.existingEvent.updateData(helper.editingEvent)
                event.enhance.updateStartTime(dateDiff)
                event.enhance.updateEndTime(dateDiff + duration)
                ICloudManager.updateEvent(iCloudEvent, event)
                helper.callback?.onResult(editResult())
            }
        }
    }
}
