/*
 * Shows the first-run feature intro: a banner of intro pages with a circle indicator, a continue
 * button, and a one-time request for calendar access. onCreate sets the layout, binds the
 * permission hint group and builds the banner, then asks for calendar access if the stored
 * first-launch flag is still false. If access is denied, a dialog can open the app settings and
 * set needsSync, which onResume uses to reload local events once when the user returns. The
 * continue button sends VIP users to MainActivity and other users to the VIP screen, and closes
 * this screen in both cases.
 */
package com.ralrazo.aurora.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.Group
import androidx.core.view.WindowCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.libbase.activity.PermissionsActivity
import com.ralrazo.aurora.database.event.EventManagerLocal
import com.ralrazo.aurora.utils.DialogUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import app.adapter.IntroBannerAdapter
import app.calendar.model.FunctionIntro
import app.autostart.DeviceUtils
import app.dialog.DialogHelper
import permission.PermissionCallback
import intent.ColorUtils as ColorHelper
import intent.ActivityIntents as PermissionUtils
import app.recycler.ViewHelperHolder as BaseViewHolder
import com.ralrazo.aurora.manager.VipManager

class BannerFunctionIntroActivity : FunctionIntroBaseActivity() {
    /**
     * Set only when the denial dialog sends the user to app settings; onResume reads it and clears
     * it.
     */
    private var needsSync: Boolean = false
    private lateinit var permissionGroup: Group

    override fun getLayoutId(): Int {
        return R.layout.activity_function_intro
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_function_intro)
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true

        // This must be bound before the permission request below, because that request reads and
        // writes the group's visibility. The non-null assertion throws if the layout lacks this
        // view.
        permissionGroup = findViewById<Group>(R.id.welcome_permission_group)!!
        setupBanner()

        // The flag is set to true before the request is made, so later launches skip this branch
        // and the request runs only on the first pass.
        if (!SharedPrefUtils.isFirstLaunch()) {
            SharedPrefUtils.setFirstLaunch(true)
            requestCalendarPermission(this)
        }
        (viewHolder?.findView(R.id.fun_intro_continue) as TextView?)?.setOnClickListener {
            if (VipManager.isVip()) {
                launchActivity(MainActivity::class.java) {
                    it.putExtra("from_fo", true)
                }
            } else {
                startVipActivity("fo")
            }
            logEvent("fo_welcome_start")
            finish()
        }
        logEvent("fo_welcome_show")
        viewHolder?.setBackgroundResourceAt(R.id.intro_button_icon, R.drawable.vip_continue_icon_anim)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        logEvent("fo_welcome_back")
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the reload, so a later resume without a new trip to settings
        // does not reload again.
        if (needsSync) {
            needsSync = false
            EventManagerLocal.loadLocalEvents(application, null)
        }
    }

    fun setupBanner() {
        val circleIndicator = LayoutInflater.from(this)
                .inflate(R.layout.circle_indicator, null) as CircleIndicator
        (viewHolder?.findView(R.id.fun_intro_banner) as Banner<FunctionIntro, IntroBannerAdapter>?)?.apply {
            setIndicator(circleIndicator)
            setAdapter(IntroBannerAdapter(getIntroItems()), true)
            setIndicatorNormalColor(ColorHelper.applyAlpha(Color.parseColor("#009EFE"), 20))
        }
    }

    fun requestCalendarPermission(activity: BaseActivity) {
        // The hint group is shown only on Xiaomi devices running Android 10 or later; onResult
        // hides it again once the request completes.
        if (DeviceUtils.isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logEvent("fo_calendarpermit_mi10")
            permissionGroup.visibility = View.VISIBLE
        }
        logEvent("fo_calendarpermit_show")
        activity.requestPermissionsWithCallback(PermissionsActivity.CALENDAR_PERMISSIONS, object : PermissionCallback {
            override fun onDenied(): Boolean {
                DialogUtils.builder(activity)
                        .setTitle(R.string.calendar_grant_title)
                        .setMessage(R.string.calendar_grant_desc)
                        .setConfirm(R.string.general_grant)
                        .setListener(object : DialogHelper.DialogListener() {
                            override fun onButtonClick(dialog: AppCompatDialog, baseViewHolder: BaseViewHolder, which: Int) {
                                // Only which 0 opens settings and sets needsSync; any other value
                                // leaves the flag unset, so no reload happens on resume.
                                if (which == 0) {
                                    PermissionUtils.openAppSettings(activity, R.string.calendar_grant_desc)
                                    needsSync = true
                                }
                            }
                        })
                        .show()
                return true
            }

            override fun onResult(result: Map<String, Boolean>, accessGranted: Boolean, justNow: Boolean) {
                if (permissionGroup.visibility == View.VISIBLE) {
                    permissionGroup.visibility = View.GONE
                }
                // When access is granted, the sync preference is turned on and local events are
                // loaded at once; a denial only logs an event.
                if (accessGranted) {
                    BaseSettingsActivity.setBooleanPref("calendar_sync_enable", true)
                    EventManagerLocal.loadLocalEvents(application, null)
                    logEvent("fo_calendarpermit_allow")
                } else {
                    logEvent("fo_calendarpermit_deny")
                }
            }

            override fun onCancel() {

            }

        })
    }

}
