package com.lorberio.resimpl.skin.data

import androidx.annotation.DrawableRes
import com.lorberio.resimpl.skin.constant.SkinAttrImage

/**
 * The look of a skin's pro page: colour keys and drawable specs of its background, buttons,
 * countdown, offer dialog, continue button, save badges and prices, and the backgrounds that a
 * skin can give as images (the Pro* SkinAttrImage entries). Sale pages set their own; a skin
 * without one keeps every value null, so the page's defaults apply.
 */
data class ProPageParams(
    val proBgColors: String? = null,
    val proBgTextColors: String? = null,
    val proBgDrawable: String? = null,
    val proBg: String? = null,
    val proBtnBg: String? = null,
    val proBtnTextColor: String? = null,
    val proBtnText: String? = null,
    val proBtnIcon: String? = null,
    val proButtonBg: String? = null,
    val proTimeBg: String? = null,
    val proTimeUnitColor: String? = null,
    val proTimeTextColor: String? = null,
    val proTimeTextColor2: String? = null,
    @DrawableRes val proDialogOffImage: Int = 0,
    val proDialogOffColor: String? = null,
    val proCountdownBgDialog: String? = null,
    val proContinueBg: String? = null,
    val proContinueBgTextColor: String? = null,
    val proContinueTextColor: String? = null,
    val proContinueText: String? = null,
    val proContinueBg2: String? = null,
    val proCountdownBg: String? = null,
    val proSkuCardBg: String? = null,
    val proSkuCardBgHighlight: String? = null,
    val proSkuCardBestValueBg: String? = null,
    val proSkuCardPopularBg: String? = null,
    val proSkuCardBarBg: String? = null,
    val proSkuCardBarBgHighlight: String? = null,
    val proSave2Bg: String? = null,
    val proSave2Color: String? = null,
    val proSaveBg: String? = null,
    val proSaveColor: String? = null,
    val proPriceColor1: String? = null,
    val proPriceColor2: String? = null,
    val proPriceColor3: String? = null,
    val proPriceColor4: String? = null,
    val proPriceColor5: String? = null,
    val proPriceColor6: String? = null,
    val proPriceColor7: String? = null,
    val proBtPriceIconColor1: String? = null
) {
    /** The colour or drawable value of a pro page attribute, or null when it is not set. */
    fun findColorParam(attrName: String): String? = when (attrName) {
        "proBgColors" -> proBgColors
        "proBgTextColors" -> proBgTextColors
        "proBgDrawable" -> proBgDrawable
        "proBtnBg" -> proBtnBg
        "proBtnTextColor" -> proBtnTextColor
        "proBtnText" -> proBtnText
        "proBtnIcon" -> proBtnIcon
        "proTimeBg" -> proTimeBg
        "proTimeUnitColor" -> proTimeUnitColor
        "proTimeTextColor" -> proTimeTextColor
        "proTimeTextColor2" -> proTimeTextColor2
        "proDialogOffColor" -> proDialogOffColor
        "proContinueBg" -> proContinueBg
        "proContinueBgTextColor" -> proContinueBgTextColor
        "proContinueTextColor" -> proContinueTextColor
        "proContinueText" -> proContinueText
        "proContinueBg2" -> proContinueBg2
        "proSave2Bg" -> proSave2Bg
        "proSave2Color" -> proSave2Color
        "proSaveBg" -> proSaveBg
        "proSaveColor" -> proSaveColor
        "proPriceColor1" -> proPriceColor1
        "proPriceColor2" -> proPriceColor2
        "proPriceColor3" -> proPriceColor3
        "proPriceColor4" -> proPriceColor4
        "proPriceColor5" -> proPriceColor5
        "proPriceColor6" -> proPriceColor6
        "proPriceColor7" -> proPriceColor7
        "proBtPriceIconColor1" -> proBtPriceIconColor1
        else -> null
    }

    /** The background image of a Pro* attribute, or null when the skin has none. */
    fun getImageByAttrName(attr: SkinAttrImage): String? = when (attr) {
        SkinAttrImage.ProBg -> proBg
        SkinAttrImage.ProButtonBg -> proButtonBg
        SkinAttrImage.ProCountdownBg -> proCountdownBg
        SkinAttrImage.ProCountdownBgDialog -> proCountdownBgDialog
        SkinAttrImage.ProSkuCardBg -> proSkuCardBg
        SkinAttrImage.ProSkuCardBgHighlight -> proSkuCardBgHighlight
        SkinAttrImage.ProSkuCardBestValueBg -> proSkuCardBestValueBg
        SkinAttrImage.ProSkuCardPopularBg -> proSkuCardPopularBg
        SkinAttrImage.ProSkuCardBarBg -> proSkuCardBarBg
        SkinAttrImage.ProSkuCardBarBgHighlight -> proSkuCardBarBgHighlight
        else -> null
    }
}
