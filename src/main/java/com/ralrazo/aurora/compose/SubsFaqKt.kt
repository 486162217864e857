package com.ralrazo.aurora.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import calendar.agenda.calendarplanner.agendaplanner.R
import app.theme.AppTypography.appTextStyle
import app.theme.LocalSkinColors as LocalAppColors
import app.ui.topbar.BoxIcon
import annotated.annotatedStringWithLink
import com.ralrazo.aurora.firebase.DataReportUtils

@Composable
fun SubsFaqContent(modifier: Modifier = Modifier, dataList: Array<FaqItem>) {
    val textColor = LocalAppColors.current.text
    val bgColor = LocalAppColors.current.memoCardBg
    val scrollState = rememberScrollState()
    // One collapsed flag per FAQ entry, matched by index. remember has no key, so the list is
    // sized only on first composition, and dataList must keep that size afterwards.
    var expandStates = remember {
        mutableStateListOf(* Array(dataList.size) {
            false
        })
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
            .padding(top = 20.dp)
    ) {
        // TPYE_TEXT entries render as plain text with no card or toggle, so their expandStates
        // slot is never read.
        dataList.forEachIndexed { index, faqItem ->
            if (faqItem.type == InfoType.TPYE_TEXT) {
                faqItem.questionInfo?.let {
                    // Only ActionItem question info is drawn here; any other marker type leaves
                    // this entry empty.
                    if (it is ActionItem) {
                        Column(
                            modifier = Modifier
                                .padding(
                                    vertical = 12.dp,
                                    horizontal = 16.dp,
                                )
                        ) {
                            it.textInfo(textColor)
                        }
                    }
                }
            } else {
                Column(
                    modifier = Modifier
                        .padding(
                            vertical = 4.dp,
                            horizontal = 16.dp,
                        )
                        .background(bgColor, RoundedCornerShape(8.dp))
                ) {
                    // clip comes before clickable so the ripple stays inside the rounded corners.
                    // The padding after it keeps the padded area tappable.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable {
                                // 点击展开事情
                                expandStates[index] = !expandStates[index]
                                // This fires on every tap, both expand and collapse, and reports
                                // the tapped entry's faqType.
                                DataReportUtils.reportEvent(
                                    "vip_more_faq_article_click",
                                    "detail",
                                    dataList[index].faqType
                                )
                            }
                            .padding(
                                start = 16.dp,
                                end = 12.dp,
                            ), verticalAlignment = Alignment.CenterVertically
                    ) {
                        faqItem.questionInfo?.let {
                            if (it is ActionItem) {
                                // Weight 1 lets the title take all width left over by the fixed
                                // 20dp arrow.
                                Text(
                                    text = stringResource(it.titleRes),
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(
                                            vertical = 12.dp,
                                        ),
                                    style = appTextStyle.copy(
                                        color = textColor.copy(alpha = 0.87f),
                                        fontSize = 16.sp
                                    )
                                )
                            }
                        }
                        // The arrow turns by a fixed angle: -90 degrees when expanded, 90 degrees
                        // when collapsed.
                        BoxIcon(
                            resId = R.drawable.ic_qa_arrowend,
                            textSize = 20.dp,
                            size = 20.dp,
                            modifier = Modifier.rotate(if (expandStates[index]) -90f else 90f),
                            tint = textColor.copy(alpha = 0.87f)
                        )
                    }
                    // 分割线
                    AnimatedVisibility(expandStates[index]) {
                        Divider(
                            color = textColor.copy(alpha = 0.05f),
                            modifier = Modifier
                                .padding(
                                    horizontal = 16.dp,
                                ),
                        )
                        // The two padding calls add up: 16dp on each side, 16dp above the answers
                        // and 24dp below them.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = 16.dp,
                                )
                                .padding(
                                    top = 16.dp,
                                    bottom = 24.dp // bg 末尾需要额外的间距
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Answers use 0.6 alpha, so they read lighter than the 0.87 alpha
                            // question title.
                            val answerColor = textColor.copy(alpha = 0.6f)
                            faqItem.descInfos.let {
                                it.forEach { desc ->
                                    desc.textInfo(answerColor)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one FAQ marker. An ActionItem becomes text with a tappable link and a FloatValue becomes
 * vertical space. Any other type draws nothing.
 */
@Composable
fun ComposeMarker.textInfo(color: Color) {
    val info = this
    when (info) {
        is ActionItem -> {
            val primaryColor = LocalAppColors.current.primary
            // A null style falls back to start alignment. The link is drawn in the theme primary
            // colour, and the rest of the text uses the color argument.
            Text(
                text = annotatedStringWithLink(
                    info.titleRes,
                    linkStr = info.label,
                    style = info.style ?: TextAlign.Start,
                    color = primaryColor
                ) {
                    // The link handler gets the label. A null onClick makes tapping the link do
                    // nothing.
                    info.onClick?.invoke(info.label)
                },
                modifier = Modifier.fillMaxWidth(),
                style = appTextStyle.copy(
                    color = color,
                    lineHeight = 24.sp
                )
            )
        }

        is FloatValue -> {
            // The value is used directly as dp, so a FloatValue of 8f gives an 8dp gap.
            Spacer(modifier = Modifier.height(info.value))
        }

        else -> {
        }
    }
}
