package com.ralrazo.aurora.activity

import android.os.Bundle
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.model.FunctionIntro
import com.ralrazo.aurora.MainApplication

/**
 * Base for intro screens. Subclasses supply the layout, which is set right after super.onCreate.
 */
abstract class FunctionIntroBaseActivity : BaseActivity() {

    abstract fun getLayoutId(): Int

    /** Whether this is the app's first session: the onboarding right after install. */
    fun isFirstSession(): Boolean = MainApplication.isFirstLaunch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }

    /**
     * A new list is built on every call, and callers get the entries in this order. The "honor"
     * entry reuses the all_in_one drawable with the welcome title.
     */
    fun getIntroItems(): List<FunctionIntro> = listOf(
        FunctionIntro("honor", R.drawable.function_all_in_one, R.string.general_welcome, R.string.honor_page_desc_new),
        FunctionIntro("all_in_one", R.drawable.function_all_in_one, R.string.fun_intro_title_all_in_one, R.string.fun_intro_desc_all_in_one),
        FunctionIntro("widget", R.drawable.function_reminder, R.string.fun_intro_title_reminders, R.string.fun_intro_desc_reminders),
        FunctionIntro("countdown", R.drawable.function_widget, R.string.fun_intro_title_widgets, R.string.fun_intro_desc_widgets),
        FunctionIntro("memo", R.drawable.function_customization, R.string.fun_intro_title_customization, R.string.fun_intro_desc_customization),
    )
}
