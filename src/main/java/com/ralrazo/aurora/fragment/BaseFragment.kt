package com.ralrazo.aurora.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import calendar.agenda.calendarplanner.agendaplanner.R
import com.airbnb.lottie.LottieAnimationView
import com.lorberio.promotion.base.PromotionName
import com.lorberio.resimpl.skin.SkinActivity
import com.lorberio.resimpl.skin.view.SkinToolbar
import com.ralrazo.aurora.activity.BaseActivity
import com.ralrazo.aurora.utils.SharedPrefUtils
import db.VisibilityCallback
import app.reminder.EventMessage
import app.promotion.PromotionManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import skin.SkinViewHolder

/**
 * Base class for all fragments, defines the common operation of this project
 */
abstract class BaseFragment : Fragment() {

    protected var toolbarHolder: SkinViewHolder? = null

    /**
     * The holder of the inflated view, for the configuration handlers; null until onCreateView.
     */
    val viewHelper: SkinViewHolder?
        get() = toolbarHolder

    fun getViewHolder(): SkinViewHolder? = toolbarHolder

    /**
     * Set when an event arrives while the fragment is not resumed; onResume runs the matching
     * callback once and clears the flag.
     */
    private var pendingRefresh = false
    var pendingReload = false
    var pendingUpdate = false

    /**
     * Holds further deferred codes; only 10004 is used here. A missing key reads as not pending.
     */
    protected var pendingActions = HashMap<Int, Boolean>(10)

    var started = false

    /** True once the subclass has bound its views (setViewReady at the end of initViews). */
    @JvmField
    var isViewReady = false

    fun setViewReady(ready: Boolean) {
        isViewReady = ready
    }
    var visibilityListener: VisibilityCallback? = null

    fun setVisibilityCallback(callback: VisibilityCallback?) {
        visibilityListener = callback
    }

    protected var rootView: View? = null

    abstract fun getLayoutId(): Int

    /**
     * 获取子类的view
     */
    protected fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    protected abstract fun initViews(rootView: View)

    /**
     * resume时首次显示时的回调，子类可重写
     */
    protected open fun onFirstShow() {}

    protected open fun onReload() {}

    protected open fun onUpdate() {}

    protected open fun onSettingsChanged() {}

    protected open fun onRefresh() {}

    /**
     * A date picked from outside (a link or the main screen); tabs that show a date move to it.
     */
    open fun setSelectedDate(calendar: java.util.Calendar) {}

    /**
     * Forwards visibility changes to the listener; nothing happens when no listener is set.
     */
    open fun notifyListener(show: Boolean) {
        visibilityListener?.onVisibilityChanged(show)
    }

    /**
     * Codes 10001 to 10004 map to onRefresh, onReload, onUpdate and onSettingsChanged. Each runs
     * now if resumed, else is deferred; repeats while paused collapse into one call. Other codes
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: EventMessage) {
        if (event.code == 10001) {
            if (isResumed) {
                onRefresh()
            } else {
                pendingRefresh = true
            }
        } else if (event.code == 10002) {
            if (isResumed) {
                onReload()
            } else {
                pendingReload = true
            }
        } else if (event.code == 10003) {
            if (isResumed) {
                onUpdate()
            } else {
                pendingUpdate = true
            }
        } else if (event.code == 10004) {
            if (isResumed) {
                onSettingsChanged()
            } else {
                pendingActions[10004] = true
            }
        }
    }

    /**
     * Every path that does not return early ends in the default pro icon block below, including
     * any exception thrown while reading the promotion.
     */
    protected open fun updateProToolbar() {
        toolbarHolder?.apply {
            try {
                val promotion = PromotionManager.activePromotion
                val promotionName = promotion?.getPromotionName()
                when (promotionName) {
                    PromotionName.TimerFirst -> {
                        val time = System.currentTimeMillis()
                        val sub = time - SharedPrefUtils.getPromotionStartTime()
                        // Window is 21 h to 24 h inclusive since promotion start: 75,600,000 to
                        // 86,400,000 ms. Outside it, TimerFirst falls through to the defaults.
                        if (sub in 21 * 60 * 60 * 1000..< 24 * 60 * 60 * 1000 + 1) {
                            setFocusableAt(R.id.toolbar_tasks_pro, false)
                            setFocusableAt(R.id.toolbar_calendar_pro, false)
                            setFocusableAt(R.id.toolbar_calendar_active_pro, true)
                            (findView(R.id.toolbar_calendar_active_pro) as LottieAnimationView?)?.let {
                                if (SharedPrefUtils.isProIconAnimDone()) {
                                    if (it.isAnimating) {
                                        it.cancelAnimation()
                                    }
                                    it.setImageResource(R.drawable.icon_pro_new_user)
                                } else {
                                    if (!it.isAnimating) {
                                        it.setAnimation("pro_new_user_icon_anim.json")
                                        it.loop(true)
                                        it.playAnimation()
                                    }
                                }
                            }
                            // Skips the default reset so the active pro view stays visible.
                            return@apply
                        }
                    }

                    PromotionName.TimerSecond -> {
                        setFocusableAt(R.id.toolbar_calendar_pro, true)
                        setFocusableAt(R.id.toolbar_tasks_pro, true)
                        setVisibleAt(R.id.toolbar_calendar_active_pro, false)
                    }

                    else -> {
                        setFocusableAt(R.id.toolbar_calendar_pro, true)
                        setFocusableAt(R.id.toolbar_tasks_pro, true)
                        setVisibleAt(R.id.toolbar_calendar_active_pro, false)
                        promotion?.context?.promotionInfo?.let {
                            // The home icon of the promotion for the current skin.
                            val proIcon = if ((activity as? BaseActivity)?.isDarkMode() == true) it.dark else it.light
                            // A zero resource means no custom icon, so the defaults apply instead.
                            if (proIcon != 0) {
                                setImageResourceAt(R.id.toolbar_tasks_pro, proIcon)
                                setImageResourceAt(R.id.toolbar_calendar_pro, proIcon)
                                return@apply
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // fall back to the default pro icon below
            }
            setImageResourceAt(R.id.toolbar_tasks_pro, R.drawable.svg_icon_pro)
            setImageResourceAt(R.id.toolbar_calendar_pro, R.drawable.svg_icon_pro)
            setFocusableAt(R.id.toolbar_calendar_pro, true)
            setFocusableAt(R.id.toolbar_tasks_pro, true)
            setVisibleAt(R.id.toolbar_calendar_active_pro, false)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val activity = activity
        val moreInflater = LayoutInflater.from(activity)
        val rootView: View = inflateView(moreInflater, container)
        toolbarHolder = SkinViewHolder(rootView)
        // 防止点击事件穿透到父view
        rootView.setOnClickListener {
        }
        this.rootView = rootView

        // Initialize views when view inflated
        initViews(rootView)
        // Only layouts containing fragment_statusbar, hosted by a BaseActivity, get the status bar
        // set up.
        rootView.findViewById<View>(R.id.fragment_statusbar)?.let {
            if (activity is BaseActivity) {
                activity.initStatusBar(this, it)
            }
        }
        val toolbar = toolbarHolder?.findView(R.id.skin_toolbar) as SkinToolbar?
        if (toolbar != null) {
            if (activity is SkinActivity) {
                toolbar.setSkinActivity(activity)
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // onFirstShow runs once. If the fragment is hidden on its first resume, started stays
        // false and the next resume tries again.
        val wasStarted = started
        if (!wasStarted && !isHidden) {
            onFirstShow()
            started = true
        }
        // MineFragment leaves pending work queued until a resume after it has started.
        if (this is MineFragment && !wasStarted) {
            return
        }
        if (pendingRefresh) {
            pendingRefresh = false
            onRefresh()
        }
        if (pendingReload) {
            pendingReload = false
            onReload()
        }
        if (pendingUpdate) {
            pendingUpdate = false
            onUpdate()
        }
        if (pendingActions[10004] == true) {
            pendingActions[10004] = false
            onSettingsChanged()
        }
    }

}
