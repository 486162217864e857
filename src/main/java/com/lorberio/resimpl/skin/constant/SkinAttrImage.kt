package com.lorberio.resimpl.skin.constant

/**
 * attrName is the lookup name for the skin attribute, so changing it breaks matching against skin
 * definitions that use the old name.
 */
enum class SkinAttrImage(val attrName: String) {
    DRAWERIMG("drawerImg"),
    COVERIMG("coverImg"),
    BGIMG("bgImg"),
    TABCALIMG("tabCalImg"),
    TABEVENTIMG("tabEventImg"),
    TABMEMOIMG("tabMemoImg"),
    TABMINEIMG("tabMineImg"),
    CALTOPBG("calTopBg"),
    DRAWER_TOP_BG("drawerTopBg"),

    /**
     * These entries hold backgrounds for the pro screen, its buttons, countdowns and SKU cards.
     */
    ProBg("proBg"),
    ProButtonBg("proButtonBg"),
    ProCountdownBg("proCountdownBg"),
    ProCountdownBgDialog("proCountdownBgDialog"),
    ProSkuCardBg("proSkuCardBg"),
    ProSkuCardBgHighlight("proSkuCardBgHighlight"),
    ProSkuCardBestValueBg("proSkuCardBestValueBg"),
    ProSkuCardPopularBg("proSkuCardPopularBg"),
    ProSkuCardBarBg("proSkuCardBarBg"),
    ProSkuCardBarBgHighlight("proSkuCardBarBgHighlight");
}
