package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import caldav.SkinManager
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * The automatic theme mode of the theme store: when on, the app follows the system's light and
 * dark mode with the light-mode and dark-mode skins instead of the one skin chosen in the store.
 */
class ThemeAutoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_auto)
        findViewById<SwitchCompat>(R.id.theme_auto_switch).apply {
            isChecked = SharedPrefUtils.isFollowSystemTheme()
            setOnCheckedChangeListener { _, checked ->
                SharedPrefUtils.setFollowSystemTheme(checked)
                SkinManager.getSkin().updateCurrentSkin()
            }
        }
    }
}
