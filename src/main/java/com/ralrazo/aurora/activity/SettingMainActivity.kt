package com.ralrazo.aurora.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.MainApplication
import com.ralrazo.aurora.MediaRemoteConfig
import com.ralrazo.aurora.compose.SkinSwitch
import com.ralrazo.aurora.compose.activity.FeedBackEditActivity
import com.ralrazo.aurora.compose.activity.SettingAlternateCalendarActivity
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.firebase.FoPatchLogger
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.recognition.language.SmartInputLanguage
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.createRateDialog
import com.ralrazo.aurora.utils.EventsAssistantReflect
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import intent.ActivityIntents
import intent.AppLogger
import app.dialog.DialogHelper
import app.dialog.ListItem
import app.recycler.ViewHelperHolder
import app.calendar.model.SkinItem
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors
import java.util.Locale
import java.util.TimeZone

class SettingMainActivity: BaseSettingsActivity() {
    override fun getTitleResId(): Int = R.string.general_settings
    override fun isShowBackButton(): Boolean = true
    private var timeZoneId: String = ""
    private var useDeviceTimeZone: Boolean = true
    private var tokenCounter:Int = 0
    private var testProClickCount: Int = 0
    private var _debugFooterEnabled by mutableStateOf(false)
    private var _testProEnabled by mutableStateOf(false)

    override fun buildSettingItems(): List<SkinItem> {
        val mainItems = ArrayList<SkinItem>()
        // Items show in the order they are added, and each group header comes before its own
        // items.
        mainItems += groupBuilder(R.string.setting_general, false).build()
        itemBuilder("accountSync").withLightResId(R.drawable.settings_ic_accountsync)
            .withTitleRes(R.string.settings_account_sync)
            .build().apply { mainItems.add(this) }
        itemBuilder("calendar").withLightResId(R.drawable.settings_ic_calendar)
            .withTitleRes(R.string.calendar_task_holiday_lists)
            .build().apply { mainItems.add(this) }
        itemBuilder("widget").withLightResId(R.drawable.settings_ic_widget)
            .withTitleRes(R.string.general_widget)
            .build().apply { mainItems.add(this) }
        itemBuilder("notification").withLightResId(R.drawable.settings_ic_notification)
            .withTitleRes(R.string.setting_notification)
            .build().apply { mainItems.add(this) }
        itemBuilder("theme").withLightResId(R.drawable.settings_ic_theme)
            .withTitleRes(R.string.general_theme)
            .build().apply { mainItems.add(this) }
        itemBuilder("print").withLightResId(R.drawable.setting_ic_print).withTitleRes(R.string.export_print)
            .build().apply { mainItems.add(this) }

        groupBuilder(R.string.general_customize, false).build().apply { mainItems.add(this) }
        // The smart input entry is listed only when the current locale key is supported. Otherwise
        // the key never reaches onItemClicked.
        if (SmartInputLanguage.isTagSupported(ShareFeedbackUtils.getCurrentLocaleTag())) {
            itemBuilder("smartInput").withLightResId(R.drawable.settings_ic_smart_input)
                .withTitleRes(R.string.setting_smart_input)
                .build().apply { mainItems.add(this) }
        }
        itemBuilder("viewOption").withLightResId(R.drawable.settings_ic_viewoption)
            .withTitleRes(R.string.setting_viewoption)
            .build().apply { mainItems.add(this) }
        itemBuilder("createOption").withLightResId(R.drawable.settings_ic_createoption)
            .withTitleRes(R.string.setting_createoption)
            .build().apply { mainItems.add(this) }
        itemBuilder("alternateCalendar").withLightResId(R.drawable.settings_ic_alternate)
            .withTitleRes(R.string.alternate_calendars)
            .build().apply { mainItems.add(this) }

        mainItems.add(
            itemBuilder("calendarSyncSwitch")
                .withIconRes(2)
                .withLightResId( R.drawable.setting_ic_sync_calenadrs)
                .withTitleRes(R.string.setting_sync_calendars)
                .withTextRes(R.string.setting_sync_calendars_desc)
                .withSelected(MainApplication.instance?.getEventSync()?.calendarSyncEnabled == true)
                .build()
        )

        val timeZoneTxt = itemBuilder("timeZone").withLightResId(R.drawable.settings_ic_timezone)
            .withTitleRes(R.string.setting_timezone)
        mainItems.add(
            timeZoneTxt.withText(
                if (useDeviceTimeZone) {
                    getString(R.string.auto_device_time_zone)
                } else {
                    TimeZone.getTimeZone(timeZoneId).id
                }
            ).build()
        )

        groupBuilder(R.string.setting_about, false).build().apply { mainItems.add(this) }
        itemBuilder("language").withLightResId(R.drawable.settings_ic_language)
            .withContent(getString(R.string.setting_language)).build()
            .apply { mainItems.add(this) }
        itemBuilder("rateUs").withLightResId(R.drawable.settings_ic_rateus)
            .withTitleRes(R.string.rate_us)
            .build().apply { mainItems.add(this) }
        itemBuilder("feedback").withLightResId(R.drawable.icon_feedback)
            .withTitleRes(R.string.setting_feedback)
            .build().apply { mainItems.add(this) }
        itemBuilder("qa").withLightResId(R.drawable.settings_ic_qa).withTitleRes(R.string.general_qa)
            .build().apply { mainItems.add(this) }
        itemBuilder("share").withLightResId(R.drawable.settings_ic_share).withTitleRes(R.string.share_app)
            .build().apply { mainItems.add(this) }
        itemBuilder("privacyPolicy").withLightResId(R.drawable.settings_ic_privacypolicy)
            .withTitleRes(R.string.setting_privacy_policy)
            .build().apply { mainItems.add(this) }

        itemBuilder("familyApp").withLightResId(R.drawable.settings_ic_family_app)
            .withTitleRes(R.string.family_apps).build().apply { mainItems.add(this) }

        itemBuilder(
            "version",
        ).withLightResId(R.drawable.settings_ic_version)
            .withContent(getString(R.string.setting_version) + " 2.07.42.1124.1").build().apply { mainItems.add(this) }

        return mainItems
    }

    override fun onItemClick(pref: SkinItem, position: Int) {
        onItemClicked(pref, position)
    }

    override fun onItemChecked(pref: SkinItem, isSwitch: Boolean): Boolean {
        return onSwitchToggled(pref, isSwitch)
    }

    @Composable
    override fun composeSettingsFooter() {
        // Nothing is drawn until onVersionClicked enables the footer.
        if (!_debugFooterEnabled) return

        // The row and the switch both route through setTestProEnabled, so either one keeps the
        // state, the preference and the application flag in step.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(48.dp)
                .toggleable(
                    value = _testProEnabled,
                    onValueChange = { enabled ->
                        setTestProEnabled(enabled)
                    },
                    role = Role.Switch
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = "V",
                modifier = Modifier.weight(1f),
                color = LocalAppColors.current.text,
                style = AppTypography.bodyMedium
            )
            SkinSwitch(
                checked = _testProEnabled,
                enabled = true,
                onCheckedChange = { enabled ->
                    setTestProEnabled(enabled)
                }
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both fields are read before super.onCreate, so a list built during it already shows the
        // stored zone. onResume then compares against these same values.
        timeZoneId = SharedPrefUtils.getTimeZone()
        useDeviceTimeZone = SharedPrefUtils.isUseDeviceTimeZone()

        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.general_settings)

        DataReportUtils.logEvent("setting_show")
        FoPatchLogger.log("sett")
    }

    override fun onResume() {
        super.onResume()
        val currentTimeZone = SharedPrefUtils.getTimeZone()
        val currentUseDeviceTimeZone = SharedPrefUtils.isUseDeviceTimeZone()
        // On the first resume after onCreate the values match and this returns. The item text is
        // updated only after the zone was changed on another screen.
        if (timeZoneId == currentTimeZone && useDeviceTimeZone == currentUseDeviceTimeZone) {
            return
        }
        timeZoneId = currentTimeZone
        useDeviceTimeZone = currentUseDeviceTimeZone
        updateSettingItemText(
            "timeZone",
            if (currentUseDeviceTimeZone) {
                // TimeZone.getTimeZone returns "GMT" for an id it does not recognise, so an
                // unknown stored id is shown as GMT.
                getString(R.string.general_auto)
            } else {
                TimeZone.getTimeZone(currentTimeZone).id
            }
        )
    }

    private fun onVersionClicked() {
        // The counters are checked before they are incremented. A value of 10 means ten earlier
        // clicks, so the token is logged on the 11th click, and only once because the counter is
        // never reset.
        if (tokenCounter == 10) {
            val token = SharedPrefUtils.getToken()
            AppLogger.d(SettingMainActivity::class.java.name, "getToken token = $token")
        }

        // The same check fires on the 6th click. Both counters start at 0 and always increase
        // together.
        if (testProClickCount == 5) {
            MainApplication.instance?.let { app ->
                if (app.isSpecialUserDevice() == 1) {
                    val isSpecialDebugEnv = MainApplication.isSpecialUser ||
                        MainApplication.isDebugPermanent ||
                        MainApplication.isDebugAnnual ||
                        MainApplication.isDebugMonthly
                    // The footer switch starts checked if any special or debug flag is already
                    // set.
                    setTestProFlag(isSpecialDebugEnv)
                    setDebugFooterEnabled(true)
                }
                app.updateSpecialUserStatus()
            }
        }

        tokenCounter++
        testProClickCount++
    }

    private fun setDebugFooterEnabled(enabled: Boolean) {
        _debugFooterEnabled = enabled
    }

    private fun setTestProFlag(enabled: Boolean) {
        _testProEnabled = enabled
    }

    /**
     * The order is: compose state first so the switch redraws, then the stored preference, then
     * the application-wide flag.
     */
    private fun setTestProEnabled(enabled: Boolean) {
        setTestProFlag(enabled)
        SharedPrefUtils.setTestProEnabled(enabled)
        MainApplication.isSpecialUser = enabled

        // Turning it off clears all three debug tiers. Turning it on sets only the monthly
        // preference, so the other tiers keep their current values.
        if (!enabled) {
            MainApplication.instance?.let { app ->
                app.setDebugPermanent(false)
                app.setDebugAnnual(false)
                app.setDebugMonthly(false)
            }
        } else {
            SharedPrefUtils.putBoolean("debug_monthly", true)
        }

        updateTestOptionForSubscription()
    }

    /**
     * Applies the stored debug subscription tiers to the application, so a change of the test
     * switch counts at once and not only after a restart.
     */
    private fun updateTestOptionForSubscription() {
        MainApplication.instance?.let { app ->
            app.setDebugPermanent(SharedPrefUtils.getBoolean("debug_permanent"))
            app.setDebugAnnual(SharedPrefUtils.getBoolean("debug_annual"))
            app.setDebugMonthly(SharedPrefUtils.getBoolean("debug_monthly"))
        }
    }

    fun onItemClicked(pref: SkinItem, position: Int) {
        when(pref.key) {
            "version" -> {
                onVersionClicked()
            }
            "familyApp" -> {
                val hubIntentUri = MediaRemoteConfig.getFamilyAppHubUri()
                ActivityIntents.openInPlayStore(this,
                    if (hubIntentUri.isEmpty())
                        "market://search?q=pub:Sample+Studio"
                    else
                        hubIntentUri)
            }
            "widget" -> {
                DataReportUtils.logEvent("setting_widget_click")
                launchClass(WidgetActivity::class.java)
            }
            "smartInput" -> {
                DataReportUtils.report("setting_smart_click")
                launchClass(SettingSmartInputActivity::class.java)
            }
            "viewOption" -> {
                DataReportUtils.report("setting_viewo_click")
                launchClass(SettingActivityViewOption::class.java)
            }
            "timeZone" -> {
                DataReportUtils.report("setting_timezone_click")
                launchClass(SettingTimezoneActivity::class.java)
            }

            "alternateCalendar" -> {
                DataReportUtils.report("setting_alternatecal_click")
                // Moon phase data is reloaded only when the calendar screen returns RESULT_OK. A
                // cancelled screen leaves it as it was.
                launchForResult(SettingAlternateCalendarActivity::class.java, { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        // change calendar
                        MoonPhaseDataManager.refreshData(true)
                    }
                })
            }
            "calendar" -> {
                DataReportUtils.report("setting_calendars_click")
                // The "from_fo" extra this screen received is passed on, defaulting to false.
                launchActivity(SettingCalendarsActivity::class.java) { builder ->
                    builder.putExtra("from_fo", intent.getBooleanExtra("from_fo", false))
                }
            }
            "accountSync" -> {
                DataReportUtils.report("setting_accountsync_click")
                launchClass(AccountSyncActivity::class.java)
            }
            "createOption" -> {
                DataReportUtils.report("setting_createo_click")
                launchClass(SettingActivityCreateOption::class.java)
            }
            "notification" -> {
                DataReportUtils.report("setting_notiring_click")
                launchClass(NoticeAndRingtoneSetActivity::class.java)
            }
            "theme" -> {
                DataReportUtils.report("setting_theme_click")
                launchActivity(ThemeStoreActivity::class.java) { builder ->
                    builder.putExtra("from_fo", intent.getBooleanExtra("from_fo", false))
                }
            }
            "print" -> {
                DataReportUtils.report("setting_printexport_click")
                launchClass(PrintEventActivity::class.java)
            }
            "language" -> {
                showLanguageDialog()
            }
            "rateUs" -> {
                DataReportUtils.report("setting_rateus_click")
                DialogUtils.createRateDialog(this, R.string.rate_us_title, 0)
            }
            "feedback" -> {
                DataReportUtils.report("setting_feedback_click")
                launchClass(FeedBackEditActivity::class.java)
            }
            "qa" -> {
                DataReportUtils.report("setting_qa_click")
                launchClass(QAListActivity::class.java)
            }
            "share" -> {
                DataReportUtils.report("appshare_setting_click")
                ShareFeedbackUtils.shareApp(this)
            }
            "key_vip_test" -> {
                launchClass(VipTestActivity::class.java)
            }
            "key_picker_test" -> {
                launchClass(PickerTestActivity::class.java)
            }
            "privacyPolicy" -> {
                DataReportUtils.report("setting_policy_click")
                ActivityIntents.openUrl(this, "https://www.devstudio.example/privacy-policy/")
            }
            else -> {

            }
        }
    }

    private fun showLanguageDialog() {
        if (isFinishing || isDestroyed) {
            return
        }
        val languageStr = SharedPrefUtils.getTargetLanguage()
        var selectLanguageIndex = 0
        // A null stored language keeps index 0, the system default.
        if(languageStr != null) {
            selectLanguageIndex = findLanguageIndex(languageStr)
        }
        val languageList = ArrayList<ListItem>()
        languageList.add(ListItem().setTitleResId(R.string.setting_lan_system_default))

        for (item in ShareFeedbackUtils.languageNames) {
            languageList.add(ListItem().setTitle(item).setEnabled(true))
        }
        // Index 0 is the system-default entry and languageNames follow from index 1. The listener
        // reads languageCodes with the same index, so languageCodes must line up entry for entry
        // with languageList.
        languageList[selectLanguageIndex].isChecked = true
        DialogUtils.createListBuilder(this).setTitle(R.string.setting_language).setPositiveButton(
            R.string.general_select).setNegativeButton(
            R.string.general_cancel
        ).setItems(languageList).setListener(LanguageSelectListener(
            languageList, selectLanguageIndex, this)).show()
    }

    private class LanguageSelectListener(
        val languageList: ArrayList<ListItem>,
        val curSelectIndex: Int,
        val activity: SettingMainActivity): DialogHelper.DialogListener() {
        override fun onButtonClick(
            dialog: AppCompatDialog,
            holder: ViewHelperHolder,
            which: Int
        ) {
            // Only button 0 acts; any other button just closes the dialog without changes.
            when(which) {
                0 -> {
                    val selectIndex = DialogUtils.getCheckedIndex(languageList)
                    if (selectIndex >= 0) {
                        // Choosing the current language again does nothing, and no restart
                        // happens.
                        if (curSelectIndex != selectIndex) {
                            // The choice is saved before the locale is resolved. If getLocaleFor
                            // returns null, the preference is still stored but the app is not
                            // restarted.
                            SharedPrefUtils.setTargetLanguage(ShareFeedbackUtils.languageCodes[selectIndex])
                            val newLocale: Locale? = ShareFeedbackUtils.getLocaleFor(
                                ShareFeedbackUtils.languageCodes[selectIndex])
                            if (newLocale != null) {
                                MainApplication.instance?.let { application ->
                                    ShareFeedbackUtils.wrapContext(application, newLocale)
                                    ShareFeedbackUtils.applyLocale(application, newLocale)
                                    // The Application context is passed here, which is why start()
                                    // sets FLAG_ACTIVITY_NEW_TASK; a non-Activity context cannot
                                    // start an activity without it.
                                    SettingMainActivity.start(application, activity.getFromFo())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun onSwitchToggled(pref: SkinItem, isChecked: Boolean): Boolean {
        // The return value tells the caller whether the switch change was accepted.
        if (pref.key == "calendarSyncSwitch") {
            // A missing application instance or eventSync counts as failure, so the switch is
            // rejected.
            val enabled = MainApplication.instance?.getEventSync()?.enableSync(this, isChecked) == true
            if (enabled) {
                // The click is reported only when enableSync accepted the change.
                DataReportUtils.report("setting_swithlocal_click")
            }
            return enabled
        } else if(pref.key == "logAssistant") {
            // The checked state is saved and the row is redrawn only inside the callback, after
            // the reflected call reports back.
            return EventsAssistantReflect.invokeUpdateSettingsItem(this, R.string.app_name, isChecked) { granted ->
                pref.selected = isChecked && granted
                updateSettingItem(pref)
            }
        }
        // Unknown keys reject the toggle.
        return false
    }

    private fun findLanguageIndex(languageKey: String): Int {
        for (i in 0 until ShareFeedbackUtils.languageCodes.size) {
            if (ShareFeedbackUtils.languageCodes[i] == languageKey) {
                return i
            }
        }
        // An unknown key also maps to 0, so it looks the same as the system default.
        return 0
    }

    companion object {
        // Restarts the main screen as a fresh task, e.g. after the app language changed
        fun start(context: Context, fromFo: Boolean) {
            // The restart flag is set before the intent is sent, so the new MainActivity can read
            // it when it starts.
            MainActivity.setRestartFlag(true)
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("from_fo", fromFo)
            // CLEAR_TASK with NEW_TASK drops the whole existing stack, this settings screen
            // included, so every screen is recreated under the new locale.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }
}
