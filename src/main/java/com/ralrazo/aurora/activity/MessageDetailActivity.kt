package com.ralrazo.aurora.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.WindowCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import app.recycler.ViewHelperHolder
import app.astro.AlternateCalendarFormatter
import dialogs.CustomDialogListener
import app.dialog.ListItem
import com.ralrazo.aurora.compose.RegionalHolidaysComActivity
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor as StatusBarStyle
import com.ralrazo.aurora.compose.activity.SettingAlternateCalendarActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.WidgetUtils
import app.theme.CalendarTheme as AppThemeComposeContent

class MessageDetailActivity: BaseActivity() {

    /**
     * Read lazily because the intent is only available once the activity is created; a missing
     * extra falls back to 0, which matches no action branch.
     */
    private val messageTypeLazy = lazy { intent.getIntExtra("message_type", 0) }
    private var lunarChanged = false

    override fun isTransparentStatusBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            AppThemeComposeContent(skinEntry) {
                StatusBarStyle(!skinEntry.light)
                val type = messageTypeLazy.value
                val enableKeepScreen = skinEntry.light
                MessageDetailScreen(
                    type,
                    enableKeepScreen,
                    onBackClick = { finish() },
                    onActionClick = { handleMessageAction() }
                )
            }
        }
    }

    override fun onDestroy() {
        // Only the lunar message (type 4) reports on exit, and whether a non-default alternate
        // calendar was picked while the screen was open decides which of the two events is sent.
        if (messageTypeLazy.value == 4) {
            DataReportUtils.report(if (lunarChanged) "message_lunar_back_withlunar" else "message_lunar_back_nolunar")
        }
        super.onDestroy()
    }

    private fun handleMessageAction() {
        when (messageTypeLazy.value) {
            3 -> {
                DataReportUtils.report("message_sync_go_click")
                launchForResultWithExtras(
                    AccountSyncActivity::class.java,
                    { result ->
                        if (result.resultCode == RESULT_OK && result.data != null) {
                            val isLoginOpt = result.data!!.getBooleanExtra("isLoginOpt", false)
                            val isManual = result.data!!.getBooleanExtra("clickHandleDrive", false)
                            val isAuto = result.data!!.getBooleanExtra("clickAutoDrive", false)
                            if (isLoginOpt) {
                                DataReportUtils.report("message_sync_back_account")
                            }
                            if (isManual) {
                                DataReportUtils.report("message_sync_back_manual")
                            }
                            if (isAuto) {
                                DataReportUtils.report("message_sync_back_auto")
                            }
                            // Sent only when the sync screen returned data with none of the three
                            // flags set; more than one flag set reports each of them.
                            if (!isLoginOpt && !isManual && !isAuto) {
                                DataReportUtils.report("message_sync_back_noclick")
                            }
                        }
                    },
                    { it.putExtra("from_page", "message_detail") }
                )
            }
            4 -> {
                DataReportUtils.report("message_lunar_add_click")
                showLunarDialog()
            }
            5 -> {
                DataReportUtils.report("message_holiday_add_click")
                launchForResult(RegionalHolidaysComActivity::class.java, { result ->
                    DataReportUtils.report(
                        if (result.resultCode == RESULT_OK)
                            "message_holiday_back_withholiday" else "message_holiday_back_noholiday"
                    )
                })
            }
            6 -> {
                DataReportUtils.report("message_moon_add_click")
                launchForResult(SettingAlternateCalendarActivity::class.java, { result ->
                    DataReportUtils.report(
                        if (result.resultCode == RESULT_OK)
                            "message_moon_back_withmoon" else "message_moon_back_nomoon"
                    )
                    // Moon phase data is refreshed only on RESULT_OK, so a cancelled settings
                    // screen leaves the cached data as it was.
                    if (result.resultCode == RESULT_OK) {
                        MoonPhaseDataManager.refreshData()
                    }
                })
            }
        }
    }

    private fun showLunarDialog() {
        DialogUtils.showCustomDialog(this, object: CustomDialogListener {
            override fun onBind(
                dialog: AppCompatDialog,
                holder: ViewHelperHolder
            ) {
                val source = getString(R.string.alternate_more)
                val spannable = SpannableStringBuilder(source)
                // The underline covers the whole string, from 0 to its full length.
                spannable.setSpan(
                    UnderlineSpan(),
                    0,
                    spannable.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                holder.setTextOrGoneAt(R.id.tv_more, spannable)
                holder.setClickListenerAt(R.id.tv_more) {
                    onAlternativeMore(dialog, it)
                }
            }

            override fun onResult(
                action: Int,
                message: Any?
            ) {
                // The dialog hands back its items as an untyped value, so this cast is unchecked;
                // null is passed through and handled as "nothing checked".
                onLunarConfirm(action, message as MutableList<ListItem>?)
            }

        })
    }

    private fun onLunarConfirm(action: Int, items: MutableList<ListItem>?) {
        // Only action 0 is acted on; any other action leaves the calendar type and the lunar flag
        // untouched.
        if (action == 0) {
            val checkedItem = if (items != null) DialogUtils.findSelectedItem(items) else null
            // The confirm event is reported even when nothing is checked, in which case the key is
            // built from a null item id.
            val typeTag = SharedPrefUtils.getEventPrefix() + AlternateCalendarFormatter.calendarTypeKey(checkedItem?.itemId)
            DataReportUtils.reportWithParam("message_lunar_add_confirm_click", "detail", typeTag)
            checkedItem?.let {
                // Item id 0 is treated as no alternate calendar, so picking it still saves the
                // type but does not count as a lunar change for the exit report.
                if (it.itemId != 0) {
                    lunarChanged = true
                }
                AlternateCalendarFormatter.setCalendarType(it.itemId)
                // Widgets are refreshed after the type is saved so they redraw with the new
                // calendar.
                WidgetUtils.notifyWidgetUpdate()
            }
        }
    }

    private fun onAlternativeMore(dialog: AppCompatDialog, view: View) {
        // The dialog is dismissed after the feedback screen is started, not before.
        ShareFeedbackUtils.sendFeedback(this, "AlternativeCal")
        DialogUtils.dismissSafely(this, dialog)
    }

}
