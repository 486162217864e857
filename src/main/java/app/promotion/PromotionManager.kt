package app.promotion

import android.app.Activity

import calendar.agenda.calendarplanner.agendaplanner.R

import com.lorberio.promotion.base.PromotionName
import com.lorberio.promotion.data.NotificationInfo
import com.ralrazo.aurora.activity.pro.active.ProActivityLoyalUserFirst
import com.ralrazo.aurora.activity.pro.active.ProActivityLoyalUserThird
import com.ralrazo.aurora.activity.pro.active.ProActivityTimerFirst
import com.ralrazo.aurora.activity.pro.active.ProActivityTimerSecond
import com.ralrazo.aurora.activity.pro.active.sale.ProActivityBlackFriday
import com.ralrazo.aurora.activity.pro.active.sale.ProActivityChristmas
import com.ralrazo.aurora.activity.pro.active.sale.ProActivityMid2026
import com.ralrazo.aurora.activity.pro.active.sale.ProActivitySeasonAutumn
import com.ralrazo.aurora.activity.pro.active.sale.ProActivitySeasonSpring
import com.ralrazo.aurora.manager.BillingManager
import com.ralrazo.aurora.utils.SharedPrefUtils

import promotion.listener.PromoActivity
import app.promotion2.PromotionStrategy
import app.promotion3.IndexedPromotion
import app.promotion3.TimeWindowPromotion
import strategy.SalePromotion
import strategy.TimerPromotion
import app.caldav.handler.StrategyHandler
import reminder.ReminderTimeUtils

import java.util.Calendar
import java.util.Date

import notification.scheduler.NotificationReminderHandler
import notification.scheduler.NotificationTimeScheduler

object PromotionManager {

    /**
     * The order of this list is the priority order. activePromotion returns the first eligible
     * entry, and a pending entry stops the search, so moving an entry changes which promotion
     * wins.
     */
    @JvmField
    val promotions: List<PromotionStrategy> = listOf(

        StrategyHandler(
            TimerPromotion(
                TimeWindowPromotion(
                    promotionName = PromotionName.TimerFirst,
                    promotionClass = ProActivityTimerFirst::class.java,
                    info = PromotionInfo(
                        button = 0,
                        bannerLight = 0,
                        bannerDark = 0,
                    ),
                    nodes = arrayListOf(
                        NotificationInfo(
                            index = 2,
                            iconResId = 0,
                            titleResId = R.string.notification_new_user_title,
                            contentResId = R.string.notification_new_user_desc,
                        )
                    ),
                    durationMillis = ReminderTimeUtils.afterDays(1),
                    0,
                    0,
                ),
                condition = { promotion ->
                    (BillingManager.isMonthSubActive || !BillingManager.isProUser)
                            && canShowPromotion()
                },
                canHandleActivity = { _, _ ->
                    false
                }
            ),
            NotificationReminderHandler()
        ),

        StrategyHandler(
            TimerPromotion(
                TimeWindowPromotion(
                    promotionName = PromotionName.TimerSecond,
                    promotionClass = ProActivityTimerSecond::class.java,
                    info = PromotionInfo(
                        button = 0,
                        bannerLight = 0,
                        bannerDark = 0,
                    ),
                    nodes = arrayListOf(
                        NotificationInfo(
                            index = 2,
                            iconResId = 0,
                            titleResId = R.string.notification_new_user_title,
                            contentResId = R.string.notification_new_user_desc,
                        )
                    ),
                    durationMillis = ReminderTimeUtils.afterDays(1),
                    0,
                    0,
                ),
                condition = { promotion ->
                    (BillingManager.isMonthSubActive || !BillingManager.isProUser)
                            && isNewUserEligible()
                }
            ),
            NotificationReminderHandler()
        ),

        StrategyHandler(
            SalePromotion(
                promotion = IndexedPromotion(
                    promotionName = PromotionName.Christmas,
                    promotionClass = ProActivityChristmas::class.java,
                    info = PromotionInfo(
                        button = R.string.pro_easter_title,
                        hello = R.string.pro_christmas_sale_new,
                        drawer = R.layout.pro_drawcard_christmas,
                        minis = R.layout.pro_minecard_christmas,
                        light = R.drawable.home_pro_christmas,
                        dark = R.drawable.home_pro_christmas,
                    ),
                    startTime = toTimeMillis(2025, 11, 15, 0, 1, 0),
                    endTime = toTimeMillis(2025, 11, 31, 0, 1, 0),
                    nodes = arrayListOf(
                        NotificationSchedule(
                            code = 1,
                            duration = ReminderTimeUtils.afterDays(1),
                            afterDays = 11,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 1,
                                iconResId = R.drawable.pro_bf_pic_drawer,
                                titleResId = R.string.noti_christmas_title2,
                                contentResId = R.string.noti_christmas25_desc1
                            )
                        ),
                        NotificationSchedule(
                            code = 2,
                            duration = ReminderTimeUtils.delayDays(10),
                            afterDays = 13,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 2,
                                iconResId = R.drawable.pro_bf_pic_drawer,
                                titleResId = R.string.noti_christmas25_title2,
                                contentResId = R.string.noti_christmas25_desc2
                            )
                        ),
                    ),
                ),
            ),
            NotificationTimeScheduler()
        ),

        StrategyHandler(
            SalePromotion(
                promotion = IndexedPromotion(
                    promotionName = PromotionName.BlackFriday,
                    promotionClass = ProActivityBlackFriday::class.java,
                    info = PromotionInfo(
                        button = R.string.pro_easter_title,
                        hello = R.string.blackfriday_title,
                        drawer = R.layout.pro_drawcard_bf,
                        minis = R.layout.pro_minecard_bf,
                        light = R.drawable.home_pro_light_bf,
                        dark = R.drawable.home_pro_dark_bf,
                    ),
                    startTime = toTimeMillis(2026, 10, 23, 0, 1, 0),
                    endTime = toTimeMillis(2026, 11, 1, 0, 1, 0),
                    nodes = arrayListOf(
                        NotificationSchedule(
                            code = 1,
                            duration = ReminderTimeUtils.afterDays(1),
                            afterDays = 11,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 1,
                                iconResId = R.drawable.pro_bf_pic_drawer,
                                titleResId = R.string.noti_bf2025_title1,
                                contentResId = R.string.noti_bf2025_desc1
                            )
                        ),
                        NotificationSchedule(
                            code = 2,
                            duration = ReminderTimeUtils.delayDays(10),
                            afterDays = 13,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 2,
                                iconResId = R.drawable.pro_bf_pic_drawer,
                                titleResId = R.string.noti_bf2025_title2,
                                contentResId = R.string.noti_newyear_desc2
                            )
                        ),
                    ),
                ),
            ),
            NotificationTimeScheduler()
        ),

        StrategyHandler(
            SalePromotion(
                promotion = IndexedPromotion(
                    promotionName = PromotionName.SeasonAutumn,
                    promotionClass = ProActivitySeasonAutumn::class.java,
                    info = PromotionInfo(
                        button = R.string.pro_easter_title,
                        hello = R.string.phrase_season_sale_title,
                        drawer = R.layout.pro_drawcard_season_autumn,
                        minis = R.layout.pro_minecard_season_autumn,
                        light = R.drawable.pro_season_autumn_ic_home,
                        dark = R.drawable.pro_season_autumn_ic_home
                    ),
                    startTime = toTimeMillis(2026, 8, 11, 0, 1, 0),
                    endTime = toTimeMillis(2026, 8, 25, 0, 1, 0),
                    nodes = arrayListOf(
                        NotificationSchedule(
                            code = 1,
                            duration = ReminderTimeUtils.afterDays(1),
                            afterDays = 11,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 1,
                                iconResId = 0,
                                titleResId = R.string.noti_season2025_title1,
                                contentResId = R.string.noti_season2025_desc1
                            )
                        ),
                        NotificationSchedule(
                            code = 2,
                            duration = ReminderTimeUtils.delayDays(10),
                            afterDays = 13,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 2,
                                iconResId = 0,
                                titleResId = R.string.noti_season2025_title2,
                                contentResId = R.string.phrase_season_sale_title
                            )
                        ),
                    ),
                ),
            ),
            NotificationTimeScheduler()
        ),

        StrategyHandler(
            TimerPromotion(
                TimeWindowPromotion(
                    promotionName = PromotionName.LOYAL1,
                    promotionClass = ProActivityLoyalUserFirst::class.java,
                    info = PromotionInfo(
                        button = R.string.offer_70,
                        hello = R.string.pro_regular_user_title,
                        drawer = R.layout.pro_drawercard_regular_user,
                        minis = R.layout.pro_minecard_regular_user,
                        bannerLight = 0,
                        bannerDark = 0,
                        special = true,
                    ),
                    nodes = arrayListOf(),
                    durationMillis = ReminderTimeUtils.delayDays(5),
                ),
                condition = { promotion ->
                    !BillingManager.isProUser
                            && SharedPrefUtils.getUsageDays() >= 4L
                }
            ),
            NotificationReminderHandler()
        ),

        StrategyHandler(
            object : TimerPromotion(
                TimeWindowPromotion(
                    promotionName = PromotionName.LOYAL2,
                    info = PromotionInfo(
                        button = R.string.special_offer,
                        light = R.drawable.icon_gift,
                        dark = R.drawable.icon_gift,
                        bannerLight = 0,
                        bannerDark = 0,
                    ),
                    nodes = null,
                    durationMillis = ReminderTimeUtils.laterDays(5),
                ),
                condition = { promotion ->
                    !BillingManager.isProUser
                            && SharedPrefUtils.getUsageDays() >= 8L
                }
            ) {
                // LOYAL2 never handles a scene, so canHandleScene is false whenever it is the
                // active promotion.
                override fun canHandleScene(activity: Activity, timeLineScene: String): Boolean {
                    return false
                }
            },
            NotificationReminderHandler()
        ),

        StrategyHandler(
            TimerPromotion(
                TimeWindowPromotion(
                    promotionName = PromotionName.LOYAL3,
                    promotionClass = ProActivityLoyalUserThird::class.java,
                    info = PromotionInfo(
                        button = R.string.offer_72,
                        hello = R.string.phrase_loyal_user_reward,
                        drawer = R.layout.pro_drawercard_loyal3,
                        minis = R.layout.pro_minecard_loyal3,
                    ),
                    nodes = arrayListOf(),
                    durationMillis = ReminderTimeUtils.afterDays(1),
                ),
                condition = { promotion ->
                    !BillingManager.isProUser
                            && SharedPrefUtils.getUsageDays() >= 29L
                }
            ),
            NotificationReminderHandler()
        ),

        StrategyHandler(
            object : SalePromotion(
                promotion = IndexedPromotion(
                    promotionName = PromotionName.SeasonSpring,
                    promotionClass = ProActivitySeasonSpring::class.java,
                    info = PromotionInfo(
                        button = R.string.pro_easter_title,
                        hello = R.string.phrase_season_sale_title,
                        drawer = R.layout.pro_drawcard_season_spring,
                        minis = R.layout.pro_minecard_season_spring,
                        light = R.drawable.pro_season_spring_ic_home,
                        dark = R.drawable.pro_season_spring_ic_home,
                    ),
                    startTime = toTimeMillis(2026, 2, 11, 0, 1, 0),
                    endTime = toTimeMillis(2026, 2, 26, 0, 1, 0),
                    nodes = arrayListOf(
                        NotificationSchedule(
                            code = 1,
                            duration = ReminderTimeUtils.afterDays(1),
                            afterDays = 11,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 1,
                                iconResId = 0,
                                titleResId = R.string.noti_season2025_title1,
                                contentResId = R.string.noti_season2025_desc1
                            )
                        ),
                        NotificationSchedule(
                            code = 2,
                            duration = ReminderTimeUtils.delayDays(10),
                            afterDays = 13,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 2,
                                iconResId = 0,
                                titleResId = R.string.noti_season2025_title2,
                                contentResId = R.string.phrase_season_sale_title
                            )
                        ),
                    ),
                ),
            ) {
                // SeasonSpring reports itself hidden for every non-pro user.
                override fun needHidden(): Boolean {
                    return !BillingManager.isProUser
                }
            },
            NotificationTimeScheduler()
        ),

        StrategyHandler(
            object : SalePromotion(
                promotion = IndexedPromotion(
                    promotionName = PromotionName.MidSale2026,
                    promotionClass = ProActivityMid2026::class.java,
                    info = PromotionInfo(
                        button = R.string.pro_easter_title,
                        hello = R.string.phrase_mid_sale_title,
                        drawer = R.layout.pro_drawcard_mid2026,
                        minis = R.layout.pro_minecard_mid2025,
                        light = R.drawable.home_pro_mid2025,
                        dark = R.drawable.home_pro_mid2025,
                    ),
                    startTime = toTimeMillis(2026, 5, 11, 0, 1, 0),
                    endTime = toTimeMillis(2026, 5, 25, 0, 1, 0),
                    nodes = arrayListOf(
                        NotificationSchedule(
                            code = 1,
                            duration = ReminderTimeUtils.afterDays(1),
                            afterDays = 11,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 1,
                                iconResId = 0,
                                titleResId = R.string.noti_mid2025_title1,
                                contentResId = R.string.noti_season2025_desc1
                            )
                        ),
                        NotificationSchedule(
                            code = 2,
                            duration = ReminderTimeUtils.delayDays(10),
                            afterDays = 13,
                            hour24 = 0,
                            info = NotificationInfo(
                                index = 2,
                                iconResId = 0,
                                titleResId = R.string.noti_mid2025_title2,
                                contentResId = R.string.noti_season2025_desc1
                            )
                        ),
                    ),
                ),
            ) {
                // MidSale2026 reports itself hidden for every non-pro user.
                override fun needHidden(): Boolean {
                    return !BillingManager.isProUser
                }
            },
            NotificationTimeScheduler()
        ),

        )

    /**
     * This is recomputed on every read and calls isEligible on strategies each time. Callers that
     * need the value more than once should read it once into a local.
     */
    @JvmStatic
    val activePromotion: PromotionStrategy?
        get() {
            // A repeatable promotion takes precedence over the whole priority scan. Only the first
            // repeatable entry in list order is considered.
            val activePromotion = promotions.firstOrNull {
                it.context.isRepeatable
            }
            // The result of isEligible is discarded here. The call runs only for whatever it does
            // to the strategy. The repeatable promotion below is returned whether or not it is
            // eligible.
            activePromotion?.strategy?.isEligible()
            if (activePromotion != null && activePromotion.context.isRepeatable) {
                return activePromotion
            }
            // Entries are walked in list order. The first eligible one is returned. A pending
            // entry ends the walk, so a later promotion cannot take over while an earlier one is
            // still pending.
            for (promotion in promotions) {
                if (promotion.strategy.isEligible()) {
                    return promotion
                } else if (promotion.strategy.isPending()) {
                    // 只有前面没有 pending 才继续找下一个
                    break
                }
            }
            // No repeatable entry, no eligible entry before the first pending one, or an empty
            // list.
            return null
        }

    /**
     * Each read re-runs the full activePromotion selection.
     */
    @JvmStatic
    val activePromotionClass: Class<*>?
        get() = activePromotion?.context?.promotionClass

    /**
     * The code returned is the context priority, not a notification code. It is null when nothing
     * is active.
     */
    @JvmStatic
    val activePromotionCode: Int?
        get() = activePromotion?.context?.getPriority()

    /**
     * The month is zero-based as in Calendar, so 11 means the twelfth month. Out-of-range values
     * roll over under Calendar's default lenient mode.
     */
    @JvmStatic
    fun toTimeMillis(
        year: Int,
        month: Int,           // Calendar.JANUARY = 0, DECEMBER = 11
        dayOfMonth: Int,
        hourOfDay: Int,       // 0~23
        minute: Int,
        second: Int
    ): Long {
        // Calendar.getInstance uses the default time zone, so the same arguments give different
        // instants on devices in different zones.
        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        // set does not touch the millisecond field. The result therefore carries the current
        // time's milliseconds, and two calls with the same arguments can differ by up to 999 ms.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, second)
        return calendar.timeInMillis
    }

    @JvmStatic
    fun hasPendingNotification(): Boolean {
        // True if any strategy is pending, regardless of its position in the list or its
        // eligibility.
        return promotions.any { it.strategy.isPending() }
    }

    @JvmStatic
    fun hasActivePromotion(): Boolean {
        // This runs the full selection, including its isEligible calls.
        return activePromotion != null
    }

    @JvmStatic
    fun isNonTimerPromotionActive(): Boolean {
        // The getter is read once so that the null check and the three name comparisons all see
        // the same promotion.
        val getActivePromotion = activePromotion
        return getActivePromotion != null
                && getActivePromotion.getPromotionName() != PromotionName.TimerFirst
                && getActivePromotion.getPromotionName() != PromotionName.TimerSecond
                && getActivePromotion.getPromotionName() != PromotionName.LOYAL2
    }

    fun scheduleAll() {
        // Pro users get nothing scheduled, and existing schedules are left untouched.
        if (!BillingManager.isProUser) {
            // The delay accumulates across scheduled promotions so their windows follow one
            // another. For durations of 2, 3 and 4 days, the offsets are 0, 2 and 5 days.
            var delay = 0L // 累计延时
            promotions.forEach { strategy ->
                if (strategy.strategy.isEligible() || strategy.strategy.context.isRepeatable) {
                    scheduleOne(strategy, delay)
                    // The duration is added after scheduling, so each promotion's own duration
                    // pushes back only the promotions after it.
                    delay += strategy.context.getDuration()
                }
            }
        }
    }

    /**
     * The delay is the accumulated offset from scheduleAll. It is passed unchanged to onTick
     * together with the promotion's own context.
     */
    fun scheduleOne(promotion: PromotionStrategy, delay: Long) {
        promotion.onTick(promotion.context, delay)
    }

    /**
     * Every promotion is cancelled, whether or not it is eligible or was scheduled.
     */
    fun cancelAll() {
        promotions.forEach { promotion ->
            cancelOne(promotion)
        }
    }

    /**
     * Cancelling is done through onStart with the promotion's context.
     */
    fun cancelOne(promotion: PromotionStrategy) {
        promotion.onStart(promotion.context)
    }

    /**
     * Returns the first entry with that name, or null if none matches.
     */
    fun findPromotion(name: PromotionName): PromotionStrategy? {
        return promotions.find { it.getPromotionName() == name }
    }

    /**
     * Both conditions must hold. A pro user is excluded even when the user is new.
     */
    fun canShowPromotion(): Boolean {
        return SharedPrefUtils.isNewUser() && !BillingManager.isProUser
    }

    /**
     * This returns true whenever canShowPromotion holds. Otherwise it returns false if the first
     * installed version code is below 1000191, if usage days is anything other than 0 or 1, or if
     * TimerFirst has an end time. In the middle test, && binds tighter than ||.
     */
    fun isNewUserEligible(): Boolean {
        if (!canShowPromotion()) {
            if (SharedPrefUtils.getFirstVersionCode() < 1000191L ||
                SharedPrefUtils.getUsageDays() != 0L && SharedPrefUtils.getUsageDays() != 1L ||
                hasEndTime(PromotionName.TimerFirst)
            ) {
                return false
            }
        }
        // This is reached when canShowPromotion is true, or when none of the three exclusions
        // apply.
        return true
    }

    /**
     * This is false both when the name is not in the list and when its endTime is null.
     */
    fun hasEndTime(name: PromotionName) = findPromotion(name)?.context?.getEndTime() != null

    /**
     * The order matters. Strategies refresh first, then every schedule is cancelled, and only then
     * is scheduling rebuilt. Otherwise, eligibility could be read from stale state, or old
     * schedules could survive alongside new ones.
     */
    fun refreshAll() {
        promotions.forEach {
            it.strategy.refresh()
        }
        cancelAll()
        scheduleAll()
    }

    fun onActivityCreated(activity: Activity) {
        // Only PromoActivity instances are tracked. Other activities are ignored on both create
        // and destroy.
        if (activity is PromoActivity) {
            promotions.forEach {
                // Every strategy is told about the scene, not only the active one.
                it.strategy.onSceneCreated()
            }
            PromotionTracker.addListener(activity)
        }
    }

    fun onActivityDestroyed(activity: Activity) {
        if (activity is PromoActivity) {
            PromotionTracker.removeListener(activity)
        }
    }

    /**
     * Unknown names are ignored silently.
     */
    fun setNotificationInfo(promotionName: PromotionName, notificationInfo: NotificationInfo) {
        findPromotion(promotionName)?.strategy?.setInfo(notificationInfo)
    }

    /**
     * Unknown names are ignored silently.
     */
    fun resetPromotion(promotionName: PromotionName) {
        findPromotion(promotionName)?.strategy?.reset()
    }

    /**
     * This is false when no promotion is active. Otherwise, only the active promotion's strategy
     * decides.
     */
    fun canHandleScene(activity: Activity, scene: String): Boolean {
        return activePromotion?.strategy?.canHandleScene(activity, scene) ?: false
    }

    /**
     * Unknown names are ignored silently. The trigger goes to the named promotion even when it is
     * not the active one.
     */
    fun triggerPromotion(activeName: PromotionName) {
        findPromotion(activeName)?.strategy?.trigger()
    }
}
