package app.calendar.model

import com.lorberio.googlebilling.AppSkuDetails
import com.ralrazo.aurora.view.proview.ProLayoutFrom
import java.util.EnumMap

/**
 * Mutable holder of display price strings and up to three sku details. Every text field starts as
 * an empty string, so callers cannot tell a price that was never set from one set to blank.
 */
class SkuPriceInfo(
    var skuDetails: AppSkuDetails? = null,
    var skuDetails2: AppSkuDetails? = null,
    var skuDetails3: AppSkuDetails? = null,
    var priceRemoveAd: String = "",
    var priceMonth: String = "",
    var priceFirstMonthOffer: String = "",
    var priceMonthBrazil: String = "",
    var priceYear: String = "",
    var priceOnetime: String = "",
    var priceMonthFull: String = "",
    var priceYearFull: String = "",
    var priceOnetimeFull: String = "",
    var priceMonthInMo: String = "",
    var priceMonthInWeek: String = "",
    var priceMonthBrazilInWeek: String = "",
    var priceYearInMo: String = "",
    var priceYearByMo: String = "",
    var priceYearInWeek: String = "",
    var saveYearByMonth: String = "",
    var saveYearByFullYear: String = "",
    var saveOneTime: String = "",

    var priceYear30ffFirst: String = "",
    var priceYearV3: String = "",
    var priceYear5: String = "",
    var priceYearV4: String = "",
    var priceYear30ffFirstV2: String = "",

    var priceYear40ffFirst: String = "",
    var priceYear10ffFirst: String = "",
    var priceYear10ffFirstInMo: String = "",
    var priceYearV3InWeek: String = "",
    var priceYear30ffV2FirstInMo: String = "",
    var priceYear30ffV2FirstInWeek: String = "",
    var priceYear40ffV2FirstInWeek: String = "",
    var priceYearV4InWeek: String = "",

    var continueIconShow: EnumMap<ProLayoutFrom, Any> = EnumMap<ProLayoutFrom, Any>(ProLayoutFrom::class.java),
    var continueTextMap: EnumMap<ProLayoutFrom, Any> = EnumMap<ProLayoutFrom, Any>(ProLayoutFrom::class.java),

    var flagOne: Boolean = false,
    var flagTwo: Boolean = false,

    var priceOnetimeDesc: String = "",

    var priceCurrentCode: String = "",

    var oneTimePopular: String = ""
) {
    // Keys and values are untyped, so readers must check types themselves. It starts as an empty
    // map, never null.
    var priceInfoMap: Map<*, *> = emptyMap<Any, Any>()

    // Accepts both strings and ignores them, so calling it changes no state and checks nothing.
    fun validatePair(target: String, source: String) {
        // Intentionally does nothing.
    }
}
