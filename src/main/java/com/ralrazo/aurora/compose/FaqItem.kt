package com.ralrazo.aurora.compose

/**
 * An empty descInfos array means the entry carries a question with no description markers.
 */
class FaqItem(
    val faqType: String,
    val questionInfo: ComposeMarker,
    val descInfos: Array<ComposeMarker> = emptyArray(),
    val type: InfoType = InfoType.TPYE_AREA,
)
