package com.ralrazo.aurora.activity

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.topbar.CommonTopBar
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors
import com.ralrazo.aurora.utils.SharedPrefUtils

/**
 * Renders the whole text as a single underlined link in the theme's primary colour, so any tap on
 * it calls onActionClick; it is not a button and has no separate click area.
 */
@Composable
fun MessageDetailAction(
    text: String,
    modifier: Modifier = Modifier,
    onActionClick: () -> Unit,
) {
    val actionColor = LocalAppColors.current.primary()
    // Keyed on the callback as well as text and colour, so a new lambda from the caller rebuilds
    // the annotated string; otherwise the link would keep calling the first lambda it captured.
    val annotated = remember(text, actionColor, onActionClick) {
        buildAnnotatedString {
            val urlAnnotation = LinkAnnotation.Clickable(
                tag = "message_detail_action",
                styles = TextLinkStyles(
                    style = SpanStyle(
                        color = actionColor,
                        textDecoration = TextDecoration.Underline
                    )
                ),
                linkInteractionListener = { onActionClick() }
            )
            // The link must be pushed before append and popped after it, so the annotation spans
            // exactly the appended text; text appended after pop() would not be clickable.
            pushLink(urlAnnotation)
            append(text)
            pop()
        }
    }
    Text(
        text = annotated,
        modifier = modifier,
        style = AppTypography.bodyMedium.copy(
            fontSize = 14.sp,
        )
    )
}


/**
 * Shows the detail page for one message type. Unknown types get an empty content, so only the top
 * bar and background are drawn.
 */
@Composable
fun MessageDetailScreen(
    type: Int,
    isLight: Boolean,
    onBackClick: () -> Unit,
    onActionClick: () -> Unit
) {
    // Resolved on every recomposition because it reads string resources, which follow the current
    // locale and configuration.
    val data = messageDetailContent(type, isLight)
    val scrollState = rememberScrollState()
    val configuration = LocalConfiguration.current
    // derivedStateOf makes the top bar recompose only when the result flips between at top and
    // scrolled, not on every pixel of scroll.
    val backToTopVisible = remember {
        derivedStateOf {
            scrollState.value > 0
        }
    }

    // 平板处理
    var modifier = Modifier.fillMaxSize()
    // 600dp smallest width is the usual tablet threshold. Only tablets in landscape get the height
    // cap below; phones and portrait tablets keep plain fillMaxSize.
    if (configuration.smallestScreenWidthDp >= 600) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // heightIn must come before fillMaxSize so the fill is clamped to the screen height in
            // dp.
            modifier = Modifier
                .heightIn(max = configuration.screenHeightDp.dp)
                .fillMaxSize()
        }
    }

    // The outer Box paints the background across the full window and centres the Scaffold at the
    // top, so a Scaffold sized smaller than the window leaves no unpainted area.
    Box(
        modifier = Modifier.Companion
            .fillMaxSize()
            .background(LocalAppColors.current.background()),
        contentAlignment = Alignment.Companion.TopCenter
    ) {
        // innerPaddings is applied before verticalScroll, so the content scrolls under the top
        // bar's reserved space, not behind the bar. The horizontal 16dp comes after it and scrolls
        // with the content.
        Scaffold(
            modifier = modifier,
            topBar = {
                CommonTopBar(
                    elevated = backToTopVisible.value,
                    titleRes = 0,
                    onNavClick = onBackClick
                )
            },
            containerColor = LocalAppColors.current.background(),
                content = { innerPaddings ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(innerPaddings)
                            .verticalScroll(scrollState)
                            .padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        /**
                         * 标题
                         */
                        if (data.title.isNotEmpty()) {
                            // An empty title is skipped entirely, so the description's 24dp top
                            // padding then becomes the first gap.
                            Text(
                                text = data.title,
                                modifier = Modifier
                                    .padding(top = 12.dp),
                                style = AppTypography.titleLarge.copy(
                                    fontSize = 18.sp
                                ),
                                color = LocalAppColors.current.text().copy(alpha = 0.9f),
                            )
                        }
                        /**
                         * 描述
                         */
                        if (data.description.isNotEmpty()) {
                            Text(
                                text = data.description,
                                modifier = Modifier
                                    .padding(top = 24.dp),
                                style = AppTypography.bodyMedium.copy(
                                    fontSize = 14.sp,
                                    lineHeight = 20.sp,
                                ),
                                color = LocalAppColors.current.text().copy(alpha = 0.87f),
                            )
                        }
                        /**
                         * 动作按钮
                         */
                        data.action?.let {
                            // Only shown when action is non-null. Types 7 and 8 pass null, so they
                            // have no link.
                            MessageDetailAction(
                                text = it,
                                modifier = Modifier.padding(top = 20.dp),
                                onActionClick = onActionClick
                            )
                        }
                        /**
                         * 图片
                         */
                        if (data.imageRes != 0) {
                            // 0 means no image; painterResource would fail on id 0, so the check
                            // must stay.
                            Image(
                                painter = painterResource(id = data.imageRes),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(top = 24.dp)
                                    .fillMaxWidth(),
                                contentScale = ContentScale.Companion.Fit,
                            )
                        }
                        /**
                         * 底部描述
                         */
                        data.bottomDescription?.let {
                            // Only type 4 sets this; the default null keeps it off every other
                            // page.
                            Text(
                                text = it,
                                modifier = Modifier
                                    .padding(top = 12.dp),
                                style = AppTypography.bodyMedium.copy(
                                    fontSize = 14.sp,
                                    lineHeight = 17.sp,
                                ),
                                color = LocalAppColors.current.text().copy(alpha = 0.87f),
                            )
                        }
                    }
                })
    }
}

/**
 * Maps a message type to its page content. Types 3 to 8 are handled; any other value gives empty
 * strings, a null action and image 0, which the screen treats as nothing to draw.
 */
@Composable
internal fun messageDetailContent(type: Int, isLight: Boolean): MessageDetailContent {
    return when (type) {
        3 -> {
            val title = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_backup_title)
            val descriptions1 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_backup_notes_detail_desc1)
            val descriptions2 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_backup_detail_desc2)
            val descriptions3 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_backup_detail_desc3)
            val descriptions4 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_backup_detail_desc4)
            val descriptions5 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_backup_detail_desc5)
            val action = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_backup_detail_btn)
            // Paragraphs are separated by a blank line ("\n\n"). desc3 to desc5 are joined with
            // single newlines, so they read as one block of consecutive lines under the second
            // paragraph.
            MessageDetailContent(
                title = title,
                description = listOf(
                    descriptions1,
                    descriptions2,
                    listOf(
                        descriptions3,
                        descriptions4,
                        descriptions5
                    ).joinToString("\n")
                ).joinToString("\n\n"),
                action = action,
                imageRes = calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_backup
            )
        }
        // desc3 is not part of the description; it is shown after the image as bottomDescription.
        4 -> {
            val title = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_lunar_title)
            val descriptions1 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_lunar_detail_desc1)
            val descriptions2 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_lunar_detail_desc2)
            val action = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_lunar_detail_btn)
            val descriptions3 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_lunar_detail_desc3)
            MessageDetailContent(
                title = title,
                description = listOf(
                    descriptions1,
                    descriptions2
                ).joinToString("\n\n"),
                action = action,
                imageRes = when (SharedPrefUtils.getAppLanguage()) {
                    "zh_cn" -> calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_lunar_zh_cn
                    "zh_tw" -> calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_lunar_zh_tw
                    else -> calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_lunar_ko
                },
                bottomDescription = descriptions3
            )
        }
        5 -> {
            // The same string is used for both the title and the link text.
            val title = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.calendars_holiday_regional_add)
            val descriptions1 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_holiday_detail_desc1)
            val action = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.calendars_holiday_regional_add)
            MessageDetailContent(
                title = title,
                description = descriptions1,
                action = action,
                imageRes = calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_holiday
            )
        }
        6 -> {
            // The same string is used for both the title and the link text.
            val title = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.phrase_add_moon)
            val descriptions1 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.phrase_integrate_moon_phases)
            val action = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.phrase_add_moon)
            MessageDetailContent(
                title = title,
                description = descriptions1,
                action = action,
                imageRes = calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_moon
            )
        }
        7 -> {
            val title = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_sticker_title)
            val descriptions1 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_sticker_detail_desc1)
            val descriptions2 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_sticker_detail_desc2)
            val descriptions3 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_sticker_detail_desc3)
            val descriptions4 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_sticker_detail_desc4)
            val descriptions5 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_sticker_detail_desc5)
            // Layout is one paragraph, a blank line, then desc2 to desc5 on consecutive lines. No
            // action, so the page has no link.
            MessageDetailContent(
                title = title,
                description = listOf(
                    descriptions1,
                    listOf(
                        descriptions2,
                        descriptions3,
                        descriptions4,
                        descriptions5
                    ).joinToString("\n")
                ).joinToString("\n\n"),
                action = null,
                imageRes = calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_sticker
            )
        }
        8 -> {
            val title = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_share_calendar_title)
            val descriptions1 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_share_calendar_detail_desc1)
            val descriptions2 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_share_calendar_detail_desc2)
            val descriptions3 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_share_calendar_detail_desc3)
            val descriptions4 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_share_calendar_detail_desc4)
            val descriptions5 = stringResource(calendar.agenda.calendarplanner.agendaplanner.R.string.message_share_calendar_detail_desc5)
            MessageDetailContent(
                title = title,
                description = listOf(
                    descriptions1,
                    listOf(
                        descriptions2,
                        descriptions3,
                        descriptions4,
                        descriptions5
                    ).joinToString("\n")
                ).joinToString("\n\n"),
                action = null,
                imageRes = if (isLight) {
                    calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_share_calendar_light
                } else {
                    calendar.agenda.calendarplanner.agendaplanner.R.drawable.message_detail_share_calendar_dark
                }
            )
        }
        else -> {
            MessageDetailContent(
                title = "",
                description = "",
                action = null,
                imageRes = 0
            )
        }
    }
}
