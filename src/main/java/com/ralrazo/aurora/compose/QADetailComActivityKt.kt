@file:JvmName("QADetailComActivityKt")

package com.ralrazo.aurora.compose

import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import calendar.agenda.calendarplanner.agendaplanner.R

import com.ralrazo.aurora.model.QAModel
import com.ralrazo.aurora.utils.ShareFeedbackUtils
import html.HtmlSpanFormatter
import app.theme.AppTypography
import app.theme.LocalSkinColors as LocalAppColors

import java.util.Locale

fun emptyAction() {
}

fun emptyClick() {
}

/**
 * The text argument is ignored, and the function is called with no arguments.
 */
fun invokeWithText(function: () -> Unit, it: String) {
    function()
}

/**
 * One instruction line: a numbered label, or a dot when showIndex is false, followed by HTML step
 * text.
 */
@Composable
fun stepRow(index: Int, textRes: Int, showIndex: Boolean, onClick: () -> Unit) {
    val textColor = LocalAppColors.current.textColor
    Box {
        Row(modifier = Modifier.wrapContentHeight(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The index is shown 1-based. Index 0 gives "1." and index 4 gives "5.". The single-space
            // label keeps the label column occupied when the dot is drawn.
            val label = if (showIndex) "${index + 1}." else " "
            Text(
                label,
                color = textColor.copy(alpha = 0.87f),
                lineHeight = 22.sp,
                style = AppTypography.bodyStyle.copy(fontSize = 14.sp)
            )

            if (!showIndex) {
                // Dot shown in place of the step number
                Box(
                    Modifier
                        .size(5.dp)
                        .align(Alignment.CenterVertically)
                        .background(textColor.copy(alpha = 0.8f), CircleShape)
                )
            }
        }

        val stepText = htmlStringResource(textRes)
        // The step text is clickable only when it contains coloured spans. Plain steps ignore taps
        // even though onClick is passed in.
        val stepModifier = Modifier
            .padding(start = 18.dp, bottom = 6.dp)
            .clickable(enabled = stepText.hasColoredSpans(), onClick = onClick)
        Text(
            stepText,
            modifier = stepModifier,
            color = textColor.copy(alpha = 0.87f),
            lineHeight = 22.sp,
            style = AppTypography.bodyStyle.copy(fontSize = 14.sp)
        )
    }
}

/**
 * True when any span style has a colour other than Color.Unspecified. For example, a
 * string whose only span is bold and uncoloured returns false.
 */
fun AnnotatedString.hasColoredSpans(): Boolean {
    return spanStyles.any { it.item.color != Color.Unspecified }
}

/**
 * Loads a styled string resource, converts it to HTML and then to an AnnotatedString. The result
 * has trimmed text plus the parsed span styles and string annotations.
 */
@Composable
fun htmlStringResource(resId: Int): AnnotatedString {
    val charSequence = LocalContext.current.getText(resId)
    val html = HtmlSpanFormatter.toHtml(SpannedString.valueOf(charSequence), 1)
    val htmlString = AnnotatedString.fromHtml(html)
    // The text is replaced by its trimmed form, but span and annotation ranges are copied
    // unchanged. They stay aligned only while the trimmed text keeps the original character
    // positions.
    val trimmedText = htmlString.text.trim().toString()
    val builder = AnnotatedString.Builder()
    builder.append(trimmedText)
    // Span styles are copied first and string annotations second. Both keep their original start
    // and end.
    for (range in htmlString.spanStyles) {
        builder.addStyle(range.item, range.start, range.end)
    }
    for (range2 in htmlString.getStringAnnotations(0, htmlString.length)) {
        builder.addStringAnnotation(range2.tag, range2.item, range2.start, range2.end)
    }
    return builder.toAnnotatedString()
}

/**
 * Picks the repeat illustration by current language, matched case-insensitively with Locale.ROOT.
 * A null or unlisted language falls back to the default drawable.
 */
fun getRepeatIconRes(): Int {
    val language = ShareFeedbackUtils.getCurrentLocaleTag().lowercase(Locale.ROOT)
    return when (language) {
        "de" -> R.drawable.qa_repeat_de
        "es" -> R.drawable.qa_repeat_es
        "fr" -> R.drawable.qa_repeat_fr
        "it" -> R.drawable.qa_repeat_it
        "pt" -> R.drawable.qa_repeat_pt
        else -> R.drawable.qa_repeat_default
    }
}

/**
 * One column pairing a 50-unit square icon with a 12 sp label at 0.3 alpha. Five of these share
 * one row on the attachment screen.
 */
@Composable
fun attachmentInfo(iconRes: Int, stringRes: Int) {
    Column(
        modifier = Modifier.padding(vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(iconRes), null, Modifier.width(50.dp))
        Spacer(Modifier.size(8.dp))

        Text(
            stringResource(stringRes),
            style = AppTypography.bodyStyle.copy(
                color = LocalAppColors.current.textColor.copy(alpha = 0.3f),
                fontSize = 12.sp
            )
        )
    }
}

/**
 * One comparison row: a label on the left, an always-present pro icon, and a basic icon that
 * depends on availableInBasic.
 */
@Composable
fun benefitsList(textRes: Int, availableInBasic: Boolean, backgroundColor: Color, iconTintColor: Color) {
    Row(
        modifier = Modifier
            .height(48.dp)
            .fillMaxWidth()
            .background(backgroundColor)
            .padding(start = 16.dp, end = 10.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label takes half the row width. The weighted spacer pushes the two 54-unit icon
        // columns to the right edge.
        Text(
            stringResource(textRes),
            modifier = Modifier.fillMaxWidth(0.5f),
            style = AppTypography.bodyStyle.copy(
                color = LocalAppColors.current.textColor.copy(alpha = 0.87f),
                fontSize = 12.sp
            )
        )
        Spacer(Modifier.weight(1.0f))
        Image(painterResource(R.drawable.pro_pro_has), null, Modifier.height(18.dp).width(54.dp))
        Image(
            painterResource(if (availableInBasic) R.drawable.pro_basic_has else R.drawable.pro_basic_no),
            null,
            Modifier.height(18.dp).width(54.dp),
            colorFilter = if (availableInBasic) null else ColorFilter.tint(iconTintColor)
        )
    }
}

/**
 * Three fixed gesture steps. The last image is larger (180 versus 140), and the first step has
 * less top padding (8 versus 20).
 */
@Composable
fun gestureGuide() {
    gestureStep(R.string.qa_gesture_step1, R.drawable.qa_gesture_step1, 140.dp, 8.dp)
    gestureStep(R.string.qa_gesture_step2, R.drawable.qa_gesture_step2, 140.dp, 20.dp)
    gestureStep(R.string.qa_gesture_step3, R.drawable.qa_gesture_step3, 180.dp, 20.dp)
}

@Composable
fun gestureStep(textRes: Int, imageRes: Int, imageSize: Dp, topPadding: Dp) {
    Text(
        stringResource(textRes),
        modifier = Modifier.padding(top = topPadding),
        color = LocalAppColors.current.textColor.copy(alpha = 0.87f),
        lineHeight = 22.sp,
        style = AppTypography.bodyStyle.copy(fontSize = 14.sp)
    )
    Image(
        painterResource(imageRes),
        null,
        Modifier.padding(top = 12.dp).width(imageSize),
        contentScale = ContentScale.FillHeight
    )
}

/**
 * Shows an HTML-formatted string resource. Text ranges that carry a foreground colour are drawn
 * underlined and report their own text to onClick when tapped.
 */
@Composable
fun htmlClickableText(
    textRes: Int,
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit
) {
    val charSequence = LocalContext.current.getText(textRes)
    val htmlText = HtmlSpanFormatter.toHtml(SpannedString.valueOf(charSequence), 1)
    // The parsed Spanned is recomputed only when the generated HTML string changes.
    val htmlSpanned: Spanned = remember(htmlText) { androidx.core.text.HtmlCompat.fromHtml(htmlText, 0) }
    // Span offsets are reused on plainText below, so every span end must lie within plainText.
    // Otherwise substring throws.
    val plainText = htmlSpanned.toString().trim()
    val builder = AnnotatedString.Builder()
    builder.append(plainText)
    // Colored spans become underlined, clickable ranges
    val foregroundSpans = htmlSpanned.getSpans(0, htmlSpanned.length, ForegroundColorSpan::class.java)
    for (span in foregroundSpans) {
        val start = htmlSpanned.getSpanStart(span)
        val end = htmlSpanned.getSpanEnd(span)
        val color = span.foregroundColor
        builder.addStyle(
            SpanStyle(color = Color(color), textDecoration = TextDecoration.Underline),
            start,
            end
        )
        val substring = plainText.substring(start, end)
        // The annotation stores the visible substring under the "clickable" tag. For example,
        // a span covering 5..9 of "Open Settings now" stores "Sett".
        builder.addStringAnnotation("clickable", substring, start, end)
    }
    val annotated = builder.toAnnotatedString()

    // The layout holder is remembered with no key, so it survives recomposition and is filled
    // in by onTextLayout.
    val layoutResult: MutableState<TextLayoutResult?> = remember { mutableStateOf(null) }
    // The gesture block is rebuilt when onClick or the annotated text changes.
    val tapBlock: suspend androidx.compose.ui.input.pointer.PointerInputScope.() -> Unit = remember(onClick, annotated) {
        {
            detectTapGestures(onTap = { offset ->
                val layout = layoutResult.value
                if (layout != null) {
                    val position = layout.getOffsetForPosition(offset)
                    // Only the first matching annotation is used. A tap outside every coloured
                    // range does nothing.
                    val range = annotated.getStringAnnotations("clickable", position, position).firstOrNull()
                    if (range != null) {
                        onClick(range.item)
                    }
                }
            })
        }
    }
    // The pointer input is keyed on the block, so the detector coroutine restarts when the
    // block is replaced.
    val pointerModifier = modifier.pointerInput(tapBlock, tapBlock)
    val onTextLayout: (TextLayoutResult) -> Unit = remember { { result: TextLayoutResult -> storeTextLayout(layoutResult, result) } }
    Text(
        annotated,
        modifier = pointerModifier,
        lineHeight = 26.sp,
        onTextLayout = onTextLayout,
        style = AppTypography.bodyStyle.copy(fontSize = 14.sp)
    )
}

/**
 * Stores the latest layout so tap handling can map positions to characters.
 */
fun storeTextLayout(layoutResult: MutableState<TextLayoutResult?>, it: TextLayoutResult) {
    layoutResult.value = it
}

/**
 * The pro/free comparison table. It has a title, a header row, 19 feature rows on alternating
 * backgrounds, and a footer with rounded bottom corners.
 */
@Composable
fun layoutFeature() {
    val colors = LocalAppColors.current
    // The deselected colour is the text colour at 5% alpha and is used for the striping. The
    // selected rows are transparent.
    val containerColorDeselect = colors.textColor.copy(alpha = 0.05f)
    val secondaryTextColor = colors.textColor.copy(alpha = 0.87f)
    val containerColorSelect = Color.Transparent
    Column(
        modifier = Modifier
            .background(colors.surfaceColor, RoundedCornerShape(12.dp))
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(modifier = Modifier.height(48.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
            Text(
                stringResource(R.string.pro_version_benefits),
                modifier = Modifier.padding(horizontal = 16.dp),
                style = AppTypography.titleStyle.copy(color = colors.textColor)
            )
        }
        Row(
            modifier = Modifier
                .background(containerColorDeselect)
                .padding(start = 16.dp, end = 10.dp)
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(R.string.general_privileges),
                style = AppTypography.titleStyle.copy(color = colors.textColor, fontSize = 14.sp)
            )
            Spacer(Modifier.weight(1.0f))
            // The pro header colour is fixed and does not follow the theme's text colour.
            Text(
                stringResource(R.string.general_pro),
                modifier = Modifier.width(54.dp),
                textAlign = TextAlign.Center,
                style = AppTypography.titleStyle.copy(color = Color(android.graphics.Color.parseColor("#E7B461")))
            )
            Text(
                stringResource(R.string.general_free),
                modifier = Modifier.width(54.dp),
                textAlign = TextAlign.Center,
                style = AppTypography.titleStyle.copy(color = colors.textColor.copy(alpha = 0.5f))
            )
        }
        // Rows alternate between the select and deselect backgrounds to produce stripes.
        benefitsList(R.string.show_events_and_task, true, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_multiple_calendar_views, true, containerColorDeselect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_sync, true, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_timely_customized_reminder, true, containerColorDeselect, secondaryTextColor)
        // From this row on, availableInBasic is false, so the basic column shows the tinted "no"
        // icon.
        benefitsList(R.string.auto_sync, false, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_feature_widget, false, containerColorDeselect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_exquisite_themes, false, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_calendar_sticker, false, containerColorDeselect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_stay_organized_whit_tasks, false, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_enhanced_alarm, false, containerColorDeselect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_weekly_gallery_view, false, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_personalized_ringtone, false, containerColorDeselect, secondaryTextColor)
        benefitsList(R.string.pro_feature_countdown, false, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_feature_active_intro5, false, containerColorDeselect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_effortless_note, false, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_print_export_share, false, containerColorDeselect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_fully_customized_color, false, containerColorSelect, secondaryTextColor)
        benefitsList(R.string.pro_benefits_holiday_activity, false, containerColorDeselect, secondaryTextColor)
        benefitsList(R.string.stay_no_ad, false, containerColorSelect, secondaryTextColor)
        // Only the bottom two corners are rounded (12 units), so the footer closes the table.
        Text(
            stringResource(R.string.more_pro_privileges),
            modifier = Modifier
                .fillMaxWidth()
                .background(containerColorDeselect, RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp))
                .padding(vertical = 16.dp),
            textAlign = TextAlign.Center,
            style = AppTypography.captionStyle.copy(color = colors.textColor.copy(alpha = 0.3f), fontSize = 12.sp)
        )
    }
}

/**
 * Renders one QA entry. A null model draws nothing.
 */
@Composable
fun qaDetailScreen(innerPadding: PaddingValues, model: QAModel?, scrollState: ScrollState, onItemClick: (() -> Unit)? = null) {
    // When onItemClick is not given, a no-op lambda is remembered once. Later code therefore
    // never sees a null click handler.
    val onClick1: () -> Unit = onItemClick ?: remember { { emptyAction() } }
    if (model != null) {
        val textColor = LocalAppColors.current.textColor
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stringResource(model.question),
                modifier = Modifier.padding(bottom = 12.dp),
                color = textColor.copy(alpha = 0.87f),
                lineHeight = 36.sp,
                style = AppTypography.titleStyle.copy(fontSize = 24.sp)
            )
            // A resource id of 0 means the field is absent, so the block is not rendered.
            val detailTitle = model.detailTitle.takeIf { it != 0 }
            if (detailTitle != null) {
                // The clicked text is dropped. Every link in the title calls the same handler.
                val onTitleClick: (String) -> Unit = remember(onClick1) { { text: String -> invokeWithText(onClick1, text) } }
                htmlClickableText(detailTitle, Modifier.padding(bottom = 12.dp), onTitleClick)
            }
            val detailDesc = model.detailDesc.takeIf { it != 0 }
            if (detailDesc != null) {
                Text(
                    htmlStringResource(detailDesc),
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = textColor.copy(alpha = 0.87f),
                    lineHeight = 26.sp,
                    style = AppTypography.bodyStyle.copy(fontSize = 14.sp)
                )
            }
            // The type strings are compared exactly and are case-sensitive. Any unmatched type
            // adds no extra content.
            if (model.type == "gesture") {
                gestureGuide()
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A null stepList is skipped. Each step gets its position from forEachIndexed, so
                // numbering starts at 0 and is shown as 1.
                model.stepList?.forEachIndexed { index, stepRes ->
                    stepRow(index, stepRes, model.sortNum, onClick1)
                }
            }
            if (model.type == "repeat") {
                Image(
                    painterResource(getRepeatIconRes()),
                    null,
                    Modifier.padding(top = 4.dp, bottom = 4.dp).size(200.dp),
                    contentScale = ContentScale.FillHeight
                )
            }
            val detailEnd = model.detailEnd.takeIf { it != 0 }
            if (detailEnd != null) {
                // The end text gets a disabled clickable with a no-op handler.
                val onEndClick: () -> Unit = remember { { emptyClick() } }
                Text(
                    htmlStringResource(detailEnd),
                    modifier = Modifier
                        .padding(top = 8.dp, bottom = 8.dp)
                        .clickable(enabled = false, onClick = onEndClick),
                    color = textColor.copy(alpha = 0.87f),
                    lineHeight = 26.sp,
                    style = AppTypography.bodyStyle.copy(fontSize = 14.sp)
                )
            }
            if (model.type == "addAttachment") {
                Box(Modifier.size(12.dp))
                Row(
                    modifier = Modifier
                        .background(LocalAppColors.current.cardColor(), RoundedCornerShape(12.dp))
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    attachmentInfo(R.drawable.icon_qa_photo, R.string.general_photo)
                    attachmentInfo(R.drawable.icon_qa_video, R.string.general_video)
                    attachmentInfo(R.drawable.icon_qa_audio, R.string.general_audio)
                    attachmentInfo(R.drawable.icon_qa_record, R.string.general_recording)
                    attachmentInfo(R.drawable.icon_qa_files, R.string.attachment_files)
                }
            }
            if (model.type == "addSticker") {
                Box(Modifier.size(12.dp))
                Image(painterResource(R.drawable.qa_pic_addsticker), null)
            }
            // Only one of these branches runs.
            if (model.type == "differenceProFree") {
                layoutFeature()
            } else if (model.type == "widgetCustomStyle") {
                Image(painterResource(R.drawable.bg_qa_custom_widget_style), null)
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // step2List goes through the same numbering as stepList, and its index also
                // restarts at 0.
                model.step2List?.forEachIndexed { index, stepRes ->
                    stepRow(index, stepRes, model.sortNum, onClick1)
                }
            }
            // A 32-unit spacer closes the scrolling column so the last item is not flush with the
            // bottom.
            Spacer(Modifier.size(32.dp))
        }
    }
}
