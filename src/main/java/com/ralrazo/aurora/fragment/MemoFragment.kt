package com.ralrazo.aurora.fragment

import android.content.res.Configuration
import android.view.View
import app.layout.MemoConfigHandler
import calendar.agenda.calendarplanner.agendaplanner.R

/**
 * Tab 2 of the main screen: the memo list.
 */
class MemoFragment : BaseFragment() {

    private val configHandler by lazy { MemoConfigHandler(this) }

    override fun getLayoutId(): Int = R.layout.fragment_memo

    override fun initViews(rootView: View) {
        configHandler.updateForConfig(resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configHandler.updateForConfig(newConfig)
    }
}
