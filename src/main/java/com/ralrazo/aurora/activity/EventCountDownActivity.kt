package com.ralrazo.aurora.activity

import android.os.Bundle
import android.text.format.DateUtils
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultCallback
import androidx.annotation.StringRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.database.event.data.EventBean
import kotlin.math.abs
import java.util.TimeZone
import app.calendar.date.CalendarDates
import app.theme.CalendarTheme
import com.ralrazo.aurora.activity.ActivityNavigator.openEvent
import com.ralrazo.aurora.activity.ActivityNavigator.showOutlookRepeatDialog
import com.ralrazo.aurora.database.event.EventReminderHelper
import com.ralrazo.aurora.utils.WidgetUtils
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.subtitleTextStyle
import app.theme.AppTypography.titleTextStyle
import app.ui.topbar.CommonTopBar

/**
 * The countdown events, upcoming first, each with the days left to its start or gone since. A row
 * opens its event; the add button opens the editor for a new countdown event.
 */
class EventCountDownActivity : BaseActivity() {

    private var rows by mutableStateOf(emptyList<CountdownRow>())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            CalendarTheme(getSkinEntry()) {
                EventCountdownContent(
                    events = rows,
                    onBack = { finish() },
                    onEventClick = { event -> openEvent(event) { loadRows() } },
                    onAdd = {
                        showOutlookRepeatDialog { launcher ->
                            launcher.countdown = true
                            launcher.launcher = ActivityResultCallback { loadRows() }
                        }
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadRows()
    }

    /** The rows as the countdown widget lists them: from today's start on, then the past ones. */
    private fun loadRows() {
        val today = CalendarDates.getTodayStartMillis()
        rows = WidgetUtils.getCountdownEvents(today).map { event ->
            CountdownRow(
                event = event,
                key = "${event.syncId}_${event.startTime.time}",
                title = event.eventTitle,
                date = CalendarDates.formatDate(event.startTime.time, "MM.dd.yyyy EEE"),
                color = event.colorInt ?: EventReminderHelper.getEventColorInt(event),
                upcoming = event.startTime.time >= today
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EventCountdownContent(
    events: List<CountdownRow>,
    onBack: () -> Unit,
    onEventClick: (EventBean) -> Unit,
    onAdd: () -> Unit
) {
    Scaffold(
        containerColor = LocalAppColors.current.background,
        topBar = { CommonTopBar(titleRes = R.string.event_countdown, onNavClick = onBack) },
        contentWindowInsets = WindowInsets.systemBars.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // An empty list shows the illustration and texts instead of the list; the add button
            // below is drawn in both cases.
            if (events.isEmpty()) {
                Column(
                    // Slightly above the vertical center
                    modifier = Modifier.align(BiasAlignment(0f, -0.4f)).fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The three images are stacked in one 200 dp box, drawn in order, so later
                    // layers cover earlier ones.
                    Box(modifier = Modifier.size(200.dp)) {
                        val context = LocalContext.current
                        Image(
                            modifier = Modifier.fillMaxSize(),
                            painter = painterResource(R.drawable.empty_universal_bg_color),
                            contentDescription = null,
                            alpha = if (SkinHelper.getCurrentSkinEntry(context).light) 0f else .6f
                        )
                        Icon(
                            modifier = Modifier.fillMaxSize(),
                            painter = painterResource(R.drawable.empty_universal_primary_color),
                            contentDescription = null,
                            tint = LocalAppColors.current.primary
                        )
                        Icon(
                            modifier = Modifier.fillMaxSize(),
                            painter = painterResource(R.drawable.empty_universal_img_color),
                            contentDescription = null,
                            tint = Color(SkinHelper.getSkinColor(context, "black|#1C1C1C"))
                        )
                    }
                    Text(
                        text = stringResource(R.string.event_empty_countdown_title),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        color = LocalAppColors.current.textColor.copy(alpha = .87f),
                        textAlign = TextAlign.Center,
                        style = titleTextStyle.copy(fontSize = 16.sp)
                    )
                    Text(
                        text = stringResource(R.string.event_empty_countdown_desc),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 24.dp, top = 12.dp, end = 24.dp),
                        color = LocalAppColors.current.textColor.copy(alpha = .6f),
                        textAlign = TextAlign.Center,
                        style = titleTextStyle.copy(fontSize = 12.sp)
                    )
                }
            } else {
                // The list is split by isUpcoming rather than by the day count, so a row's section
                // and its color in EventRow can disagree if the flag and the local day difference
                // differ. Each filter keeps the incoming order of events.
                val upcoming = events.filter { it.upcoming }
                val past = events.filter { !it.upcoming }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 156.dp)
                ) {
                    // A section and its header are emitted only when it has rows, so an all-past
                    // list shows no upcoming header.
                    if (upcoming.isNotEmpty()) {
                        stickyHeader("upcoming") { SectionTitle(R.string.event_countdown_upcoming) }
                        // Keys must be unique across both sections, since upcoming and past items
                        // share one LazyColumn; a duplicate key between or within them throws at
                        // runtime. The sticky header keys "upcoming" and "past" share that key
                        // space too.
                        items(upcoming.size, key = { upcoming[it].key }, contentType = { null }) {
                            EventRow(upcoming[it], onEventClick)
                        }
                    }
                    if (past.isNotEmpty()) {
                        stickyHeader("past") { SectionTitle(R.string.event_countdown_past) }
                        items(past.size, key = { past[it].key }, contentType = { null }) {
                            EventRow(past[it], onEventClick)
                        }
                    }
                }
            }
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 24.dp, bottom = 92.dp)
                    .size(48.dp)
                    .shadow(2.dp, CircleShape)
                    .clip(CircleShape)
                    .background(LocalAppColors.current.primary)
                    .clickable(onClick = onAdd),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.svg_icon_add_small),
                    contentDescription = stringResource(R.string.general_add),
                    modifier = Modifier.size(24.dp),
                    tint = Color.Unspecified
                )
            }
        }
    }
}

/**
 * One countdown row: color bar, title and date, then the absolute day difference to the event
 * start.
 */
@Composable
private fun EventRow(row: CountdownRow, onClick: (EventBean) -> Unit) {
    val event = row.event
    // Difference in whole days between the event start and now
    val zone = TimeZone.getDefault()
    val start = event.startTime.time
    val now = System.currentTimeMillis()
    val days = (((start + zone.getOffset(start)) / DateUtils.DAY_IN_MILLIS) - ((now + zone.getOffset(now)) / DateUtils.DAY_IN_MILLIS)).toInt()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clickable { onClick(event) }
            .padding(horizontal = 21.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(width = 2.dp, height = 36.dp)
                .background(Color(row.color), RoundedCornerShape(2.dp))
        )
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                text = row.title,
                color = LocalAppColors.current.textColor.copy(alpha = .87f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = titleTextStyle
            )
            Text(
                text = row.date,
                modifier = Modifier.padding(top = 2.dp),
                color = LocalAppColors.current.textColor.copy(alpha = .3f),
                style = subtitleTextStyle.copy(fontSize = 12.sp)
            )
        }
        Text(
            text = "${abs(days)} D",
            modifier = Modifier.padding(start = 10.dp),
            color = Color(if (days >= 0) 0xFFFF912A else 0xFF74C34A),
            style = titleTextStyle.copy(fontSize = 24.sp)
        )
    }
}

/**
 * Header text used by the sticky section headers.
 */
@Composable
internal fun SectionTitle(@StringRes title: Int) {
    Text(
        text = stringResource(title),
        modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 0.dp, bottom = 8.dp),
        color = LocalAppColors.current.textColor.copy(alpha = .3f),
        style = subtitleTextStyle
    )
}
