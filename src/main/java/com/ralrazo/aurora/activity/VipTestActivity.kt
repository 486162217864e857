package com.ralrazo.aurora.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import app.ui.topbar.CommonTopBar
import calendar.agenda.calendarplanner.agendaplanner.R
import app.calendar.date.CalendarDates
import com.ralrazo.aurora.activity.pro.ProActivityFirst
import com.ralrazo.aurora.activity.pro.ProActivityFirstComparison
import com.ralrazo.aurora.activity.pro.ProActivityFirstTest
import com.ralrazo.aurora.activity.ProActivityMember
import com.ralrazo.aurora.activity.ProActivityNormal
import com.ralrazo.aurora.activity.pro.active.ProActivityLoyalUserFirst
import com.ralrazo.aurora.activity.pro.active.ProActivityLoyalUserThird
import com.ralrazo.aurora.activity.pro.active.ProActivityTimerFirst
import com.ralrazo.aurora.activity.pro.active.ProActivityTimerSecond
import com.ralrazo.aurora.activity.pro.active.sale.ProActivityBlackFriday
import com.ralrazo.aurora.activity.pro.active.sale.ProActivityChristmas
import com.ralrazo.aurora.activity.pro.active.sale.ProActivitySeasonSpring
import com.ralrazo.aurora.compose.SetSystemNavigationBarColor as UpdateSystemBars
import com.ralrazo.aurora.utils.SharedPrefUtils
import com.ralrazo.aurora.view.RegularUserDiscountSecondDialog
import app.promotion.PromotionManager
import app.theme.LocalSkinColors
import app.theme.CalendarTheme as RegionalHolidaysTheme
import app.theme.AppTypography.titleTextStyle
import reminder.ReminderTimeUtils.daysToMillis

/**
 * Debug screen that adjusts stored usage counters and opens each purchase page or dialog directly
 * from a list of tappable labels.
 */
class VipTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // Content is laid out behind the system bars; Scaffold's innerPadding, applied in
        // QADetailScreen, keeps the list clear of the top bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            RegionalHolidaysTheme(skinEntry) {
                // Created here rather than inside QADetailScreen so the top bar and the scrolling
                // column share one scroll position.
                val state = rememberScrollState()
                // derivedStateOf makes readers recompose only when the flag flips at the top edge,
                // not on every pixel scrolled. At value 0 it is false, and at any offset above 0
                // it is true.
                val canBack by remember {
                    derivedStateOf { state.value > 0 }
                }
                UpdateSystemBars(!skinEntry.light)
                Scaffold(
                    topBar = {
                        CommonTopBar(
                            canBack,
                            R.string.general_settings,
                            onNavClick = {
                                finish()
                            },
                            actions = {
                                IconButton(
                                    onClick = { },
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.MoreVert,
                                        contentDescription = "more actions"
                                    )
                                }
                            }
                        )
                    },
                    containerColor = LocalSkinColors.current.bg,
                ) { innerPadding ->
                    QADetailScreen(innerPadding, state)
                }
            }
        }
    }

    /**
     * Lays out one label per action. Each label reads its value during composition and changes it
     * when tapped.
     */
    @Composable
    fun QADetailScreen(
        innerPadding: PaddingValues,
        scrollState: ScrollState,
    ) {
        // The SharedPrefUtils counters and installDays are not Compose state, so changing them
        // alone never redraws the labels. Each click handler bumps this counter as well. The
        // counter is read in the first Text, and Column is inline, so that read belongs to this
        // function's scope. The whole screen then recomposes and re-reads every stored value. If
        // nothing reads intValue, the increments redraw nothing.
        var refreshCount = remember {
            mutableIntStateOf(0)
        }
        // innerPadding comes before verticalScroll, so the padding stays fixed outside the
        // scrolling area instead of scrolling away with the content.
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .verticalScroll(scrollState)
        ) {
            // Besides giving a visible tap count, this label's read of intValue is what ties the
            // other labels to refreshCount.
            Text(
                "refresh ${refreshCount.intValue}",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            Text(
                "任务创建数+1 -> ${SharedPrefUtils.taskCreateCount}",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        SharedPrefUtils.taskCreateCount++
                        refreshCount.intValue++
                    }
            )
            Text(
                "安装天点击+1 -> ${installDays}",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        // Moving the stored install time one day earlier makes installDays one
                        // larger. For example, an install time of today shows 0, and after one tap
                        // it shows 1. Repeated taps keep pushing the date back, and nothing here
                        // ever moves it forward again.
                        SharedPrefUtils.installTime -= daysToMillis(1)
                        refreshCount.intValue++
                    }
            )
            Text(
                "活跃天点击+1 -> ${SharedPrefUtils.activeClickCount}",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        // refreshAll runs after the increment, so it sees the new count.
                        SharedPrefUtils.activeClickCount++
                        refreshCount.intValue++
                        PromotionManager.refreshAll()
                    }
            )

            // The entries below open each page straight from here, with no other condition checked
            // first.
            Text(
                "购买后内购页",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityMember::class.java)
                    }
            )

            Text(
                "主流程内购页",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityFirst::class.java)
                    }
            )

            Text(
                "主流程内购页 测试1",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityFirstComparison::class.java)
                    }
            )

            Text(
                "主流程内购页 测试2",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityFirstTest::class.java)
                    }
            )

            Text(
                "24Timer内购页 第一次",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityTimerFirst::class.java)
                    }
            )

            Text(
                "24Timer内购页 第二次",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityTimerSecond::class.java)
                    }
            )

            Text(
                "常规内购页",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityNormal::class.java)
                    }
            )

            Text(
                "老用户内购页1",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityLoyalUserFirst::class.java)
                    }
            )

            Text(
                "老用户内购页2",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        // This entry shows a dialog over this activity instead of starting a
                        // separate activity, so it needs the activity instance as its host.
                        RegularUserDiscountSecondDialog.show(this@VipTestActivity)
                    }
            )

            Text(
                "老用户内购页3",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityLoyalUserThird::class.java)
                    }
            )

            Text(
                "活动促销内购页-春季",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivitySeasonSpring::class.java)
                    }
            )

            Text(
                "活动促销内购页-黑五",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityBlackFriday::class.java)
                    }
            )

            Text(
                "活动促销内购页-圣诞节",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        openActivity(ProActivityChristmas::class.java)
                    }
            )

            Text(
                "通知调试",
                style = titleTextStyle.copy(fontSize = 24.sp),
                lineHeight = 36.sp,
                color = LocalSkinColors.current.primary,
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .clickable {
                        // Unlike the entries above, this opens a notification debug screen rather
                        // than a purchase page.
                        openActivity(DebugNotificationActivity::class.java)
                    }
            )
        }
    }

    // Days between the stored install time and today
    val installDays: Int
        get() = CalendarDates.getCalendarValues(
            SharedPrefUtils.installTime
        ).getDaysInDates(CalendarDates.getTodayValues(), false)

}
