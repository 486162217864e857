package app.adapter

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.model.ReminderInfo
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.view.NotiMissIconSpan
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder
import androidx.appcompat.content.res.AppCompatResources as ResourceDrawables

/**
 * multiMode picks between the multi/one-item lock-screen layouts and the plain banner layout for
 * ordinary rows.
 */
class ScreenLockTaskAdapter(var multiMode: Boolean = false) : BaseListAdapter() {

    lateinit var birDrawable: Drawable

    override fun getItemViewType(position: Int): Int {
        // A null entry is treated as a separate view type 1; bindItem returns early for it.
        return if (getItem(position) == null) 1 else 0
    }

    override fun getLayoutRes(position: Int): Int {
        // This compares the position, not the view type, so only the row at index 1 gets a top
        // layout; the 3-item threshold picks the taller variant.
        return if (position == 1) {
            if (itemCount > 3) {
                R.layout.screenlock_task_item3_top
            } else {
                R.layout.screenlock_task_item_top
            }
        } else if (multiMode) {
            // In multiMode, more than two rows switch to the list layout, otherwise the
            // single-item layout.
            if (itemCount > 2) {
                R.layout.layout_screen_lock_mutil_item
            } else {
                R.layout.layout_screen_lock_one_item
            }
        } else {
            R.layout.banner_task_item
        }
    }

    override fun bindItem(holder: ViewHelperHolder, position: Int) {
        val remindInfo = items[position] as ReminderInfo? ?: return
        val isAllDay = remindInfo.allDay
        val context = holder.context
        val taskTimeText = DateFormatUtils.formatRelativeDateTime(context, remindInfo.taskTime, relativeRangeOnly = isAllDay)
        holder.setTextOrGoneAt(R.id.banner_task_time, taskTimeText)
        // Only the last row hides its bottom divider line.
        if (position == items.size - 1) {
            val line = holder.findViewById<View>(R.id.screen_lock_event_line_bottom)
            line?.visibility = View.GONE
        }
        var birthdayIcon = false
        // Type 1 reminders are events: the category label depends on where the event comes from,
        // and the birthday flag decides the icon below.
        if (remindInfo.type == 1) {
            val event = EventRepository.findEventBySyncId(remindInfo.eventSyncId)
            if (event != null) {
                birthdayIcon = event.isBirthdayType
                var tagName: String
                if (event.isContact) {
                    tagName = remindInfo.contactLabel + " (" + holder.getString(R.string.birthday_contacts) + ")"
                } else if (event.groupId == "GoodCalendarBirthday") {
                    tagName = EventRepository.getGroupDisplayName(EventRepository.findGroupOrTaskGroup(remindInfo.groupId))
                } else if (event.isGoogle) {
                    // Google-synced events append the calendar's account id; the double-bang
                    // assumes isGoogle implies both objects exist.
                    tagName = EventRepository.getGroupDisplayName(EventRepository.findGroupOrTaskGroup(remindInfo.groupId)) + " (" + event.eventGoogle!!.googleCalendar!!.accountId + ")"
                } else if (event.isLocal && event.eventLocal!!.eventGroupLocal?.accountType == "com.google") {
                    tagName = EventRepository.getGroupDisplayName(EventRepository.findGroupOrTaskGroup(remindInfo.groupId)) + " (" + event.eventLocal!!.eventGroupLocal?.accountName + ")"
                } else {
                    tagName = EventRepository.getGroupDisplayName(EventRepository.findGroupOrTaskGroup(remindInfo.groupId)) + " (" + holder.getString(R.string.general_event) + ")"
                }
                holder.setTextOrGoneAt(R.id.banner_task_category, tagName)
            } else {
                holder.setVisibleAt(R.id.banner_task_category, false)
            }
        } else {
            holder.setTextOrGoneAt(R.id.banner_task_category, EventRepository.getGroupDisplayName(EventRepository.findGroupOrTaskGroup(remindInfo.groupId)) + " (" + holder.getString(R.string.general_task) + ")")
        }
        val daysCountdown = remindInfo.dayOffset != null
        if (birthdayIcon || daysCountdown) {
            val taskName: CharSequence
            var drawable: Drawable? = null
            if (birthdayIcon) {
                taskName = remindInfo.taskContext ?: ""
                // The birthday icon is built once and shared by all rows; it takes the tint of the
                // first bound name view's default text color.
                if (!::birDrawable.isInitialized) {
                    val textView = holder.findViewById<TextView>(R.id.banner_task_name)
                    val colors = textView!!.textColors
                    birDrawable = ResourceDrawables.getDrawable(holder.context, R.drawable.ic_middle_birthday)!!
                    birDrawable!!.setBounds(0, 0, birDrawable!!.intrinsicWidth, birDrawable!!.intrinsicHeight)
                    // mutate() keeps the tint from changing the shared resource drawable used
                    // elsewhere.
                    birDrawable!!.mutate()
                    birDrawable!!.setTint(colors.defaultColor)
                }
                drawable = birDrawable
            } else {
                // 0 and 1 use the singular "days to" string, above 1 the plural, -1 the singular
                // "since", below -1 the plural; the count is passed as an absolute value, e.g. -3
                // shows 3.
                taskName = holder.context.getString(
                    if (remindInfo.dayOffset == 0)
                        R.string.cd_title_days_to
                    else if (remindInfo.dayOffset == 1)
                        R.string.cd_title_days_to
                    else if (remindInfo.dayOffset!! > 1)
                        R.string.cd_title_days_to_plural
                    else if (remindInfo.dayOffset == -1)
                        R.string.cd_title_days_since
                    else
                        R.string.cd_title_days_since_plural,
                    Math.abs(remindInfo.dayOffset!!), remindInfo.taskContext
                )
            }
            val mutableText: SpannableStringBuilder
            if (drawable != null) {
                mutableText = SpannableStringBuilder()
                // The two leading spaces give the icon span a character to replace at index 0 plus
                // a gap before the name.
                mutableText.append("  $taskName")
                mutableText.setSpan(NotiMissIconSpan(drawable, holder.context, 1, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                mutableText = SpannableStringBuilder()
                mutableText.append(taskName)
                // Bolds only the text before the task name, e.g. the "3 days to" part; a missing
                // or leading match leaves it plain.
                val start = taskName.indexOf(remindInfo.taskContext ?: "", 0, false)
                if (start in 0 until taskName.length) {
                    mutableText.setSpan(StyleSpan(Typeface.BOLD), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                SpannedString(mutableText)
            }
            holder.setTextOrGoneAt(R.id.banner_task_name, mutableText)
        } else {
            holder.setTextOrGoneAt(R.id.banner_task_name, remindInfo.taskContext)
        }
        // Location is bound only for non-null rows, which is every row reaching this point.
        if (getItemViewType(position) != 1) {
            holder.setTextOrGoneAt(R.id.banner_task_location, remindInfo.location)
        }
        bindItemClick(holder, remindInfo, position)
    }
}
