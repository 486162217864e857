package com.ralrazo.aurora.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.ralrazo.aurora.R

class CalendarLayout : LinearLayout {

    companion object

    var mCalendarView: CalendarView? = null
    var mContentView: ViewGroup? = null
    private val contentId: Int
    private val mode: Int

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        val array = context.obtainStyledAttributes(attrs, R.styleable.CalendarLayout)
        contentId = array.getResourceId(R.styleable.CalendarLayout_content_view_id, 0)
        // Mode 2 applies when the attribute is absent.
        mode = array.getInt(R.styleable.CalendarLayout_shrink_mode, 2)
        array.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The CalendarView is the first child, or the first child of a RelativeLayout first child.
        // Otherwise it stays null and the mode steps below do nothing.
        if (childCount > 0) {
            if (getChildAt(0) is CalendarView) {
                mCalendarView = getChildAt(0) as CalendarView
            } else if (getChildAt(0) is RelativeLayout) {
                val baseLayout = getChildAt(0) as RelativeLayout
                if (baseLayout.childCount > 0 && baseLayout.getChildAt(0) is CalendarView) {
                    mCalendarView = baseLayout.getChildAt(0) as CalendarView
                }
            }
        }
        mContentView = findViewById(contentId)
        // mode 1 shows the week bar once the calendar view is laid out
        if (mode == 1) {
            // The week bar alone: the agenda type shows no pager under it (its list stays empty
            // here), and paging moves the week bar.
            mCalendarView?.setShowMode(CalendarView.TYPE_AGENDA)
            mCalendarView?.post {
                mCalendarView!!.mWeekBarViewPager.visibility = View.VISIBLE
            }
        } else if (mode == 2) {
            mCalendarView?.setShowMode(3)
        }
    }
}
