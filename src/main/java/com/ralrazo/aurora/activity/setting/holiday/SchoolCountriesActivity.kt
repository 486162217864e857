package com.ralrazo.aurora.activity.setting.holiday

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.compose.PhoneTextMetrics
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor
import com.ralrazo.aurora.database.event.EventManagerIcs
import com.ralrazo.aurora.firebase.DataReportUtils
import com.ralrazo.aurora.model.GoogleHolidayItem
import com.ralrazo.aurora.model.HolidayProvince
import com.ralrazo.aurora.utils.HolidayReportListener
import com.ralrazo.aurora.utils.HolidayReportTracker
import com.ralrazo.aurora.utils.IoUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.theme.AppColors
import app.theme.CalendarTheme as AppTheme
import app.theme.LocalSkinColors as LocalAppColors
import app.ui.topbar.CommonTopBar
import caldav.SkinManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists school holiday countries read from an asset. Choosing a region on the next screen closes
 * this one too, returning RESULT_OK to the caller.
 */
class SchoolCountriesActivity : BaseActivity(), HolidayReportListener {

    private val presenter = HolidayReportTracker()
    private var holidayItems by mutableStateOf<List<GoogleHolidayItem>>(emptyList())
    private var curSkinEntry by mutableStateOf<SkinEntry?>(null)

    fun openRegionPicker(item: GoogleHolidayItem) {
        // Only these two ids get a dedicated analytics event; other items are reported by nothing
        // here.
        if (item.id == "french_school") {
            DataReportUtils.report("setting_calendars_addholidays_fr")
        } else if (item.id == "german_school") {
            DataReportUtils.report("setting_calendars_addholidays_de")
        }
        // Items with null or empty provinces open nothing, so tapping them only has the analytics
        // effect above.
        if (!item.provinces.isNullOrEmpty()) {
            startForResult(Intent(this, SchoolRegionsActivity::class.java)
                .putExtra("holiday_item", item)) {
                // Close this screen as well once a region was picked
                if (it.resultCode == Activity.RESULT_OK) {
                    // Passes the success on so the caller learns a region was added, not just that
                    // this screen closed.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun changeSkin(skin: SkinEntry?, withAnimation: Boolean) {
        super.changeSkin(skin, withAnimation)
        // A null skin is ignored, so the last applied entry stays; since skinEntry is Compose
        // state, a non-null one recomposes the screen.
        if (skin != null) {
            curSkinEntry = skin
        }
    }

    override fun isSwipeBackEnabled(): Boolean = true

    override fun reportFinish(
        item: GoogleHolidayItem,
        province: HolidayProvince?,
        isSuccess: Boolean,
        failReason: String,
    ) {
        presenter.reportFinish(item, province, isSuccess, failReason)
    }

    override fun reportFinishReligious(
        item: GoogleHolidayItem,
        isSuccess: Boolean,
        failReason: String,
    ) {
        presenter.reportFinishReligious(item, isSuccess, failReason)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the current skin so a light/dark switch repaints without recreating the
        // activity.
        changeSkin(SkinManager.getSkin().getCurrentSkinOrDefault(), false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent so the first composition already has a skin; the fallback below
        // covers a later null.
        curSkinEntry = defaultSkinEntry()
        DataReportUtils.report("setting_calendars_addholidays_pg_show")
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val skin = (curSkinEntry ?: defaultSkinEntry())!!
            AppTheme(skin) {
                val colors = LocalAppColors.current
                // Keyed by skinId so the navigation bar colour effect is redone whenever the skin
                // changes, with light skins getting dark bar icons.
                key(skin.skinId) {
                    SetSystemNavigationBarColor(!skin.light)
                }
                Scaffold(
                    topBar = {
                        CommonTopBar(
                            titleRes = R.string.holiday_add_school,
                            onNavClick = { onBackPressedDispatcher.onBackPressed() },
                            compact = resources.configuration.smallestScreenWidthDp < 600
                        )
                    },
                    containerColor = colors.bg
                ) { innerPadding ->
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding),
                        contentAlignment = Alignment.TopCenter
                    ) {
                        // Width capped at 640dp; the Box's TopCenter alignment centres the list on
                        // wide screens.
                        LazyColumn(
                            modifier = Modifier
                                .widthIn(max = 640.dp)
                                .fillMaxSize(),
                            contentPadding = PaddingValues(top = 12.dp, bottom = 24.dp)
                        ) {
                            // The list reads holidayItems, so it starts empty and fills when
                            // loadData assigns the parsed items.
                            buildHolidayList(this@SchoolCountriesActivity, skin, colors, this@LazyColumn)
                        }
                    }
                }
            }
        }
        loadData()
    }

    private fun loadData() {
        lifecycleScope.launch {
            // Asset reading and JSON parsing stay off the main thread.
            val items = withContext(Dispatchers.IO) {
                val json = IoUtils.readAsset("holidays_school.json", false)
                Gson().fromJson<ArrayList<GoogleHolidayItem>>(
                    json,
                    object : TypeToken<ArrayList<GoogleHolidayItem>>() {}.type
                )
            }
            // Only groups not marked deleted contribute download ids, so removed calendars are not
            // counted when each item's status is set.
            val downloadIds = EventManagerIcs.getGroups(false)
                .filter { !it.delete }
                .map { it.downloadId }
                .toHashSet()
            for (item in items) {
                item.initStatus(this@SchoolCountriesActivity, downloadIds)
            }
            // Assigned only after every item is initialised, so the list never shows an item
            // before its status is set.
            holidayItems = items
        }
    }

    private fun buildHolidayList(
        activity: SchoolCountriesActivity,
        skin: SkinEntry,
        colors: AppColors,
        lazyScope: LazyListScope
    ) {
        val items = activity.holidayItems
        lazyScope.items(
            count = items.size,
            key = { items[it].id },
            contentType = { null as Any? }
        ) { index ->
            val item = items[index]
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(47.dp)
                        .clickable { activity.openRegionPicker(item) }
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A titleResId of 0 means no string resource, so the raw title is shown.
                    val firstTitle = if (item.titleResId != 0) {
                        stringResource(item.titleResId)
                    } else {
                        item.title
                    }
                    Text(
                        text = firstTitle,
                        modifier = Modifier.weight(1f).padding(end = 5.dp),
                        color = colors.text.copy(alpha = 0.87f),
                        style = PhoneTextMetrics.phoneTextStyleRegular()
                            .copy(platformStyle = PlatformTextStyle(includeFontPadding = true)),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    if (item.showDone) {
                        Image(
                            painter = painterResource(R.drawable.setting_ic_timezone_select),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            colorFilter = ColorFilter.tint(colors.primary)
                        )
                    } else {
                        // Keeps the title's width the same whether or not the check mark is shown.
                        Spacer(Modifier.size(24.dp))
                    }
                }
                HorizontalDivider(
                    modifier = Modifier.padding(start = 16.dp, end = 5.dp),
                    color = Color(SkinHelper.getSkinColor(skin, "line"))
                )
            }
        }
    }
}
