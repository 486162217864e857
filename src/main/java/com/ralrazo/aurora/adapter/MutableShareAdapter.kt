package com.ralrazo.aurora.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinViewHolderAdapter
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.utils.DateFormatUtils
import com.ralrazo.aurora.view.NotiMissIconSpan
import com.ralrazo.aurora.view.getEventColorHex
import intent.ColorUtils
import skin.SkinViewHolder

/**
 * Mixes String section headers with EventBean and TaskBean rows. hideTitle switches every item row
 * to the compact layout.
 */
class MutableShareAdapter(
    context: Context
) : SkinViewHolderAdapter() {

    /**
     * Bounds are set once to the intrinsic size. mutate() gives this drawable its own state, so
     * changes to it do not reach other drawables loaded from the same resource.
     */
    private val birthdayIcon = ContextCompat.getDrawable(context, R.drawable.ic_middle_birthday)!!.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        mutate()
    }

    /**
     * Both are created on first use with the holder's context, tinted once, then reused for every
     * row.
     */
    lateinit var locationDrawable: Drawable
    lateinit var descDrawable: Drawable

    var hideTitle = false
    var showDesc = false
    /**
     * Multi-day events that start after this instant show their start time. Earlier ones show the
     * all-day label. The value is compared in epoch millis against startTime.time.
     */
    var viewDayStart = 0L

    var defaultTimeStyle = 0
    var compactTimeStyle = 0

    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            0 -> R.layout.adapter_mutable_share_hide_title
            2 -> R.layout.adapter_dayview_title
            else -> R.layout.adapter_mutable_share_show_loc_desc
        }
    }

    /**
     * The view types must match getLayoutRes: 2 is a header, 0 the compact row, 1 the full row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            getItem(position) is String -> 2
            hideTitle -> 0
            else -> 1
        }
    }

    /**
     * Views are recycled across items, so each branch sets the visibility of status, end, location
     * and description itself.
     */
    override fun bindSkinViewHolder(holder: SkinViewHolder, position: Int) {
        val item = getItem(position)
        if (item is String) {
            holder.setText(R.id.dayview_type_title, item)
            holder.setTextColorSkin(R.id.dayview_type_title, "black-30")
            return
        }
        if (item is EventBean || item is TaskBean) {
            // The compact layout draws the time with the compact style. The full layout uses the
            // default style.
            holder.setTextStyle(R.id.mutable_share_time, if (hideTitle) compactTimeStyle else defaultTimeStyle, false)
            holder.setTextStyle(R.id.dayview_start, defaultTimeStyle, false)
            // The item's own color is used first. In the compact branch a null color falls back to
            // the repository color.
            var backColor: Int? = null
            var showColor: String? = null
            if (item is EventBean) {
                backColor = item.colorInt
            } else if (item is TaskBean) {
                backColor = item.colorInt
            }
            if (hideTitle) {
                holder.setVisible(R.id.dayview_status, false)
                if (item is TaskBean) {
                    if (item.isAllDayType) {
                        holder.setText(
                            R.id.mutable_share_time,
                            holder.context.getString(R.string.event_all_day)
                        )
                    } else {
                        holder.setText(
                            R.id.mutable_share_time,
                            DateFormatUtils.formatDateDefault(item.dueDateTime!!)
                        )
                    }
                    if (backColor == null) {
                        backColor = EventRepository.getTaskColorInt(item)
                    }
                } else if (item is EventBean) {
                    if (item.isAllDayType) {
                        holder.setText(
                            R.id.mutable_share_time,
                            holder.context.getString(R.string.event_all_day)
                        )
                    } else if (item.durationDays() > 1) {
                        // For example, a three-day event that began before viewDayStart shows "all
                        // day" instead of a clock time.
                        if (viewDayStart < item.startTime.time) {
                            holder.setText(
                                R.id.mutable_share_time,
                                DateFormatUtils.formatDateDefault(item.startTime.time)
                            )
                        } else {
                            holder.setText(
                                R.id.mutable_share_time,
                                holder.context.getString(R.string.event_all_day)
                            )
                        }
                    } else {
                        holder.setText(
                            R.id.mutable_share_time,
                            DateFormatUtils.formatDateDefault(item.startTime.time) + " - " + DateFormatUtils.formatDateDefault(item.endTime.time)
                        )
                    }

                    // 事件颜色
                    if (backColor == null) {
                        backColor = EventRepository.getEventColorInt(item)
                    }
                }
                if (backColor != null) {
                    val tintColor = backColor
                    holder.setBackgroundColorAt(R.id.mutable_share_type, tintColor)
                    // The title background is a faint copy of the type color, using alpha 30.
                    holder.setBackgroundColorAt(R.id.mutable_share_title, ColorUtils.withAlpha(tintColor, 30))
                }
            } else {
                if (item is TaskBean) {
                    holder.setVisible(R.id.dayview_status, true)
                    holder.setImageResourceAt(
                        R.id.dayview_status,
                        if (item.isEventDone())
                            R.drawable.checkbox_select_style
                        else R.drawable.checkbox_normal_style
                    )
                    // Without its own hex, a task's group id is placed into the skin spec in place
                    // of a color.
                    showColor = if (item.colorHex != null)
                        item.colorHex
                    else EventRepository.getTaskGroupId(item)

                    // Tasks have only a due time, so the end field stays hidden.
                    holder.setVisible(R.id.dayview_end, false)
                    if (item.isAllDayType) {
                        holder.setText(
                            R.id.dayview_start,
                            holder.context.getString(R.string.event_all_day)
                        )
                    } else {
                        holder.setText(
                            R.id.dayview_start,
                            DateFormatUtils.formatDateDefault(item.dueDateTime!!)
                        )
                    }

                    // Tasks carry no location, so this view is always hidden for them.
                    holder.setVisible(R.id.dayview_loc, false) // 日程没有地点信息
                    holder.setVisible(R.id.dayview_desc, showDesc && item.description.isNotEmpty())

                    if (showDesc) {
                        if (item.description.isNotEmpty()) {
                            if (!::descDrawable.isInitialized) {
                                descDrawable = ContextCompat.getDrawable(holder.context, R.drawable.event_item_ic_desc)!!
                                descDrawable.setTint(ColorUtils.withAlpha(Color.BLACK, 30))
                            }
                            // The leading space is a placeholder. The ImageSpan covers index 0 to
                            // 1, so the icon is drawn in its place before the text.
                            val text = " ${item.description}"
                            val builder = SpannableString(text)
                            descDrawable.also { drawable ->
                                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                                builder.setSpan(ImageSpan(drawable,
                                    ImageSpan.ALIGN_BOTTOM), 0, 1,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                            holder.setText(R.id.dayview_desc, builder)
                        }
                    }
                } else if (item is EventBean) {
                    holder.setVisible(R.id.dayview_status, false)
                    showColor = item.getEventColorHex(false)
                    if (item.allDay) {
                        holder.setText(
                            R.id.dayview_start,
                            holder.context.getString(R.string.event_all_day)
                        )
                        holder.setVisible(R.id.dayview_end, false)
                    } else if (item.durationDays() > 1) {
                        holder.setVisible(R.id.dayview_end, false)
                        if (viewDayStart < item.startTime.time) {
                            holder.setText(
                                R.id.dayview_start,
                                DateFormatUtils.formatDateDefault(item.startTime.time)
                            )
                        } else {
                            holder.setText(
                                R.id.dayview_start,
                                holder.context.getString(R.string.event_all_day)
                            )
                        }
                    } else {
                        holder.setVisible(R.id.dayview_end, true)
                        holder.setText(
                            R.id.dayview_start,
                            DateFormatUtils.formatDateDefault(item.startTime.time)
                        )
                        holder.setText(
                            R.id.dayview_end,
                            DateFormatUtils.formatDateDefault(item.endTime.time)
                        )
                    }

                    holder.setVisible(R.id.dayview_loc, showDesc && item.location.isNotEmpty())
                    holder.setVisible(
                        R.id.dayview_desc,
                        showDesc && item.descriptionSpan != null && !item.descriptionSpan!!.isBlank()
                    )

                    if (showDesc) {
                        if (item.location.isNotEmpty()) {
                            if (!::locationDrawable.isInitialized) {
                                locationDrawable = ContextCompat.getDrawable(holder.context, R.drawable.event_item_ic_location)!!
                                locationDrawable.setTint(ColorUtils.withAlpha(Color.BLACK, 30))
                            }
                            val text = " ${item.location}"
                            val builder = SpannableString(text)
                            locationDrawable.also { drawable ->
                                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                                builder.setSpan(ImageSpan(drawable,
                                    ImageSpan.ALIGN_BOTTOM), 0, 1,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                            holder.setText(R.id.dayview_loc, builder)
                        }
                        if (item.descriptionSpan != null && !item.descriptionSpan!!.isBlank()) {
                            if (!::descDrawable.isInitialized) {
                                descDrawable = ContextCompat.getDrawable(holder.context, R.drawable.event_item_ic_desc)!!
                                descDrawable.setTint(ColorUtils.withAlpha(Color.BLACK, 30))
                            }
                            // The builder copies descriptionSpan and inserts the space at index 0.
                            // Existing spans shift right by one, and the icon takes the first
                            // character.
                            val iconPlaceholder = " "
                            val builder: Spannable =
                                if (item.descriptionSpan == null)
                                    SpannableString(iconPlaceholder) else
                                    SpannableStringBuilder(item.descriptionSpan!!).insert(0, iconPlaceholder)
                            descDrawable.also { drawable ->
                                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                                builder.setSpan(ImageSpan(drawable,
                                    ImageSpan.ALIGN_BOTTOM), 0, 1,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            }
                            holder.setText(R.id.dayview_desc, builder)
                        }
                    }
                }
                if (showColor != null) {
                    // The skin spec gives a solid rectangle with no rounded corners in showColor.
                    holder.setBackgroundSkin(R.id.dayview_type, "shape_rect_solid:${showColor}_corners:0")
                }

                // 标题
                if (item is EventBean && item.isBirthday) {
                    // There are two leading spaces: the first is replaced by the birthday icon
                    // span, and the second separates the icon from the title.
                    val title = "  ${item.eventTitle}"
                    val builder = SpannableString(title)
                    builder.setSpan(
                        NotiMissIconSpan(birthdayIcon, holder.context, 1),
                        0,
                        1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    holder.setLabelText(R.id.dayview_title, builder)
                } else {
                    holder.setLabelText(
                        R.id.dayview_title,
                        when {
                            item is TaskBean -> item.eventTitle
                            item is EventBean -> item.eventTitle
                            else -> ""
                        }
                    )
                }
            }
        }
    }
}
