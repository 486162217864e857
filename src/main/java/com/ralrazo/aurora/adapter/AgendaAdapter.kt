package com.ralrazo.aurora.adapter

import android.content.Context

import calendar.agenda.calendarplanner.agendaplanner.R

import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.calendarview.EventTimeHelper
import com.ralrazo.aurora.calendarview.LunarUtils
import com.ralrazo.aurora.database.contact.data.ContactData
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.model.EventInfo
import com.ralrazo.aurora.model.StickerItem
import app.calendar.date.CalendarPool
import com.ralrazo.aurora.pool.TimeUtils
import com.ralrazo.aurora.utils.DatePatternUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.EventColorUtils

import intent.ColorUtils as ColorHelper

import viewholder.StickerHolder

import baseadapter.BaseAdapter
import app.recycler.ViewHelperHolder as BaseViewHolder

/**
 * Flat agenda list whose row kind depends only on each item's runtime class: Long is a month
 * header, String is a time header, Boolean is the empty-day row, EventInfo is an event row, and
 * StickerItem is a sticker-only day.
 */
class AgendaAdapter(mContext: Context) : BaseAdapter<Any>() {
    private var typeDateHeader = 0
    private val typeEvent = 2
    private val typeTime = 3
    private val typeEmpty = 4
    val typeSticker = 5
    private val typeDayEvent = 1

    private val skinEntry = SkinHelper.getSkinEntry(mContext)
    private var textScale = 1f
    private val monthFormat = DatePatternUtils.getPattern(true, true,
        isContainHan = true
    )
    private val timeFormat = DatePatternUtils.getPattern(
        showMonth = true,
        showDay = true,
        isContainHan = true,
        isAmPmShort = true
    )
    private val dayFormat = DatePatternUtils.getPattern(
        showDay = true
    )
    private val weekFormat = DatePatternUtils.getPattern(
        showWeek = true
    )

    /**
     * Keyed by TimeUtils.getDayKey of a day, with the sticker name as the value. The whole map is
     * replaced on each set, so a missing key means that day has no sticker.
     */
    private var dateWithSticker: Map<Long, String> = mapOf()


    /**
     * This only stores the map. Rows already bound keep their old sticker until they are bound
     * again.
     */
    fun setDateWithSticker(dateWithSticker: Map<Long, String>) {
        this.dateWithSticker = dateWithSticker
    }

    /**
     * Any other item class falls back to the month header layout, but bindView draws nothing for
     * it because only a Long is bound there.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        val itemType = if (item is Long) {
            typeDateHeader
        } else if (item is String) {
            typeTime
        } else if (item is Boolean) {
            typeEmpty
        } else if (item is EventInfo) {
            // A non-zero dayTime marks the first event of a day, which shows the date column. A
            // zero dayTime is a later event of the same day and is drawn without a date.
            if ((getItem(position) as EventInfo).dayTime != 0L) {
                typeEvent
            } else {
                typeDayEvent
            }
        } else if (item is StickerItem) {
            typeSticker
        } else {
            typeDateHeader
        }
        return itemType
    }

    override fun getItemLayout(viewType: Int): Int {
        // typeEvent and typeDayEvent share one layout. bindView tells them apart by toggling the
        // date group and spacers.
        return if (viewType == typeDateHeader) {
            R.layout.adapter_agenda_year_month
        } else if (viewType == typeTime) {
            R.layout.adapter_agenda_time
        } else if (viewType == typeEvent || viewType == typeDayEvent) {
            R.layout.adapter_agenda_day_week_event
        } else if (viewType == typeSticker) {
            R.layout.adapter_agenda_sticker
        } else if (viewType == typeEmpty) {
            R.layout.adapter_agenda_day_event_empty
        } else {
            R.layout.adapter_agenda_day_week_event
        }
    }

    override fun bindView(holder: BaseViewHolder, position: Int) {
        // Read once per bind, so the today highlight and the empty-day row use the same instant.
        val time = System.currentTimeMillis()
        val item = getItem(position)
        val viewType = getItemViewType(position)
        if (viewType == typeDateHeader) {
            if (item is Long) {
                if (showLunar) {
                    // The pooled calendar is released when the use block ends, even if formatting
                    // throws.
                    CalendarPool.obtain().use {
                        val calendar =
                            com.ralrazo.aurora.calendarview.Calendar(it.getCalendar().apply {
                                timeInMillis = item
                            })
                        holder.setText(
                            R.id.adapter_agenda_date_month,
                            "${TimeUtils.formatDate(item, monthFormat)} ${
                                LunarUtils.getLunarYearMonth(
                                    calendar
                                )
                            }"
                        )
                    }
                } else {
                    holder.setText(
                        R.id.adapter_agenda_date_month,
                        TimeUtils.formatDate(item, monthFormat)
                    )
                }

            }
        } else if (viewType == typeDayEvent || viewType == typeEvent) {
            // Rows are recycled, so each visibility below is set both ways rather than only
            // switched on.
            if (position == dataList.size - 1) {
                //最后一个
                holder.setVisible(R.id.view_place10, true)
            } else {
                holder.setVisible(R.id.view_place10, false)
            }
            if (item is EventInfo) {
                // Bottom spacing is also added before a following time header, unless this event
                // starts today.
                if (position < dataList.size - 1) {
                    if (getItem(position + 1) is String) {
                        val eventStart = item.startTime
                        if (!TimeUtils.isToday(eventStart)) {
                            //                     下一个标题，item
                            holder.setVisible(R.id.view_place10, true)
                        }
                    }
                }
                val needLightText = skinEntry.light
                val isColorPalette = item.isColorPalette
                val colorPalette = item.eventData.colorInt
                val bgColor =
                    EventColorUtils.getEventBgColor(
                        needLightText,
                        isActive = true,
                        isColorPalette = isColorPalette,
                        colorPalette
                    )
                val contentColor = EventColorUtils.getEventContentColor(
                    needLightText,
                    isActive = true,
                    isColorPalette = isColorPalette,
                    colorPalette,
                    isBgColor = false
                )
                holder.setBackgroundColor(R.id.adapter_agenda_event_bg, bgColor)
                // Style 0 shows a colored bar. Any other style makes the bar invisible but keeps
                // its space, so the text does not shift between styles.
                if (SharedPrefUtils.getAgendaColorStyle() == 0) {
                    holder.setBackgroundColor(R.id.adapter_agenda_event_color, contentColor)
                    holder.setVisible(R.id.adapter_agenda_event_color, true)
                } else {
                    holder.setVisibleOrInvisible(R.id.adapter_agenda_event_color, false)
                }

                holder.setTitleText(R.id.adapter_agenda_event_title, item.eventData.eventTitle)
                holder.setTextSize(R.id.adapter_agenda_event_title, 14 * textScale)

                val defaultTextColor =
                    EventColorUtils.getEventTitleColor(needLightText, isActive = true, textColor = contentColor)
                holder.setTextColor(R.id.adapter_agenda_event_title, defaultTextColor)
                holder.setText(
                    R.id.adapter_agenda_event_time,
                    EventTimeHelper.getEventTimeText(item, holder.context, timeFormat)
                )
                holder.setTextSize(R.id.adapter_agenda_event_time, 12 * textScale)
                val timeColor: Int =
                    EventColorUtils.getSecondaryTextColor(holder.context)
                holder.setTextColor(R.id.adapter_agenda_event_time, timeColor)
                holder.setTextColor(R.id.birthday_text_type, timeColor)
                holder.setBackgroundColor(R.id.birthday_text_type_line, timeColor)
                // Hidden here for every event type. Only the task branch shows it again, so a
                // reused task row does not keep its checkbox.
                holder.setVisible(R.id.adapter_agenda_task_status, false)
                holder.setVisible(R.id.adapter_agenda_birthday, item.eventData.isBirthdayType)
                if (item.eventData is EventBean) {
                    holder.setImageTint(R.id.adapter_agenda_birthday, defaultTextColor)
                    // The contact label line appears only for a non-blank label. A null contact or
                    // a blank label hides both the text and its divider.
                    val contact: ContactData? = (item.eventData as EventBean).eventContact
                    val contactType = contact?.getTypeLabel(holder.context)
                    if (!contactType.isNullOrBlank()) {
                        holder.setVisible(R.id.birthday_text_type, true)
                        holder.setText(R.id.birthday_text_type, contactType)
                        holder.setVisible(R.id.birthday_text_type_line, true)
                    } else {
                        holder.setVisible(R.id.birthday_text_type, false)
                        holder.setVisible(R.id.birthday_text_type_line, false)
                    }
                    // Clears the same flag that done tasks add, because this row may have been a
                    // done task before it was reused.
                    holder.removePaintFlags(R.id.adapter_agenda_event_title, 16)
                    val eventBean = (item.eventData as EventBean)
                    // The text is hidden only when both fields are blank. Otherwise location is
                    // preferred and description is used only when location is empty.
                    if (eventBean.location.isBlank() && eventBean.description.isBlank()) {
                        holder.setVisible(R.id.adapter_agenda_event_desc, false)
                    } else {
                        holder.setVisible(R.id.adapter_agenda_event_desc, true)
                        holder.setTextColor(R.id.adapter_agenda_event_desc, timeColor)
                        holder.setTextColor(R.id.adapter_agenda_event_desc, timeColor)
                        val desc = (item.eventData as EventBean).location.ifEmpty {
                            (item.eventData as EventBean).description
                        }
                        holder.setDescText(R.id.adapter_agenda_event_desc, desc)
                    }
                    holder.setTextSize(R.id.adapter_agenda_event_desc, 12 * textScale)
                    holder.setVisible(
                        R.id.adapter_agenda_event_reminder_icon,
                        (item.eventData as EventBean).hasReminder
                    )
                    holder.setVisible(
                        R.id.adapter_agenda_event_repeat_icon,
                        (item.eventData as EventBean).repeatValid
                    )

                    holder.setVisible(
                        R.id.adapter_agenda_event_location_icon,
                        (item.eventData as EventBean).location.isNotEmpty()
                    )
                    holder.setVisible(
                        R.id.adapter_agenda_event_desc_icon,
                        (item.eventData as EventBean).description.isNotEmpty()
                    )

                    holder.setVisible(
                        R.id.adapter_agenda_event_attachment_icon,
                        (item.eventData as EventBean).attachmentsNotEmpty
                    )



                    holder.setImageTint(R.id.adapter_agenda_event_reminder_icon, timeColor)
                    holder.setImageTint(R.id.adapter_agenda_event_repeat_icon, timeColor)
                    holder.setImageTint(R.id.adapter_agenda_event_location_icon, timeColor)
                    holder.setImageTint(R.id.adapter_agenda_event_desc_icon, timeColor)
                    holder.setImageTint(R.id.adapter_agenda_event_attachment_icon, timeColor)

                } else if (item.eventData is TaskBean) {
                    holder.setVisible(R.id.birthday_text_type, false)
                    holder.setVisible(R.id.birthday_text_type_line, false)
                    if (!(item.eventData as TaskBean).description.isBlank()) {
                        holder.setVisible(R.id.adapter_agenda_event_desc, true)
                        holder.setTextColor(R.id.adapter_agenda_event_desc, timeColor)
                        holder.setText(
                            R.id.adapter_agenda_event_desc,
                            (item.eventData as TaskBean).description
                        )
                    } else {
                        holder.setVisible(R.id.adapter_agenda_event_desc, false)
                    }
                    holder.setTextSize(R.id.adapter_agenda_event_desc, 12 * textScale)

                    holder.setVisible(
                        R.id.adapter_agenda_event_reminder_icon,
                        (item.eventData as TaskBean).hasReminder
                    )
                    holder.setVisible(
                        R.id.adapter_agenda_event_repeat_icon,
                        (item.eventData as TaskBean).repeat?.isValid == true
                    )

                    holder.setVisible(R.id.adapter_agenda_event_location_icon, false)
                    holder.setVisible(R.id.adapter_agenda_event_desc_icon, false)
                    holder.setVisible(R.id.adapter_agenda_event_attachment_icon, false)
                    holder.setImageTint(R.id.adapter_agenda_event_reminder_icon, timeColor)
                    holder.setImageTint(R.id.adapter_agenda_event_repeat_icon, timeColor)
                    holder.setVisible(R.id.adapter_agenda_task_status, true)
                    val done = (item.eventData as TaskBean).isEventDone()
                    holder.setImageResource(
                        R.id.adapter_agenda_task_status,
                        if (done) {
                            R.drawable.checkbox_select_style
                        } else {
                            R.drawable.checkbox_normal_style
                        }
                    )
                    // A done task gets the added paint flag and a faded copy of the title color.
                    // The else branch restores both, since the title color from above may have
                    // been overridden on an earlier bind.
                    if (done) {
                        holder.addPaintFlags(R.id.adapter_agenda_event_title, 16)
                        holder.setTextColor(
                            R.id.adapter_agenda_event_title,
                            ColorHelper.withAlpha(defaultTextColor, 30)
                        )
                    } else {
                        holder.setTextColor(R.id.adapter_agenda_event_title, defaultTextColor)
                        holder.removePaintFlags(R.id.adapter_agenda_event_title, 16)
                    }
                    holder.setImageTint(R.id.adapter_agenda_task_status, timeColor)

                } else {
                    holder.setVisible(R.id.birthday_text_type, false)
                    holder.setVisible(R.id.birthday_text_type_line, false)
                    holder.setVisible(R.id.adapter_agenda_event_desc, false)
                    holder.setVisible(R.id.adapter_agenda_event_reminder_icon, false)
                }
                // Only the first event of a day fills the date column: day, weekday, lunar day and
                // sticker. Later events of that day hide that column and use the small top spacer.
                if (viewType == typeEvent) {
                    if (showLunar) {
                        CalendarPool.obtain().use {
                            val calendar =
                                com.ralrazo.aurora.calendarview.Calendar(it.getCalendar().apply {
                                    timeInMillis = item.dayTime
                                })
                            LunarUtils.initLunar(calendar)
                            val dayLunar = LunarUtils.getLunarDay(calendar)
                            holder.setText(R.id.adapter_agenda_date_day_lunar, dayLunar)
                            holder.setVisible(R.id.adapter_agenda_date_day_lunar, true)
                        }
                    } else {
                        holder.setVisible(R.id.adapter_agenda_date_day_lunar, false)
                    }
                    // The sticker is matched by the event's dayTime, not by startTime.
                    val sticker = dateWithSticker[TimeUtils.getDayKey(item.dayTime)]
                    holder.setVisible(R.id.adapter_agenda_sticker, sticker != null)
                    sticker?.let {
                        StickerHolder((holder.itemView)).loadSticker(
                            R.id.adapter_agenda_sticker, it
                        )
                    }
                    holder.setVisible(R.id.group_agenda_date, true)
                    // The first event right under a time header gets the small top spacer only
                    // when it starts today. Every other first-of-day row gets the large one.
                    if (position > 0 && getItem(position - 1) is String
                        && TimeUtils.isToday(item.startTime)
                    ) {
                        holder.setVisible(R.id.view_place16, false)
                        holder.setVisible(R.id.view_place4, true)
                    } else {
                        holder.setVisible(R.id.view_place16, true)
                        holder.setVisible(R.id.view_place4, false)
                    }

                    holder.setText(
                        R.id.adapter_agenda_date_day,
                        TimeUtils.formatDay(
                            item.dayTime,
                            dayFormat
                        )
                    )
                    holder.setText(
                        R.id.adapter_agenda_date_week,
                        TimeUtils.formatDate(
                            item.dayTime,
                            weekFormat
                        )
                    )

                    val today =
                        TimeUtils.isSameDay(
                            item.dayTime,
                            time
                        )
                    // The highlight compares the row's day with the time read at the start of this
                    // bind.
                    if (today) {
                        holder.setTextColor(R.id.adapter_agenda_date_day, SkinHelper.getPrimaryColor(skinEntry))
                        holder.setTextColor(R.id.adapter_agenda_date_week, SkinHelper.getPrimaryColor(skinEntry))
                    } else {
                        holder.setTextColor(R.id.adapter_agenda_date_day, SkinHelper.getTextColor(skinEntry, 100))
                        holder.setTextColor(R.id.adapter_agenda_date_week, SkinHelper.getTextColor(skinEntry, 100))
                    }


                } else {
                    holder.setVisible(R.id.view_place16, false)
                    holder.setVisible(R.id.view_place4, true)

                    holder.setVisible(R.id.group_agenda_date, false)
                    holder.setVisible(R.id.adapter_agenda_sticker, false)
                    holder.setVisible(R.id.adapter_agenda_date_day_lunar, false)

                }
                bindEventExtras(holder, item, position)

            }

        } else if (viewType == typeTime) {
            if (item is String) {
                holder.setText(R.id.adapter_agenda_time, item)
            }
        } else if (viewType == typeEmpty) {
            // The empty row always shows the current date. The Boolean item's value is never read.
            holder.setText(
                R.id.adapter_agenda_date_day,
                TimeUtils.formatDay(time, dayFormat)
            )
            holder.setText(
                R.id.adapter_agenda_date_week,
                TimeUtils.formatDate(time, weekFormat)
            )
            val sticker = dateWithSticker[TimeUtils.getDayKey(time)]
            // A sticker for today replaces the empty placeholder, so exactly one of the two is
            // visible.
            holder.setVisible(R.id.adapter_agenda_empty, sticker == null)
            holder.setVisible(R.id.adapter_agenda_sticker, sticker != null)
            sticker?.let {
                StickerHolder((holder.itemView)).loadSticker(
                    R.id.adapter_agenda_sticker, it
                )
            }

        } else if (viewType == typeSticker) {
            if (item is StickerItem) {
                holder.setText(
                    R.id.adapter_agenda_date_week,
                    TimeUtils.formatDate(
                        item.dayTime,
                        weekFormat
                    )
                )
                holder.setText(
                    R.id.adapter_agenda_date_day,
                    TimeUtils.formatDay(item.dayTime, dayFormat)
                )
                StickerHolder((holder.itemView)).loadSticker(
                    R.id.adapter_agenda_sticker, item.stickerName
                )

            }


        }


    }

    /**
     * The base sizes are 14 for titles and 12 for times and descriptions, scaled by this value.
     * For example, a scale of 1.2 gives 16.8 and 14.4. The new scale applies only to rows bound
     * after this call.
     */
    fun setTextScale(textScale: Float) {
        this.textScale = textScale
    }


    /**
     * Checked at bind time, for both the month header text and the per-day lunar label.
     */
    private var showLunar = false
    fun setShowLunar(value: Boolean) {
        showLunar = value
    }


}
