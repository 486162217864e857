package com.ralrazo.aurora.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import app.reminder.EventMessage
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.utils.ConfigUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class TranslucentActivity : BaseActivity() {
    var isTranslucentEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only phones are locked to portrait. Android 8.0 and 8.1 reject a fixed orientation on
        // translucent activities, so those versions are skipped.
        if (!ConfigUtils.isTablet(resources.configuration)) {
            // 不能设置固定方向
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        // The orientation is requested before super.onCreate.
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** True while the screen is in the foreground. */
    val isActive: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /** Called when EventDataCenter reports changed data, so the screen reloads what it shows. */
    open fun onDataRefresh() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(message: EventMessage) {
        onDataRefresh()
    }

    /** Called as the screen starts to close, before the exit animation. */
    open fun onPrepareExit() {
    }

    override fun finish() {
        onPrepareExit()
        super.finish()
    }

    override fun finishEnterAnim(): Int? {
        return if (isTranslucentEnabled) {
            0
        } else super.finishEnterAnim()
    }

    override fun finishExitAnim(): Int? {
        return if (isTranslucentEnabled) {
            R.anim.activity_bottom_out
        } else super.finishExitAnim()
    }

    override fun setupTheme() {
        super.setupTheme()
        if (isLightSkin()) {
            setTheme(R.style.ThemeLight_Default)
        }
        // The translucent style is applied last with force set to true, so its values override
        // those of the light theme.
        applyTranslucentTheme()
    }

    open fun applyTranslucentTheme() {
        theme.applyStyle(R.style.TranslucentTheme, true)
    }
}
