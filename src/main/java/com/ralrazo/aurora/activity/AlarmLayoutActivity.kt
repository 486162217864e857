package com.ralrazo.aurora.activity

import app.adapter.AlarmLayoutAdapter
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor
import com.ralrazo.aurora.firebase.AnalyticsEvents
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.utils.SharedPrefUtils
import caldav.SkinManager
import app.theme.CalendarTheme as AppTheme
import app.theme.LocalSkinColors as LocalAppColors
import app.ui.topbar.CommonTopBar

/**
 * Compose screen for choosing the alarm layout. It recomposes when the skin state changes.
 */
class AlarmLayoutActivity : BaseActivity() {

    /**
     * Held in Compose state, so assigning it recomposes setContent with the new theme.
     */
    private var skin by mutableStateOf<SkinEntry?>(null)

    override fun onSkinChanged(entry: SkinEntry?, force: Boolean) {
        super.onSkinChanged(entry, force)
        // Null entries are ignored and the previous skin is kept.
        if (entry != null) {
            skin = entry
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the current skin after a configuration change, so the composition picks up
        // whatever skin is now current.
        onSkinChanged(SkinManager.getSkin().getCurrentSkinOrDefault(), false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent so the first composition already has a skin.
        skin = getSkinEntry()

        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        DataReportUtils.reportEvent(AnalyticsEvents.settingNotifAlarmlayoutShow)

        setContent {
            // Falls back to getSkinEntry. If both are null, the !! below throws.
            val resolvedSkin = skin ?: getSkinEntry()
            val context = LocalContext.current
            val adapter = remember { AlarmLayoutAdapter() }
            // Read from preferences once and kept across recompositions.
            val layoutState = remember { mutableStateOf(SharedPrefUtils.getAlarmLayout()) }
            AppTheme(skinEntry = resolvedSkin!!) {
                // Keyed on skinId so the navigation bar color is reapplied only when the skin
                // changes.
                key(resolvedSkin.skinId) {
                    SetSystemNavigationBarColor(!resolvedSkin.light)
                }
                val bgColor = LocalAppColors.current.bg
                Scaffold(
                    topBar = {
                        val smallWidth =
                            resources.configuration.smallestScreenWidthDp < 600
                        CommonTopBar(
                            titleRes = R.string.task_alarm_layout,
                            onNavClick = {
                                onBackPressedDispatcher.onBackPressed()
                            },
                            compact = smallWidth
                        )
                    },
                    containerColor = bgColor
                ) { innerPadding ->
                    AlarmLayoutBody(
                        context = context,
                        innerPadding = innerPadding,
                        adapter = adapter,
                        layoutState = layoutState
                    )
                }
            }
        }
    }

    /**
     * The styles in a two-column grid; a tap makes the style the alarm's, shows it as chosen and
     * reports its name.
     */
    @Composable
    private fun AlarmLayoutBody(
        context: Context,
        innerPadding: PaddingValues,
        adapter: AlarmLayoutAdapter,
        layoutState: MutableState<String>,
    ) {
        AndroidView(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            factory = {
                adapter.setItems(buildSkinIds())
                adapter.setItemClickListener { item, _ ->
                    val style = item as String
                    SharedPrefUtils.setAlarmLayoutStyle(style)
                    layoutState.value = style
                    DataReportUtils.reportEventWithDetail("setting_notif_alarmlayout_choose", "detail", mapSkinName(style))
                }
                RecyclerView(context).apply {
                    layoutManager = GridLayoutManager(context, 2)
                    this.adapter = adapter
                }
            },
            update = {
                // Reading the state here redraws the rows whenever the chosen style changes.
                layoutState.value
                adapter.notifyDataSetChanged()
            },
        )
    }

    /**
     * Unknown ids, "origin_1" included, map to "Lavender"; "cat" maps to "catcute".
     */
    private fun mapSkinName(skinName: String): String {
        return when (skinName) {
            "origin_2" -> "mountain"
            "origin_3" -> "cat"
            "cat" -> "catcute"
            "cactus" -> "cactus"
            "dinosaur" -> "dinosaur"
            else -> "Lavender"
        }
    }

    /**
     * Six ids in a fixed order; every one has a case in mapSkinName or reaches its else branch.
     */
    private fun buildSkinIds(): List<String> = listOf(
        "origin_1",
        "origin_2",
        "origin_3",
        "cat",
        "cactus",
        "dinosaur",
    )

}
