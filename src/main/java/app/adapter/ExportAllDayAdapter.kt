package app.adapter

import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.task.data.TaskBean
import com.ralrazo.aurora.view.getBackgroundColor
import com.ralrazo.aurora.view.getLineColor
import intent.DensityUtils
import app.calendar.model.EventInfo
import app.recycler.BaseListAdapter
import app.recycler.ViewHelperHolder

class ExportAllDayAdapter : BaseListAdapter() {
    /**
     * 8dp scaled by 230/595, shrinking the text to the export page's size.
     */
    var textSize = DensityUtils.dpToPx(8f) * 230 / 595f

    override fun getLayoutRes(position: Int): Int {
        return R.layout.adapter_export_allday_event
    }

    /**
     * A null holder is ignored; the row is then left unbound.
     */
    override fun bindItem(holder: ViewHelperHolder?, position: Int) {
        val eventInfo = getItem(position) as EventInfo
        holder?.apply {
            setTextLeaveVisibilityAt(R.id.tv_event, eventInfo.eventData.eventTitle)
            val light = SkinHelper.getSkinEntry(context).light
            // The same color helpers drive the left line and the lighter background, both
            // depending on light or dark skin.
            val textColor = getLineColor(
                light,
                true,
                eventInfo.color,
                eventInfo.eventData.colorInt,
                true
            )
            setBackgroundColorAt(R.id.view_line, textColor)
            val bgColor = getBackgroundColor(
                light,
                true,
                eventInfo.color,
                eventInfo.eventData.colorInt
            )
            setBackgroundColorAt(R.id.view_bg, bgColor)
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel value computed above.
            setTextSizeAt(R.id.tv_event, 0, textSize)
            // Birthdays take priority over the task checkbox; plain events hide the status icon.
            if (eventInfo.eventData.isBirthdayType) {
                setVisibleAt(R.id.iv_status, true)
                setImageResourceAt(R.id.iv_status, R.drawable.icon_contact_birthday)
            } else {
                if (eventInfo.eventData is TaskBean) {
                    setVisibleAt(R.id.iv_status, true)
                    setImageResourceAt(
                        R.id.iv_status,
                        if ((eventInfo.eventData as TaskBean).isEventDone()) R.drawable.checkbox_select_style else R.drawable.checkbox_normal_style
                    )
                } else {
                    setVisibleAt(R.id.iv_status, false)
                }
            }
        }
    }
}
