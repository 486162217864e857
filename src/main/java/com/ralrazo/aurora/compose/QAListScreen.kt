package com.ralrazo.aurora.compose

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.snapshotFlow
import calendar.agenda.calendarplanner.agendaplanner.R
import com.ralrazo.aurora.manager.ReminderHelper as QaModelProvider
import com.ralrazo.aurora.model.QAModel
import app.ui.topbar.CommonTopBar
import app.theme.LocalSkinColors as LocalAppColors
import app.theme.AppTypography.bodyLarge
import app.theme.AppTypography.bodyMedium
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * A run of consecutive top-level articles forms one card. For index 0, getOrNull(-1) is null, so a
 * top-level article at the head of the list starts a group.
 */
private fun isGroupStart(index: Int, list: List<Any>): Boolean {
    if (!isTopLevelArticle(list.getOrNull(index))) return false
    return !isTopLevelArticle(list.getOrNull(index - 1))
}

/**
 * getOrNull past the last index is null, so a top-level article in the last row ends its group.
 */
private fun isGroupEnd(index: Int, list: List<Any>): Boolean {
    if (!isTopLevelArticle(list.getOrNull(index))) return false
    return !isTopLevelArticle(list.getOrNull(index + 1))
}

/**
 * A top-level article is a QAModel with neither isExpanded nor category. Category headers and
 * their sub-articles both fail this test.
 */
fun isTopLevelArticle(item: Any?): Boolean {
    val qaModel = item as? QAModel ?: return false
    return qaModel.isExpanded == null && qaModel.category == null
}

/**
 * Keys must be unique among rows, or LazyColumn throws. A QAModel key joins type, category (or
 * "top") and whether isExpanded is set, so a category header and the articles under it get
 * different keys. Int 3 maps to "footer", matching the row that renders as the feedback footer.
 */
private fun rowKey(item: Any): String {
    return when (item) {
        is QAModel -> "qa:${item.type}:${item.category ?: "top"}:${item.isExpanded != null}"
        is String -> "title:$item"
        is Int -> if (item == 3) { "footer" } else { "title-res:$item" }
        else -> item.toString()
    }
}

@Composable
fun QAListScreen(
    source: Int,
    onArticleClick: (QAModel) -> Unit,
    onFeedbackClick: () -> Unit,
    onFeedbackVisible: () -> Unit,
    onBack: () -> Unit
) {
    val qaType = remember { listOf("cNotification", "cSync", "cWidget", "cPro", "cOperation", "cOther") }
    val expandedKeys = rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
    // Keyed on expandedKeys.value, so the list is rebuilt from QaModelProvider whenever a category
    // is toggled.
    val rows = remember(source, expandedKeys.value) {
        // Every known type gets an entry. For example, expandedKeys ["cSync"] gives cSync=true and
        // the other five false.
        val expandedMap = qaType.associateWith { it in expandedKeys.value }
        QaModelProvider.getQaList(source, expandedMap.toMutableMap())
    }
    val listState = rememberLazyListState()
    // The subtitle is shown only for a non-zero source.
    val subTitle = if (source != 0) {
        stringResource(R.string.general_widget) + " " + stringResource(R.string.general_qa)
    } else null

    // Notifies once the last row (the feedback footer) scrolls into view
    LaunchedEffect(rows.size) {
        // Emits true while the last row is in the visible window. With distinctUntilChanged and
        // filter, onFeedbackVisible runs each time the footer goes from hidden to shown, not on
        // every scroll frame. The effect restarts when rows.size changes.
        snapshotFlow {
            rows.isNotEmpty() && listState.layoutInfo.visibleItemsInfo.any {
                it.index == rows.lastIndex
            }
        }.distinctUntilChanged().filter { it }.collect {
            onFeedbackVisible()
        }
    }

    Scaffold(
        topBar = {
            CommonTopBar(
                elevated = false,
                titleRes = R.string.general_qa,
                containerColor = LocalAppColors.current.mineBg,
                onNavClick = onBack,
                title = subTitle
            )
        },
        containerColor = LocalAppColors.current.mineBg
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            items(
                count = rows.size,
                key = { index -> rowKey(rows[index]) },
                contentType = { _ -> null }
            ) { index ->
                when (val item = rows[index]) {
                    is String -> QaCategoryTitle(text = item)
                    is Int -> if (item == 3) {
                        QaFeedbackRow(onClick = onFeedbackClick)
                    } else {
                        QaCategoryTitle(text = stringResource(item))
                    }
                    is QAModel -> {
                        if (item.isExpanded != null) {
                            val toggleExpanded: () -> Unit = {
                                val type = item.type
                                expandedKeys.value = if (type in expandedKeys.value) {
                                    expandedKeys.value - type
                                } else {
                                    expandedKeys.value + type
                                }
                            }
                            QaExpandableCategory(
                                model = item,
                                onClick = toggleExpanded
                            )
                        } else {
                            QaArticleRow(
                                model = item,
                                isGroupStart = isGroupStart(index, rows),
                                isGroupEnd = isGroupEnd(index, rows),
                                onClick = { onArticleClick(item) }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun QaCategoryTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 12.dp),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = bodyLarge.copy(color = LocalAppColors.current.titleText, fontSize = 14.sp)
    )
}

@Composable
private fun QaExpandableCategory(
    model: QAModel,
    onClick: () -> Unit
) {
    // A null isExpanded counts as collapsed, though only non-null models reach this composable.
    val isExpanded = model.isExpanded == true
    val shape = if (isExpanded) {
        // Square bottom corners let the header join the sub-articles drawn below it. The last of
        // those rounds the bottom instead.
        RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
    } else {
        RoundedCornerShape(8.dp)
    }
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, end = 16.dp)
            .fillMaxWidth()
            .clip(shape)
            .background(color = LocalAppColors.current.bg)
            .clickable(onClick = onClick)
    ) {
        QaRowContent(
            text = stringResource(model.question),
            textSize = 16.sp,
            textColor = LocalAppColors.current.text.copy(alpha = 0.87f),
            arrowRotation = if (isExpanded) -90f else 90f,
            modifier = Modifier.heightIn(min = 64.dp)
        )
        if (isExpanded) {
            Divider(
                modifier = Modifier.padding(start = 16.dp, end = 32.dp),
                thickness = 1.dp,
                color = LocalAppColors.current.text.copy(alpha = 0.08f)
            )
        }
    }
}

@Composable
private fun QaArticleRow(
    model: QAModel,
    isGroupStart: Boolean,
    isGroupEnd: Boolean,
    onClick: () -> Unit
) {
    val isSubItem = model.category != null
    val shape = if (isSubItem) {
        // Only the sub-article flagged isLast closes the card opened by the expanded header.
        if (model.isLast) {
            RoundedCornerShape(
                topStart = 0.dp,
                topEnd = 0.dp,
                bottomEnd = 8.dp,
                bottomStart = 8.dp
            )
        } else {
            RoundedCornerShape(0.dp)
        }
    } else {
        // Example: in three consecutive top-level articles, the first rounds its top, the middle
        // is square, and the last rounds its bottom. A lone article is fully rounded.
        when {
            isGroupStart && isGroupEnd -> RoundedCornerShape(8.dp)
            isGroupStart -> RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
            isGroupEnd -> RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 8.dp, bottomEnd = 8.dp)
            else -> RoundedCornerShape(0.dp)
        }
    }
    // Top padding is added only at a group start, so rows inside a group touch and read as one
    // card.
    Box(
        modifier = Modifier
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = if (!isSubItem && isGroupStart) 8.dp else 0.dp
            )
            .fillMaxWidth()
            .clip(shape)
            .background(color = LocalAppColors.current.bg)
            .clickable(onClick = onClick)
    ) {
        QaRowContent(
            text = stringResource(model.question),
            textSize = if (isSubItem) 14.sp else 16.sp,
            textColor = if (isSubItem) LocalAppColors.current.text.copy(alpha = 0.6f)
                         else LocalAppColors.current.text.copy(alpha = 0.87f),
            arrowRotation = 0f,
            modifier = Modifier.heightIn(min = if (isSubItem) 48.dp else 64.dp)
        )
    }
}

@Composable
private fun QaFeedbackRow(onClick: () -> Unit) {
    val context = LocalContext.current
    val text = context.getText(R.string.qa_feed_back)
    val selectTextColor = LocalAppColors.current.text.copy(alpha = 0.08f)
    // Rebuilt when onClick, text or the pressed color changes. A new onClick lambda from the
    // caller causes a rebuild.
    val annotated = remember(onClick, text, selectTextColor) {
        text.toFeedbackText(
            onClick = onClick,
            linkColor = selectTextColor
        )
    }
    Text(
        text = annotated,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 15.dp, end = 16.dp, bottom = 15.dp),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = bodyMedium.copy(
            color = LocalAppColors.current.text.copy(alpha = 0.87f)
        )
    )
}

@Composable
private fun QaRowContent(
    text: String,
    textSize: androidx.compose.ui.unit.TextUnit,
    textColor: Color,
    arrowRotation: Float,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                end = 12.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = bodyMedium.copy(
                color = textColor,
                fontSize = textSize
            )
        )
        Image(
            modifier = Modifier
                .padding(start = 5.dp)
                .size(20.dp)
                .rotate(arrowRotation),
            painter = painterResource(R.drawable.ic_qa_arrowend),
            contentDescription = null,
            colorFilter = ColorFilter.tint(LocalAppColors.current.text.copy(alpha = 0.6f))
        )
    }
}

private fun CharSequence.toFeedbackText(
    onClick: () -> Unit,
    linkColor: Color
): AnnotatedString {
    // A resource string without spans becomes plain text with no link, so the footer then has no
    // clickable part.
    if (this !is Spanned) return AnnotatedString(toString())
    return buildAnnotatedString {
        // The plain text is appended unchanged, so span offsets from the Spanned text apply
        // directly to the AnnotatedString.
        append(this@toFeedbackText.toString())
        // Every colored span becomes its own link, and all of them call the same onClick.
        getSpans(0, length, ForegroundColorSpan::class.java).forEach { span ->
            val start = getSpanStart(span)
            val end = getSpanEnd(span)
            val color = Color(span.foregroundColor)
            addStyle(SpanStyle(color = color), start, end)
            addLink(
                LinkAnnotation.Clickable(
                    tag = "qa_feedback",
                    styles = TextLinkStyles(
                        style = SpanStyle(color = color),
                        pressedStyle = SpanStyle(background = linkColor)
                    ),
                    linkInteractionListener = { onClick() }
                ),
                start,
                end
            )
        }
        // Underline spans add decoration only, with no click handling.
        getSpans(0, length, UnderlineSpan::class.java).forEach { span ->
            addStyle(
                SpanStyle(textDecoration = TextDecoration.Underline),
                getSpanStart(span),
                getSpanEnd(span)
            )
        }
    }
}
