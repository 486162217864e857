package com.ralrazo.aurora.view.proview

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import calendar.agenda.calendarplanner.agendaplanner.R
import intent.ViewUtils

@TargetApi(Build.VERSION_CODES.M)
class ProContinueArrow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        setImageResource(R.drawable.pro_continue_icon_anim)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs the animated icon only while visible, also covering a view attached while hidden.
        ViewUtils.setAnimationRunning(this, visibility == View.VISIBLE)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only this view's own visibility matters here; changes on ancestors are ignored.
        if (changedView == this) {
            ViewUtils.setAnimationRunning(this, this.visibility == View.VISIBLE)
        }
    }

}
