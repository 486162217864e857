package app.adapter

import android.graphics.Typeface
import android.view.View
import androidx.core.content.res.ResourcesCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.SkinViewHolderAdapter
import com.ralrazo.aurora.database.event.data.EventBean
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.helper.AgendaWidgetRenderer
import com.ralrazo.aurora.manager.CalendarColorManager
import app.calendar.model.AgendaBaseItem
import app.calendar.model.AgendaEmptyItem
import app.calendar.model.EventTimeModel
import app.calendar.model.AgendaIconModel
import app.calendar.model.CalendarItem
import app.calendar.model.DerivedEventTime
import com.ralrazo.aurora.model.EventData
import app.calendar.model.EventInfo
import app.calendar.model.TimeStringEvent
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.getBarColor
import com.ralrazo.aurora.view.getBgColor
import com.ralrazo.aurora.view.getTintColor
import com.ralrazo.aurora.widget.WidgetDateState
import app.recycler.ViewHelperHolder
import skin.SkinViewHolder
import agenda.refresh.AgendaPerfTracker

/**
 * Agenda list adapter. View types 1–5 map to dedicated layouts. Any other item gets type 0 and the
 * plain event row layout.
 */
class AgendaAdapter : SkinViewHolderAdapter() {

    private var listener: OnItemLongClickListener? = null
    /**
     * Both flags are read once here and cached. Later preference changes only take effect after
     * refreshPrefs().
     */
    private var showLocation: Boolean = SharedPrefUtils.isAgendaShowLocation()
    private var showDescription: Boolean = SharedPrefUtils.isAgendaShowDescription()

    interface OnItemLongClickListener {
        fun onItemLongClick(data: AgendaBaseItem, view: View, position: Int): Boolean
    }

    fun setListener(listener: OnItemLongClickListener?) {
        this.listener = listener
    }

    /**
     * This updates only the cached flags. Rows already on screen keep their old text until they
     * are bound again.
     */
    fun refreshPrefs() {
        if (showLocation != SharedPrefUtils.isAgendaShowLocation()) {
            showLocation = SharedPrefUtils.isAgendaShowLocation()
        }
        if (showDescription != SharedPrefUtils.isAgendaShowDescription()) {
            showDescription = SharedPrefUtils.isAgendaShowDescription()
        }
    }

    /**
     * These numbers must match the ones returned by getItemViewType. A mismatch would inflate the
     * wrong layout for an item.
     */
    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            1 -> R.layout.adapter_agenda_year_month
            2 -> R.layout.adapter_agenda_timeline
            3 -> R.layout.adapter_agenda_day_empty
            4 -> R.layout.adapter_agenda_icons
            5 -> R.layout.adapter_agenda_day_event_first
            else -> R.layout.adapter_agenda_day_event
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The first matching branch wins. Reordering the checks changes the layout chosen for any
        // item that matches more than one type.
        return when (getItem(position)) {
            is CalendarItem -> 1
            is TimeStringEvent -> 2
            is AgendaEmptyItem -> 3
            is AgendaIconModel -> 4
            is DerivedEventTime -> 5
            else -> 0
        }
    }

    override fun bindSkinViewHolder(holder: SkinViewHolder, position: Int) {
        // The start time is taken before the item lookup, so the recorded time covers the whole
        // bind.
        val startMs = AgendaPerfTracker.getElapsedRealtimeIfEnabled()
        val data = getItem(position) as AgendaBaseItem?
        try {
            // Items must be non-null. A null item throws here.
            bindItem(holder, position, data!!)
        } finally {
            // Bind timing is recorded whether binding succeeded or threw
            AgendaPerfTracker.recordFrameTime(
                startMs = startMs,
                viewType = getItemViewType(position),
                adapterPosition = position,
                itemKey = data!!.javaClass.simpleName,
                eventId = data.getEventId(),
                dayTime = data.getDayTime()
            )
        }
    }

    private fun bindItem(holder: SkinViewHolder, position: Int, data: AgendaBaseItem) {
        // The listener is set again on every bind because rows are recycled. With no listener it
        // returns false, so the long press is not consumed.
        holder.itemView.setOnLongClickListener {
            // The position is the one captured at bind time.
            listener?.onItemLongClick(data, holder.itemView, position) ?: false
        }

        when (data) {
            is TimeStringEvent -> {
                holder.setTextAt(R.id.adapter_agenda_time, data.getTimeString())
            }

            is AgendaEmptyItem -> {
                val primary = SkinHelper.getSkinPrimary(holder.context)
                val textPrimary = SkinHelper.getTextColorShade(holder.context, 100)
                AgendaWidgetRenderer.bindEmptyDay(
                    skinHolder = holder,
                    majorCircle = primary,
                    majorHover = textPrimary,
                    agendaModel = data,
                    widgetToday = WidgetDateState()
                )
            }

            is CalendarItem -> {
                AgendaWidgetRenderer.bindMonthHeader(
                    skinHolder = holder,
                    agendaModel = data
                )
            }

            is AgendaIconModel -> {
                val primary = SkinHelper.getSkinPrimary(holder.context)
                val textPrimary = SkinHelper.getTextColorShade(holder.context, 100)
                AgendaWidgetRenderer.bindDay(
                    skinHolder = holder,
                    majorCircle = primary,
                    majorHover = textPrimary,
                    agendaModel = data,
                    widgetToday = WidgetDateState()
                )
            }

            else -> {
                // Only DerivedEventTime and EventTimeModel rows are styled here. Any other item
                // gets nothing beyond the long-click listener.
                val derived = data as? DerivedEventTime
                val eventModel = data as? EventTimeModel
                if (derived != null || eventModel != null) {
                    // When an item is both types, the DerivedEventTime info is used.
                    val eventInfo: EventInfo = derived?.getEventInfo() ?: eventModel!!.getEventInfo()
                    val skinEntry = SkinHelper.getCurrentSkinEntry(holder.context)
                    val colorInt = getBarColor(
                        isLight = skinEntry.light,
                        isNewSkin = true,
                        eventColor = eventInfo.color,
                        eventCustomColor = eventInfo.eventData.colorInt,
                        checkDefaultColor = true
                    )
                    // A mixed background is computed only for a dark skin with colour style 0. The
                    // custom colour is preferred over the calendar colour.
                    val bgColor = if (skinEntry.light || SharedPrefUtils.getEventColorStyle() != 0) {
                        null
                    } else {
                        CalendarColorManager.mixColor(
                            eventInfo.eventData.colorInt ?: eventInfo.color,
                            -1,
                            30
                        )
                    }
                    val tintColor = getTintColor(skinEntry.light, true, colorInt, bgColor)
                    holder.setBackgroundColorAt(
                        R.id.adapter_agenda_event_bg,
                        getBgColor(
                            isLight = skinEntry.light,
                            isNewSkin = true,
                            eventColor = eventInfo.color,
                            eventCustomColor = eventInfo.eventData.colorInt
                        )
                    )
                    // Both branches set the colour bar state, so a recycled row never keeps the
                    // previous row's bar.
                    if (SharedPrefUtils.getEventColorStyle() == 0) {
                        holder.setBackgroundColorAt(R.id.adapter_agenda_event_color, colorInt)
                        holder.setVisibleAt(R.id.adapter_agenda_event_color, true)
                    } else {
                        holder.setVisibleOrInvisibleAt(R.id.adapter_agenda_event_color, false)
                    }
                    val density = SharedPrefUtils.getFontSizeScale()
                    // The sizes scale with the stored factor. For example, 1.2 gives 16.8 and
                    // 14.4.
                    val textSize = 14f * density
                    val smallTextSize = 12f * density
                    if (derived != null) {
                        AgendaWidgetRenderer.renderEventWithToday(
                            context = holder.context,
                            skinHolder = holder,
                            agendaModel = derived,
                            widgetToday = WidgetDateState(),
                            titleSizeSp = textSize,
                            subSizeSp = smallTextSize,
                            isLightOnDarkText = !skinEntry.light,
                            majorText = tintColor,
                            majorCircle = SkinHelper.getPrimaryColor100(skinEntry),
                            majorHover = SkinHelper.getTextColorShade(holder.context, 100)
                        )
                    } else {
                        AgendaWidgetRenderer.renderAgendaModel(
                            context = holder.context,
                            skinHolder = holder,
                            agendaModel = eventModel!!,
                            titleSizeSp = textSize,
                            subSizeSp = smallTextSize,
                            isLightOnDarkText = !skinEntry.light,
                            majorText = tintColor
                        )
                    }
                    // Location, description, typeface and onItemBound are applied only to event
                    // rows.
                    bindLocationAndDesc(holder, eventInfo.eventData)
                    applyTypeface(holder)
                    onItemBound(holder, data, position)
                    return
                }
            }
        }
    }

    /** Reports the bound event row to the perf tracker, which keeps the last bound position. */
    private fun onItemBound(holder: SkinViewHolder, data: AgendaBaseItem, position: Int) {
        AgendaPerfTracker.logPosition(position, data.sortTime(), itemCount)
    }

    /**
     * The font is resolved on each call. If getFont returns null, the default typeface is used.
     */
    fun applyTypeface(holder: SkinViewHolder) {
        val isBold = SharedPrefUtils.isFontWeightBold()
        val typeface = ResourcesCompat.getFont(
            holder.context,
            if (isBold) R.font.roboto_bold else R.font.roboto_regular
        ) ?: Typeface.DEFAULT
        val ids = listOf(
            R.id.adapter_agenda_event_title,
            R.id.adapter_agenda_event_time,
            R.id.adapter_agenda_event_loca,
            R.id.adapter_agenda_event_desc
        )
        // findTextView may return null, so a layout without one of these ids is skipped instead of
        // failing.
        ids.forEach { id ->
            holder.findTextView(id)?.typeface = typeface
        }
    }

    /**
     * EventBean shows location and description as the preferences allow. TaskBean shows only the
     * description, and any other EventData shows neither. Blank text hides both the text and its
     * icon.
     */
    fun bindLocationAndDesc(holder: ViewHelperHolder, data: EventData) {
        var locationText = ""
        var descText = ""
        if (data is EventBean) {
            locationText = if (showLocation) data.location else ""
            descText = if (showDescription) data.descriptionSpan?.toString() ?: "" else ""
        } else if (data is TaskBean && showDescription) {
            descText = data.description
        }
        holder.setVisibleAt(R.id.adapter_agenda_event_location_icon, locationText.isNotBlank())
        holder.setVisibleAt(R.id.adapter_agenda_event_loca, locationText.isNotBlank())
        holder.setVisibleAt(R.id.adapter_agenda_event_desc, descText.isNotBlank())
        holder.setVisibleAt(R.id.adapter_agenda_event_desc_icon, descText.isNotBlank())
        // The text is set without touching visibility, so the visibility computed above stays in
        // effect.
        holder.setTextLeaveVisibilityAt(R.id.adapter_agenda_event_loca, locationText)
        holder.setTextLeaveVisibilityAt(R.id.adapter_agenda_event_desc, descText)
    }
}
