package com.ralrazo.aurora.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DrawerMenuAdapter
import app.calendar.model.DrawerItem
import app.layout.MainConfigHandler
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.calendarview.CalendarView
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.sync.SyncStateListener
import com.ralrazo.aurora.firebase.FoPatchLogger
import com.ralrazo.aurora.fragment.BaseFragment
import com.ralrazo.aurora.fragment.CalendarFragment
import com.ralrazo.aurora.fragment.MemoFragment
import com.ralrazo.aurora.fragment.MineFragment
import com.ralrazo.aurora.fragment.TaskEventsFragment
import com.ralrazo.aurora.utils.FunctionAccessManager
import com.ralrazo.aurora.utils.LaunchIntentHandler
import com.ralrazo.aurora.utils.PromptDialogManager
import com.ralrazo.aurora.utils.SharedPrefUtils
import promotion.listener.PromoActivity
import ui.hometabs.BottomTabPresenter
import ui.hometabs.LeftTabPresenter
import ui.hometabs.MainPageController
import java.util.Locale

/**
 * The main screen: four tabs (calendar, events/tasks, memo, mine) in one container, switched by
 * the bottom bar on phones or the left column on wide screens, and the side drawer.
 */
class MainActivity : BaseActivityFragments(), SyncStateListener, PromoActivity {

    /**
     * In tab order; the index is the one switchTab, currentPage and the tab bars use.
     */
    val pageFragments: Array<BaseFragment> by lazy {
        arrayOf(CalendarFragment(), TaskEventsFragment(), MemoFragment(), MineFragment())
    }

    override val fragments: Array<BaseFragment>
        get() = pageFragments

    override val containerId: Int = R.id.fragment_container

    val portraitTabs: BottomTabPresenter by lazy { BottomTabPresenter(this) }
    val landscapeTabs: LeftTabPresenter by lazy { LeftTabPresenter(this) }

    /**
     * The tab bar currently shown; set through setActiveTabs.
     */
    var mainPageController: MainPageController? = null
        private set

    private val configHandler by lazy { MainConfigHandler(this) }
    private val launchIntentHandler = LaunchIntentHandler()
    private val drawerMenuAdapter = DrawerMenuAdapter()
    private var drawerLayout: DrawerLayout? = null

    /**
     * The launch intent is routed on the next resume, once the tab fragments have their views.
     */
    private var intentPending = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        drawerLayout = findViewById(R.id.main_drawer)
        findViewById<RecyclerView>(R.id.drawer_list)?.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = drawerMenuAdapter
        }
        drawerMenuAdapter.setItemClickListener { item, _ -> onDrawerItemClick(item as DrawerItem) }
        findViewById<View>(R.id.main_mask)?.setOnClickListener { onMaskClick() }

        // A restart from the language setting comes back to the mine tab, where settings are
        // opened from; otherwise the saved tab or the calendar.
        val startTab = when {
            restartFlag -> 3
            savedInstanceState != null -> savedInstanceState.getInt(KEY_TAB, 0)
            else -> 0
        }
        restartFlag = false

        portraitTabs.activate()
        setActiveTabs(portraitTabs)
        landscapeTabs.deactivate()
        configHandler.updateForConfig(resources.configuration)

        initFragments(startTab)
        mainPageController?.updateSelectedTab(startTab)
        setSwipeEnabled(startTab != 0)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intentPending = true
    }

    override fun onResume() {
        super.onResume()
        FunctionAccessManager.selectFunctionIfEmpty(this)
        drawerMenuAdapter.setItems(drawerItems())
        getCalendarFragment().calendarHolder.calendarView?.let { drawerMenuAdapter.updateViewType(it.typeView, false) }
        drawerMenuAdapter.refreshState(this, true)
        if (intentPending) {
            intentPending = false
            // A launch that opened nothing else leaves the user on this screen: its guides may show.
            if (launchIntentHandler.handleLaunchIntent(this, intent).second) PromptDialogManager.showShareGuide(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentPosition)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configHandler.updateForConfig(newConfig)
    }

    override fun onDestroy() {
        FoPatchLogger.onMainActivityClosed(this)
        super.onDestroy()
    }

    /**
     * PromotionTracker's tick while this screen is shown: the mine tab's promotion card shows the
     * time left of the running promotion.
     */
    override fun onPromotionUpdate(promotionName: PromotionName?, isStartPromoteTool: Boolean, timeDiff: Long) {
        val seconds = timeDiff / 1000
        (pageFragments[3] as MineFragment).updatePromotionBanner(promotionName, isStartPromoteTool,
            String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // An open drawer closes first; the activity finishes only on a second back.
        if (isDrawerOpen() == true) {
            drawerLayout?.closeDrawers()
            return
        }
        // Leaving: the exit guides, the retention prompts and the loyal offer (never on its first
        // try) come first, each under its own conditions; a back that shows none of them closes.
        if (PromptDialogManager.tryShowMainGuide(this) || PromptDialogManager.tryShowFirstGuide(this)
            || PromptDialogManager.tryLoyaltyDialog(this)) return
        super.onBackPressed()
    }

    /**
     * The skin the tab bars take their icons, colours and sizes from.
     */
    fun skinConfig(): SkinEntry = skinEntry

    fun setActiveTabs(tabs: MainPageController) {
        mainPageController = tabs
    }

    /**
     * Shows tab index (0 calendar, 1 events and tasks, 2 memo, 3 mine); other values are ignored.
     */
    fun switchTab(index: Int) {
        if (index !in pageFragments.indices) return
        if (index != currentPosition) {
            switchFragment(index)
        }
        mainPageController?.updateSelectedTab(index)
        setSwipeEnabled(index != 0)
    }

    fun getCurrentTab(): Int = currentPosition

    fun currentPage(): Int = currentPosition

    fun setCurrentPage(index: Int) {
        switchTab(index)
    }

    fun getCurrentTabFragment(): BaseFragment = pageFragments[currentPosition]

    fun getCalendarFragment(): CalendarFragment = pageFragments[0] as CalendarFragment

    /** Shows the calendar in view type (CalendarView.TYPE_*) at the day of timeMillis. */
    fun switchViewType(type: Int, timeMillis: Long) {
        getCalendarFragment().getCalendarView().apply {
            setShowMode(type)
            scrollToTime(timeMillis)
        }
        drawerMenuAdapter.updateViewType(type)
    }

    /**
     * The drawer's rows: the calendar views, then calendar management and the calendars shown
     * (each account with its calendars, tasks, contacts' birthdays) with their filters.
     */
    private fun drawerItems(): List<DrawerItem> {
        val items = arrayListOf(
            DrawerItem(1, R.string.general_day, iconRes = R.drawable.drawer_view_day, viewType = CalendarView.TYPE_DAY),
            DrawerItem(1, R.string.general_week, iconRes = R.drawable.drawer_view_week, viewType = CalendarView.TYPE_WEEK),
            DrawerItem(1, R.string.general_month, iconRes = R.drawable.drawer_view_month, viewType = CalendarView.TYPE_MONTH),
            DrawerItem(1, R.string.general_year, iconRes = R.drawable.drawer_view_year, viewType = CalendarView.TYPE_YEAR),
            DrawerItem(1, R.string.general_agenda, iconRes = R.drawable.drawer_view_agenda, viewType = CalendarView.TYPE_AGENDA),
            DrawerItem(0),
            DrawerItem(6, R.string.general_calendars, iconRes = R.drawable.drawer_calendars),
        )
        // An account row shows its first calendar's colour, so accounts without calendars have none.
        for (spec in EventRepository.getEventGroups().filter { it.isValid && it.items.isNotEmpty() }) {
            items += DrawerItem(7, spec.rows, spec.name, spec = spec)
            if (SharedPrefUtils.isExpanded(spec)) {
                spec.items.mapTo(items) { DrawerItem(8, title = EventRepository.getGroupName(it), spec = spec, group = it) }
            }
        }
        items += DrawerItem(9, R.string.general_tasks)
        if (EventRepository.hasContactEvents()) {
            items += DrawerItem(22, R.string.birthday_contacts, iconRes = R.drawable.ic_birthday)
        }
        return items
    }

    /** A view row shows that view of the calendar tab at its selected day; the management row opens the calendars page. */
    private fun onDrawerItemClick(item: DrawerItem) {
        if (item.viewType() >= 0) {
            switchTab(0)
            switchViewType(item.viewType(), getCalendarFragment().getCalendarView().selectedCalendar.timeInMillis)
            drawerLayout?.closeDrawers()
        } else if (item.type() == 6) {
            startActivity(Intent(this, SettingCalendarsActivity::class.java))
        }
    }

    /**
     * Edge swipes open the drawer only where the tab does not page sideways itself; the calendar
     * turns it off.
     */
    fun setSwipeEnabled(enabled: Boolean = true) {
        drawerLayout?.setDrawerLockMode(
            if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )
    }

    fun getDrawerLayout(): DrawerLayout? = drawerLayout

    fun isDrawerOpen(): Boolean? = drawerLayout?.isDrawerOpen(GravityCompat.START)

    /**
     * Red dots in the drawer follow the one function prompt chosen for this screen.
     */
    fun isShowingRedPoints(): Boolean = FunctionAccessManager.currentFunction != null

    /**
     * Dims the main screen under a tab's popup; colorRes is the dim colour.
     */
    fun setMaskVisible(visible: Boolean, colorRes: Int = R.color.black_60alpha) {
        val mask = findViewById<View>(R.id.main_mask) ?: return
        if (visible) {
            mask.setBackgroundColor(ContextCompat.getColor(this, colorRes))
        }
        mask.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Re-measures the root after the tab bar was moved between bottom and left.
     */
    fun refreshLayout() {
        findViewById<View>(R.id.main_root_bg)?.requestLayout()
    }

    override fun onSyncStateChanged(isCurrentlySyncing: Boolean) {
        runOnUiThread {
            findViewById<View>(R.id.main_sync_progress)?.visibility =
                if (isCurrentlySyncing) View.VISIBLE else View.GONE
        }
    }

    private fun onMaskClick() {
        (getCurrentTabFragment() as? TaskEventsFragment)?.hideTaskViewPicker()
        setMaskVisible(false)
    }

    companion object {
        private const val KEY_TAB = "main_current_tab"

        /**
         * Set by the language setting before it restarts this screen; read once by the next
         * onCreate.
         */
        private var restartFlag = false

        @JvmStatic
        fun setRestartFlag(restart: Boolean) {
            restartFlag = restart
        }
    }
}
