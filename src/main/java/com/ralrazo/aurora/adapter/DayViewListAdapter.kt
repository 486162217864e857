package com.ralrazo.aurora.adapter

import adapterbase.BaseQuickAdapter
import app.recycler.ViewHelperHolder as BaseViewHolder
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import calendar.agenda.calendarplanner.agendaplanner.R
import intent.ColorUtils
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.event.EventHelper
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.IconSpan
import com.ralrazo.aurora.view.getEventColorHex
import dateutil.CalendarUtils
import dayview.DayEventItem
import dayview.MoonPhaseItem
import timetext.TimeTextFormatter

/**
 * Adapter for one day's list mixing three row kinds: DayEventItem rows (event or task),
 * MoonPhaseItem rows and plain String section titles. Any other item type falls through to the
 * title layout.
 */
class DayViewListAdapter(val context: Context) : BaseQuickAdapter<Any, BaseViewHolder>() {
    var textColor = 0
    var selectMode = false
    var clickListener: OnItemClickListener? = null

    private val dateFormat = DateUtils.buildDatePattern(
        showMonth = true,
        showDay = true,
        showHour = true,
        showMinute = true
    )
    /**
     * Shared by every birthday title span, so its bounds are set once in init instead of per bind.
     */
    private val birthdayIcon = AppCompatResources.getDrawable(
        context, R.drawable.ic_middle_birthday
    )!!
    private val fontScale = SharedPrefUtils.getFontScale()

    init {
        // Bounds must be set before IconSpan draws it; a drawable with empty bounds renders
        // nothing.
        birthdayIcon.setBounds(0, 0, birthdayIcon.intrinsicWidth, birthdayIcon.intrinsicHeight)
        birthdayIcon.mutate()
    }
    /**
     * Light-style colours apply only when the skin is light and colour style 0 is chosen; any
     * other style uses the dark variant of the event colour.
     */
    private val lightMode = SkinHelper.getSkinEntry(context).light && SharedPrefUtils.getColorStyle() == 0

    /**
     * Returns true when at least one of location, description or attachments exists. The caller
     * uses that result to show or hide the description line.
     */
    fun bindIconVisibility(helper: BaseViewHolder, eventBean: EventBean): Boolean {
        val hasLocation = eventBean.location.isNotEmpty()
        // A null descriptionSpan counts as no description.
        val hasDesc = !eventBean.descriptionSpan?.toString().isNullOrEmpty() && (eventBean.descriptionSpan?.toString()?.length ?: 0) > 0
        val hasAttachments = eventBean.attachmentsNotEmpty
        helper.setVisible(R.id.dayview_location_icon, hasLocation)
        helper.setVisible(R.id.dayview_subtask_icon, false)
        helper.setVisible(R.id.dayview_desc_icon, hasDesc)
        helper.setVisible(R.id.dayview_attachment_icon, hasAttachments)
        return hasLocation || hasDesc || hasAttachments
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is DayEventItem -> 1
            is MoonPhaseItem -> 2
            else -> 0
        }
    }

    override fun getItemLayoutRes(viewType: Int): Int {
        return when (viewType) {
            1 -> R.layout.adapter_dayview_event
            2 -> R.layout.adapter_dayview_moonphase
            else -> R.layout.adapter_dayview_title
        }
    }

    override fun convert(helper: BaseViewHolder, position: Int) {
        val itemData = getItem(position)
        when (itemData) {
            is DayEventItem -> {
                val eventData = itemData.dataItem
                if (eventData is EventBean) {
                    // hasAllDay decides whether the time range row is hidden further down. A
                    // non-all-day event spanning more than one day shows "all day" on its middle
                    // days, and on its first or last day only when that day's edge sits exactly on
                    // midnight.
                    var hasAllDay = if (!eventData.allDay) {
                        if (eventData.durationDays() > 1) {
                            val index = itemData.dayViewIndex
                            // First day of a multi-day event: a start exactly at day start (e.g.
                            // 00:00) is shown as all day, otherwise the start time alone is shown.
                            if (index == 0) {
                                if (CalendarUtils.getDayStart(eventData.startTime.time) == eventData.startTime.time) {
                                    helper.setText(
                                        R.id.dayview_start,
                                        helper.context.getString(R.string.event_all_day)
                                    )
                                    true
                                } else {
                                    helper.setText(
                                        R.id.dayview_start,
                                        DateUtils.formatTime(eventData.startTime.time)
                                    )
                                    false
                                }
                            } else if (index == itemData.dayCount - 1) {
                                if (CalendarUtils.getDayStart(eventData.endTime.time) == eventData.endTime.time) {
                                    helper.setText(
                                        R.id.dayview_start,
                                        helper.context.getString(R.string.event_all_day)
                                    )
                                    true
                                } else {
                                    helper.setText(
                                        R.id.dayview_start,
                                        CalendarUtils.formatDate(eventData.startTime.time, dateFormat)
                                    )
                                    false
                                }
                            } else {
                                helper.setText(
                                    R.id.dayview_start,
                                    helper.context.getString(R.string.event_all_day)
                                )
                                true
                            }
                        } else {
                            helper.setText(
                                R.id.dayview_start,
                                DateUtils.formatTime(eventData.startTime.time)
                            )
                            false
                        }
                    } else {
                        helper.setText(
                            R.id.dayview_start,
                            helper.context.getString(R.string.event_all_day)
                        )
                        true
                    }

                    val eventContact = eventData.eventContact
                    val tag = eventContact?.getTypeLabel(helper.context)
                    if (!tag.isNullOrBlank()) {
                        helper.setVisible(R.id.dayview_birthday_text_type, true)
                        helper.setText(R.id.dayview_birthday_text_type, tag)

                        val hasLocation = eventData.location.isNotEmpty()
                        val hasDesc = !eventData.descriptionSpan.isNullOrBlank()
                        val hasAttachments = eventData.attachmentsNotEmpty
                        // The separator next to the contact type label is hidden only when the row
                        // shows nothing else beside it: no location, description or attachments,
                        // and the time row is hidden because the event is all day.
                        helper.setVisible(
                            R.id.dayview_birthday_text_type_line,
                            !(!hasLocation && !hasDesc && !hasAttachments && hasAllDay)
                        )
                    } else {
                        helper.setVisible(R.id.dayview_birthday_text_type, false)
                        helper.setVisible(R.id.dayview_birthday_text_type_line, false)
                    }

                    // Flag 16 is the strike-through paint flag. It is cleared here because
                    // recycled holders may still carry it from a completed task row.
                    helper.removePaintFlags(R.id.dayview_title, 16)
                    helper.setVisible(R.id.dayview_subtask_icon, false)

                    // The theme colour set next overrides the colour applied here, so the final
                    // start-label colour comes from the skin.
                    helper.applyTextColor(R.id.dayview_start, textColor, false)
                    helper.setTextColor(
                        R.id.dayview_start,
                        SkinHelper.getThemeColor(helper.context, 87)
                    )

                    // Selection checkbox appears for events only in select mode; tasks always show
                    // it, as done/not-done state.
                    helper.setVisible(R.id.cb_select_all, selectMode)
                    if (selectMode) {
                        helper.setImageResource(
                            R.id.cb_select_all, if (eventData.selectState) R.drawable.checkbox_select_style
                            else R.drawable.checkbox_normal_style
                        )
                    }

                    if (hasAllDay) {
                        // Holders are recycled, so dayview_time is hidden here and shown again
                        // in the branch below.
                        helper.setVisible(R.id.dayview_time, false)
                    } else {
                        helper.setVisible(R.id.dayview_time, true)
                        helper.setText(R.id.dayview_time, TimeTextFormatter.formatTimeRange(itemData, helper.context, dateFormat))
                    }
                    val color = getEventColorHex(eventData, lightMode)
                    helper.setBackground(
                        R.id.dayview_type, SkinHelper.getShapeDrawable(
                            helper.context, "shape_rect_solid:${color}_corners:0"
                        )
                    )
                    val textPrimaryColor = SkinHelper.getThemeColor(helper.context, 87)
                    if (eventData.isBirthday) {
                        // Two leading spaces reserve room for the icon; the span covers only index
                        // 0, leaving one space as padding before the title.
                        val builder = SpannableString("  ${eventData.title}")
                        builder.setSpan(
                            IconSpan(
                                birthdayIcon,
                                helper.context,
                                1
                            ), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        helper.setContentText(R.id.dayview_title, builder)
                    } else {
                        helper.setContentText(R.id.dayview_title, eventData.title)
                    }

                    helper.setTextSize(R.id.dayview_title, 14 * fontScale)
                    helper.setTextSize(R.id.dayview_desc, 12 * fontScale)
                    helper.setTextColor(R.id.dayview_title, textPrimaryColor)
                    // Location wins over description for the second line; the description is shown
                    // only when location is empty.
                    helper.setContentText(
                        R.id.dayview_desc,
                        eventData.location.ifEmpty { eventData.descriptionSpan?.toString() ?: "" }
                    )
                    helper.setVisible(R.id.dayview_desc, bindIconVisibility(helper, eventData))

                    // Position is captured at bind time; if items move without a rebind, the
                    // listener receives the old index.
                    helper.setOnLongClick(helper.itemView) {
                        clickListener?.onItemClick(it, position)
                        true
                    }
                } else if (eventData is TaskBean) {
                    helper.setVisible(R.id.dayview_time, false)
                    helper.setVisible(R.id.cb_select_all, true)
                    helper.applyTextColor(R.id.dayview_start, textColor, false)
                    // In select mode the checkbox reflects selection; outside it, it reflects
                    // completion, so a done task looks checked.
                    if (selectMode && eventData.selectState) {
                        helper.setImageResource(
                            R.id.cb_select_all, R.drawable.checkbox_select_style
                        )
                    } else {
                        if (!selectMode && eventData.isEventDone()) {
                            helper.setImageResource(
                                R.id.cb_select_all, R.drawable.checkbox_select_style
                            )
                        } else {
                            helper.setImageResource(
                                R.id.cb_select_all, R.drawable.checkbox_normal_style
                            )
                        }
                    }

                    val color: String
                    if (eventData.isEventDone()) {
                        helper.setTextColor(
                            R.id.dayview_start,
                            SkinHelper.getThemeColor(helper.context, 30)
                        )
                        helper.setTextColor(
                            R.id.dayview_title,
                            SkinHelper.getThemeColor(helper.context, 30)
                        )
                        helper.addPaintFlags(R.id.dayview_title, 16)
                        // Done tasks use their task colour at alpha 50 to fade the colour bar
                        // along with the greyed title.
                        color = ColorUtils.toHex(
                            ColorUtils.withAlpha(
                                EventHelper.getTaskColor(eventData), 50
                            )
                        )
                    } else {
                        helper.setTextColor(
                            R.id.dayview_start,
                            SkinHelper.getThemeColor(helper.context, 87)
                        )
                        helper.setTextColor(
                            R.id.dayview_title,
                            SkinHelper.getThemeColor(helper.context, 87)
                        )
                        helper.removePaintFlags(R.id.dayview_title, 16)
                        // A task's own colorHex takes priority over the derived task colour.
                        color = eventData.colorHex ?: EventHelper.getTaskColorHex(eventData)
                    }
                    helper.setBackground(
                        R.id.dayview_type,
                        SkinHelper.getShapeDrawable(
                            helper.context,
                            "shape_rect_solid:${color}_corners:0"
                        )
                    )

                    // Tasks without a due date show the "no date" label instead of a time.
                    if (eventData.dueDateTime != null) {
                        if (eventData.allDay) {
                            helper.setText(
                                R.id.dayview_start,
                                helper.context.getString(R.string.event_all_day)
                            )
                        } else {
                            // The non-null assertion holds because the enclosing check already
                            // ensured dueDateTime is set.
                            helper.setText(
                                R.id.dayview_start,
                                DateUtils.formatTime(eventData.dueDateTime!!)
                            )
                        }
                    } else {
                        helper.setText(
                            R.id.dayview_start,
                            helper.context.getString(R.string.no_date)
                        )
                    }

                    helper.setTextSize(R.id.dayview_title, 14 * fontScale)
                    helper.setTextSize(R.id.dayview_desc, 12 * fontScale)
                    helper.setContentText(R.id.dayview_title, eventData.title)
                    helper.setContentText(R.id.dayview_desc, eventData.description)
                    helper.setOnLongClick(helper.itemView) {
                        clickListener?.onItemClick(it, position)
                        true
                    }
                    helper.setContentText(
                        R.id.dayview_desc, eventData.description
                    )
                    // The description line and its icon both depend only on the description text;
                    // tasks never show location or attachment icons.
                    helper.setVisible(
                        R.id.dayview_desc, eventData.description.length > 0
                    )
                    helper.setVisible(R.id.dayview_location_icon, false)
                    helper.setVisible(R.id.dayview_desc_icon, eventData.description.length > 0)
                    helper.setVisible(R.id.dayview_attachment_icon, false)
                    helper.setVisible(R.id.dayview_subtask_icon, eventData.subTaskList.isNotEmpty())
                }
            }

            is MoonPhaseItem -> {
                helper.setImageResource(R.id.dayview_moon, itemData.icon)
                helper.setText(R.id.dayview_moon_time, itemData.getTimeText(helper.context))
            }

            is String -> {
                helper.setText(R.id.dayview_type_title, itemData)
            }
        }

        // Runs for every row type after its content is bound, so styling can depend on position
        // and item kind.
        bindContainerStyle(helper, itemData, position)
    }

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
