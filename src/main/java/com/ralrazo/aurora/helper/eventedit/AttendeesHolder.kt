package com.ralrazo.aurora.helper.eventedit

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.activity.EventEditActivity
import com.ralrazo.aurora.database.event.data.EventGroup
import com.ralrazo.aurora.database.event.model.EventAttendees
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.helper.EventEditHelper

class AttendeesHolder(
    helper: EventEditHelper,
) : BaseEventHolder(helper) {

    override fun initView() {
        val helper = activity().viewHolder
        helper?.findViewById<View>(
            R.id.event_edit_attendees_area
        )?.also { attendeesAreaView ->
            attendeesAreaView.setOnClickListener { v ->
                onAttendeesAreaClick(v)
            }
        }
        refreshView()
    }

    private fun onAttendeesAreaClick(v: View) {
        val editActivity = activity() as? EventEditActivity ?: return
        editActivity.showAttendeesEditor()
    }

    /**
     * Attendees exist only for EventGroup calendars, so moving away from one drops them and tells
     * the user with a toast.
     */
    override fun onGroupChanged(old: GroupInterface) {
        // Attendees are cleared when switching from an EventGroup to another kind of group
        if (old is EventGroup && editHelper().currentGroup() !is EventGroup) {
            eventBean().attendees = EventAttendees()
            Toast.makeText(activity(), R.string.attendees_removed_imported, Toast.LENGTH_LONG).show()
        }
        refreshView()
    }

    override fun refreshView() {
        val helper = activity().viewHolder ?: return
        // The attendee list is shown only for EventGroup calendars.
        val isGoogleService = editHelper().currentGroup() is EventGroup
        helper.findViewById<View>(R.id.event_edit_attendees_group).visibility =
            if (isGoogleService) View.VISIBLE else View.GONE

        val attendeesListContainer = helper.findViewById<LinearLayout>(
            R.id.event_edit_attendees_list
        )
        // Rebuilt from scratch each time, so each row's delete index matches the current list.
        attendeesListContainer.removeAllViews()
        attendeesListContainer.visibility = if (isGoogleService) View.VISIBLE else View.GONE

        if (isGoogleService) {
            for ((index, email) in eventBean().attendees.emails.withIndex()) {
                val itemRow = LayoutInflater.from(activity())
                    .inflate(R.layout.event_attendee_item, attendeesListContainer, false)

                // Set avatar initial
                val initialView = itemRow.findViewById<TextView>(R.id.attendee_initial)
                // The first character of the email, in upper case, is used as the avatar; an empty
                // email gives an empty initial.
                val initial = email.firstOrNull()?.toString()?.uppercase() ?: ""
                initialView.text = initial

                // Set circle background
                val circleDrawable = GradientDrawable()
                circleDrawable.shape = GradientDrawable.OVAL
                val circleColor = SkinHelper.getSkinColor(
                    activity(), "#F5F8FF|white-16"
                )
                circleDrawable.setColor(circleColor)
                initialView.background = circleDrawable

                // Set email
                itemRow.findViewById<TextView>(R.id.attendee_email).text = email

                // Set delete click
                val deleteButton = itemRow.findViewById<View>(R.id.attendee_delete)
                deleteButton.setOnClickListener { v ->
                    onAttendeeDelete(index, v)
                }

                attendeesListContainer.addView(itemRow)
            }
        }

        // Bottom padding only when attendees are listed
        val paddingBottom = if (isGoogleService && eventBean().attendees.emails.isNotEmpty()) {
            // 8dp in pixels, rounded; for example density 2.75 gives 22.5, stored as 22.
            val paddingPx = (8 * activity().resources.displayMetrics.density + 0.5f).toInt()
            paddingPx
        } else {
            0
        }
        attendeesListContainer.setPadding(
            attendeesListContainer.paddingLeft,
            attendeesListContainer.paddingTop,
            attendeesListContainer.paddingRight,
            paddingBottom
        )

        editHelper().refreshTimeViews()
    }

    /**
     * The list is removed by index, so it must match the rows rebuilt by the last refreshView;
     * refreshing right after keeps the indices in step.
     */
    private fun onAttendeeDelete(position: Int, v: View) {
        eventBean().attendees.emails.removeAt(position)
        refreshView()
        editHelper().refreshTimeViews()
    }
}
