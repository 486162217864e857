package com.ralrazo.aurora.compose

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.database.event.EventRepository
import com.ralrazo.aurora.database.event.data.EventIcsGroup
import com.ralrazo.aurora.database.event.model.GroupInterface
import com.ralrazo.aurora.utils.SharedPrefUtils
import app.eventedit.ItemSpec as AccountItem
import app.theme.AppTypography.baseTextStyle as BaseTextStyle
import app.theme.AppTypography.defaultTextStyle as appTextStyle
import app.theme.AppTypography.adjustFontSize as scaledFontSize
import app.theme.LocalSkinColors as LocalAppColors

@Composable
fun CalendarAccountScreen(
    state: CalendarAccountUiState,
    onBack: () -> Unit,
    onSyncClick: () -> Unit,
    onMoreClick: () -> Unit,
    onToolbarTitleClick: () -> Unit,
) {
    Scaffold(
        containerColor = LocalAppColors.current.backgroundColor,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            CalendarTopBar(
                title = stringResource(R.string.accounts_configure),
                onBackClick = onBack,
                onTitleClick = onToolbarTitleClick
            )
        }
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
        ) {
            AccountHeader(model = state, onMoreClick = onMoreClick)
            val rows = state.rows
            // The list state is remembered per composition, so the scroll position survives
            // recomposition but is not saved across configuration changes.
            val listState = remember { LazyListState() }
            CalendarRows(
                rows = rows,
                listState = listState,
                showGroupMore = false,
                showFeedback = false,
                contentPadding = PaddingValues(bottom = 24.dp),
                onItemClick = {},
                onGroupMoreClick = { _, _ -> },
                onLocalAccountChanged = { _, _ -> },
                onFeedbackClick = {},
                modifier = Modifier.weight(1f),
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 48.dp)
                    .background(
                        color = LocalAppColors.current.primary,
                        shape = RoundedCornerShape(24.dp)
                    )
                    .clickable(onClick = onSyncClick),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = state.actionText,
                    color = Color.White,
                    style = appTextStyle().copy(
                        fontSize = scaledFontSize(18.sp),
                        platformStyle = PlatformTextStyle(includeFontPadding = true)
                    )
                )
            }
            Spacer(
                modifier = Modifier.height(38.dp)
            )
        }
    }
}

@Composable
private fun AccountHeader(model: CalendarAccountUiState, onMoreClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A zero icon id means there is no icon. A 46dp spacer takes the place of the 16dp start
        // padding plus the 30dp icon, so the title stays aligned either way.
        if (model.iconResId != 0) {
            Image(
                painter = painterResource(id = model.iconResId),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(30.dp),
            )
        } else {
            Spacer(modifier = Modifier.width(46.dp))
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp, end = 16.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = model.title,
                color = LocalAppColors.current.textColor.copy(alpha = 0.87f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = appTextStyle().copy(
                    fontSize = scaledFontSize(14.sp),
                    platformStyle = PlatformTextStyle(includeFontPadding = true)
                ),
            )
            // A blank description is skipped entirely, so the title centres vertically in the
            // header on its own.
            if (model.description.isNotBlank()) {
                Text(
                    text = model.description,
                    color = LocalAppColors.current.textColor.copy(alpha = 0.3f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = BaseTextStyle.copy(
                        fontSize = 12.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = true)
                    ),
                )
            }
        }
        if (model.showMore) {
            IconButton(
                onClick = onMoreClick,
                modifier = Modifier.size(48.dp),
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.icon_account_add_24dp_round),
                        contentDescription = null,
                        tint = LocalAppColors.current.textColor.copy(alpha = 0.8f),
                    )
                }
            )
        }
    }
}

@Composable
fun CalendarManagementScreen(
    state: CalendarManagementUiState,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onPageSelected: (Int) -> Unit,
    onItemClick: (Any?) -> Unit,
    onGroupMoreClick: (GroupInterface, View) -> Unit,
    onLocalAccountChanged: (AccountItem, Boolean) -> Unit,
    onFeedbackClick: () -> Unit,
) {
    val listState = remember { LazyListState() }
    // Keyed on the request object, so the scroll runs again whenever a new request arrives, even
    // one with the same index, as long as it is not an equal value. A null request does nothing.
    LaunchedEffect(state.scrollRequest) {
        state.scrollRequest?.let { request ->
            if (request.index in state.rows.indices) {
                listState.scrollToItem(request.index)
            }
        }
    }
    Scaffold(
        containerColor = LocalAppColors.current.backgroundColor,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            CalendarTopBar(
                title = stringResource(R.string.calendar_task_lists),
                onBackClick = onBack,
                actionContent = {
                    IconButton(
                        onClick = onAdd,
                        modifier = Modifier.size(48.dp),
                        content = {
                            Icon(
                                painter = painterResource(id = R.drawable.svg_icon_add_small),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = LocalAppColors.current.textColor.copy(alpha = 0.8f),
                            )
                        }
                    )
                },
            )
        }
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
        ) {
            CalendarPageTabs(
                selectedPage = state.selectedPage,
                onPageSelected = onPageSelected
            )
            CalendarRows(
                rows = state.rows,
                listState = listState,
                showGroupMore = true,
                showFeedback = true,
                contentPadding = PaddingValues(
                    top = 10.dp,
                    bottom = 56.dp
                ),
                onItemClick = onItemClick,
                onGroupMoreClick = onGroupMoreClick,
                onLocalAccountChanged = onLocalAccountChanged,
                onFeedbackClick = onFeedbackClick,
            )
        }
    }
}

@Composable
private fun CalendarPageTabs(
    selectedPage: Int,
    onPageSelected: (Int) -> Unit
) {
    val gmtColors = LocalAppColors.current
    // On a light background (luminance above 0.5) the tab track uses 6% of the text colour, and on
    // a dark one 10%, so the track stays visible in both themes.
    val tabBgColor = if (gmtColors.backgroundColor.luminance() > 0.5f) 0.06f else 0.1f
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 14.dp)
            .height(36.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(color = gmtColors.textColor.copy(alpha = tabBgColor))
            .padding(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Page indices are fixed: 0 is calendars and 1 is tasks. A selectedPage outside these
        // values leaves neither tab highlighted.
        CalendarPageTab(
            title = stringResource(R.string.general_calendars),
            selected = selectedPage == 0,
            modifier = Modifier.weight(1f),
            onClick = { onPageSelected(0) }
        )
        CalendarPageTab(
            title = stringResource(R.string.general_tasks),
            selected = selectedPage == 1,
            modifier = Modifier.weight(1f),
            onClick = { onPageSelected(1) }
        )
    }
}

@Composable
private fun CalendarPageTab(
    title: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .height(30.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(
                color = if (selected) LocalAppColors.current.primary
                else Color.Transparent
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = if (selected) Color.White
            else LocalAppColors.current.textColor.copy(alpha = 0.6f),
            style = appTextStyle().copy(
                fontSize = scaledFontSize(14.sp),
                platformStyle = PlatformTextStyle(includeFontPadding = true)
            )
        )
    }
}

@Composable
private fun CalendarTopBar(
    title: String,
    onBackClick: () -> Unit,
    onTitleClick: (() -> Unit)? = null,
    actionContent: @Composable () -> Unit = {},
) {
    val colors = LocalAppColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.backgroundColor)
            .windowInsetsPadding(WindowInsets.statusBars)
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.width(52.dp),
            contentAlignment = Alignment.Center
        ) {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.size(48.dp),
                content = {
                    Icon(
                        painter = painterResource(id = R.drawable.icon_back_24dp_round),
                        contentDescription = "back",
                        modifier = Modifier.size(24.dp),
                        tint = colors.textColor.copy(alpha = 0.8f)
                    )
                }
            )
        }
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .clickable(enabled = onTitleClick != null) { onTitleClick?.invoke() },
            color = colors.textColor.copy(alpha = 0.87f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = appTextStyle().copy(
                fontSize = 16.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = true)
            )
        )
        // The action slot is always 48dp wide, even when empty, so the title width stays the same
        // whether or not an action is shown.
        Box(
            modifier = Modifier
                .width(48.dp)
                .height(56.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            actionContent()
        }
    }
}

@Composable
private fun CalendarRows(
    rows: List<Any>,
    listState: LazyListState,
    showGroupMore: Boolean,
    showFeedback: Boolean,
    contentPadding: PaddingValues,
    onItemClick: (Any?) -> Unit,
    onGroupMoreClick: (GroupInterface, View) -> Unit,
    onLocalAccountChanged: (AccountItem, Boolean) -> Unit,
    onFeedbackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        contentPadding = contentPadding
    ) {
        // Each row type is rendered by its runtime class: Int is a section title resource,
        // AccountItem an account, GroupInterface a calendar group, and String an add action that
        // reports its own text back through onItemClick. Any other type renders nothing but still
        // takes its key and the feedback check.
        itemsIndexed(
            items = rows,
            key = { index, row -> itemKey(index, row) }
        ) { index, row ->
            when (row) {
                is Int -> SectionRow(stringResource(row))
                is AccountItem -> AccountRow(
                    item = row,
                    onClick = onItemClick,
                    onSyncChanged = onLocalAccountChanged,
                )
                is GroupInterface -> CalendarGroupRow(
                    group = row,
                    showMore = showGroupMore,
                    title = row.groupName,
                    color = EventRepository.getGroupColorHex(row),
                    onMoreClick = onGroupMoreClick,
                )
                is String -> AddRow(row) { onItemClick(row) }
            }
            // The feedback link is attached inside the last item rather than as a separate item,
            // so it scrolls with the list and disappears when rows is empty.
            if (showFeedback && index == rows.lastIndex) {
                FeedbackRow(onClick = onFeedbackClick)
            }
        }
    }
}

/**
 * Builds a stable LazyColumn key for a row. Keys must be unique within one list, so two rows of
 * the same kind with the same identity fields would collide; only unrecognised row types fall back
 * to their position, which changes when rows above are inserted or removed.
 */
private fun itemKey(index: Int, row: Any?): String {
    return when (row) {
        is AccountItem -> {
            "account:${row.name}:${row.columns}:${row.label.orEmpty()}"
        }
        is GroupInterface -> {
            "group:${row.groupUniqueId}"
        }
        is Int -> "section:$row"
        is String -> "action:$row"
        else -> "row:$index"
    }
}

@Composable
private fun CalendarGroupRow(
    group: GroupInterface,
    showMore: Boolean,
    title: String,
    color: String,
    onMoreClick: (GroupInterface, View) -> Unit
) {
    val colors = LocalAppColors.current
    // Only ICS groups carry a syncing flag; every other group type never shows the progress
    // indicator.
    val isSyncing = group is EventIcsGroup && group.syncing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 36.dp)
            .padding(start = if (showMore) 52.dp else 22.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .background(color = parseColorOr(color, colors.primary), shape = CircleShape)
        )
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
            color = colors.textColor.copy(alpha = 0.87f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = appTextStyle().copy(
                fontSize = scaledFontSize(14.sp),
                platformStyle = PlatformTextStyle(includeFontPadding = true)
            )
        )
        if (isSyncing) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(24.dp),
                color = colors.primary,
                strokeWidth = 2.dp
            )
        }

        if (showMore) {
            // Invisible view that serves as the anchor for the group's popup menu
            val viewState = remember { mutableStateOf<View?>(null) }
            Box(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(36.dp)
            ) {
                // The anchor fills the same 36dp box as the button, so a popup anchored to it
                // lines up with the icon.
                AndroidView(
                    factory = { context ->
                        View(context).also { viewState.value = it }
                    },
                    modifier = Modifier.fillMaxSize()
                )
                IconButton(
                    onClick = {
                        val anchor = viewState.value
                        if (anchor != null) onMoreClick(group, anchor)
                    },
                    modifier = Modifier.fillMaxSize(),
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.svg_icon_more_ver),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = colors.textColor.copy(alpha = 0.6f)
                        )
                    }
                )
            }
        }
    }
}

@Composable
private fun SectionRow(
    title: String
) {
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 8.dp),
        color = LocalAppColors.current.primary,
        style = BaseTextStyle.copy(
            fontSize = scaledFontSize(14.sp),
            platformStyle = PlatformTextStyle(includeFontPadding = true)
        ),
    )
}

@Composable
private fun AddRow(
    text: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .padding(start = 46.dp)
            .clip(RoundedCornerShape(4.dp))
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.svg_icon_add_small),
            contentDescription = null,
            modifier = Modifier
                .padding(2.dp)
                .size(20.dp),
            tint = LocalAppColors.current.textColor.copy(alpha = 0.6f)
        )
        Text(
            text = text,
            modifier = Modifier
                .padding(start = 6.dp, end = 16.dp),
            color = LocalAppColors.current.textColor.copy(alpha = 0.6f),
            style = appTextStyle().copy(
                fontSize = scaledFontSize(14.sp),
                platformStyle = PlatformTextStyle(includeFontPadding = true)
            )
        )
    }
}

@Composable
private fun AccountRow(
    item: AccountItem,
    onClick: (AccountItem) -> Unit,
    onSyncChanged: (AccountItem, Boolean) -> Unit,
) {
    val context = LocalContext.current
    val colors = LocalAppColors.current
    // If the title resource has a format argument it is filled with the account name. Formatting
    // failures, such as a bad resource, fall back to the plain name instead of crashing the row.
    val title = remember(item, item.rows, item.name) {
        if (item.rows != 0) {
            runCatching { context.getString(item.rows, item.name) }
                .getOrElse { item.name }
        } else {
            item.name
        }
    }
    val description = remember(item, item.spacing) {
        if (item.spacing != 0) {
            context.getString(item.spacing)
        } else {
            ""
        }
    }
    // The sync switch is shown only for a non-high-kind account of kind 2 with a label; the label
    // null check here is what makes the non-null assertion below hold.
    val isInitFailed = !item.isHighKind && item.kind == 2 && item.label != null
    // Which failure flag is read depends on columns: 15 uses the special-event flag and every
    // other value uses the general one. It is only consulted for odd-kind accounts.
    val isEventPermissionLimited = item.isOddKind &&
        (if (item.columns == 15) {
            SharedPrefUtils.isSpecialEventInitFailed(item.label)
        } else {
            SharedPrefUtils.isEventInitFailed(item.label)
        })
    // High-kind accounts get a transparent badge. Others take the colour of their first group, or
    // the background when there are no groups or the colour does not parse.
    val color = if (item.isHighKind) {
        Color.Transparent
    } else {
        val group = item.items.firstOrNull()
        if (group != null) {
            parseColorOr(EventRepository.getGroupColorHex(group), colors.backgroundColor)
        } else {
            colors.backgroundColor
        }
    }
    Row(modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 54.dp)
        .clickable { onClick(item) }
        .padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically)
    {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(color = color),
            contentAlignment = Alignment.Center
        ) {
            if (item.offset != 0) {
                val tintKey = item.extra
                // A non-blank extra tints the icon with the text colour; a null or blank extra
                // keeps the drawable's own colours.
                val colorFilter = if (tintKey.isNullOrBlank()) {
                    null
                } else {
                    ColorFilter.tint(colors.textColor)
                }
                Image(
                    painter = painterResource(item.offset),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    colorFilter = colorFilter
                )
            }
        }
        Column(
            modifier = Modifier.weight(1f).padding(start = 8.dp, end = 16.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = title,
                color = colors.textColor.copy(alpha = 0.87f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = appTextStyle().copy(
                    fontSize = scaledFontSize(14.sp),
                    platformStyle = PlatformTextStyle(includeFontPadding = true)
                )
            )
            // The permission-limited warning replaces the normal description and is drawn in its
            // fixed warning colour.
            val shownDescription = if (isEventPermissionLimited) {
                stringResource(R.string.account_event_init_fail)
            } else {
                description
            }
            if (shownDescription.isNotBlank()) {
                Text(
                    text = shownDescription,
                    color = if (isEventPermissionLimited) {
                        Color(0xFFE67C4D)
                    } else {
                        colors.textColor.copy(alpha = 0.3f)
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = BaseTextStyle.copy(
                        fontSize = 12.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = true)
                    )
                )
            }
        }
        if (isInitFailed) {
            Box(modifier = Modifier.padding(end = 10.dp)) {
                // Read directly at composition, so the switch reflects the stored value only when
                // the row recomposes. Toggling it just reports the change to the caller, and the
                // switch updates once the caller triggers a recomposition.
                val isSyncEnabled = SharedPrefUtils.isAccountSyncEnabled(item.label!!)
                AppSwitch(
                    checked = isSyncEnabled,
                    enabled = true,
                    onCheckedChange = { enabled -> onSyncChanged(item, enabled) }
                )
            }
        } else if (item.isHighKind) {
            Icon(
                painter = painterResource(R.drawable.setting_ic_arrow_end_24),
                contentDescription = null,
                modifier = Modifier.padding(end = 10.dp).size(24.dp),
                tint = colors.textColor.copy(alpha = 0.7f)
            )
        } else {
            Spacer(modifier = Modifier.width(10.dp))
        }
    }
}

@Composable
private fun FeedbackRow(
    onClick: () -> Unit
) {
    val context = LocalContext.current
    // getText keeps the resource's styling spans, which getString would drop, and the link range
    // is read from those spans.
    val text = context.getText(R.string.phrase_contact_us)
    val spans = if (text is Spanned) {
        text.getSpans(0, text.length, ForegroundColorSpan::class.java)
    } else {
        emptyArray<ForegroundColorSpan>()
    }
    // Only the first foreground-colour span marks the link; any further coloured spans lose their
    // colour and are not clickable.
    val span = spans.firstOrNull()
    // The colored part of the phrase becomes the clickable link
    val link = if (span != null) {
        val spanned = text as Spanned
        // The span end is exclusive, so this range covers exactly the coloured characters. For a
        // span from 10 to 20, link is 10..19.
        spanned.getSpanStart(span) until spanned.getSpanEnd(span)
    } else {
        null
    }
    val linkStyle = TextLinkStyles(
        style = SpanStyle(
            color = LocalAppColors.current.primary,
            textDecoration = TextDecoration.Underline
        )
    )
    val value = buildAnnotatedString {
        // The bounds check guards against an empty or inverted span. If the check fails, or there
        // is no span at all, the whole phrase becomes the link.
        if (link != null && link.first >= 0 && link.last < text.length) {
            append(text.subSequence(0, link.first).toString())
            pushLink(
                LinkAnnotation.Clickable(
                    tag = "feedback",
                    styles = linkStyle,
                    linkInteractionListener = { onClick() }
                )
            )
            append(text.subSequence(link.first, link.last + 1).toString())
            pop()
            // link.last + 1 equals the span end, so appending up to text.length adds the text
            // after the link; when the span ends at the end of the string this appends an empty
            // string.
            append(text.subSequence(link.last + 1, text.length).toString())
        } else {
            pushLink(
                LinkAnnotation.Clickable(
                    tag = "feedback",
                    styles = linkStyle,
                    linkInteractionListener = { onClick() }
                )
            )
            append(text.toString())
            pop()
        }
    }
    Text(text = value, modifier = Modifier
        .fillMaxWidth()
        .padding(top = 20.dp)
        .padding(horizontal = 16.dp, vertical = 5.dp),
        color = LocalAppColors.current.textColor.copy(alpha = 0.6f),
        textAlign = TextAlign.Center,
        style = appTextStyle().copy(
            fontSize = scaledFontSize(14.sp),
            platformStyle = PlatformTextStyle(includeFontPadding = true)
        ))
}

/**
 * Parses a colour string with the platform parser, such as "#FF0000" or "#80FF0000". Empty,
 * malformed or unknown values throw inside the parser and the fallback is returned instead.
 */
private fun parseColorOr(value: String, fallback: Color): Color {
    return runCatching { Color(android.graphics.Color.parseColor(value)) }
        .getOrDefault(fallback)
}
