package com.ralrazo.aurora.widget.data

import android.os.Parcel
import android.os.Parcelable
import com.lorberio.resimpl.skin.ResourceSkin
import com.ralrazo.aurora.database.EventDataCenter
import com.ralrazo.aurora.manager.MoonPhaseDataManager
import com.ralrazo.aurora.manager.StickerManager
import intent.DensityUtils
import intent.StringUtils
import java.util.LinkedHashMap

class WidgetSettingInfo(
    var type: Int = 0,
    var themId: Int = 0,
    var skinId: String? = null,
    var opacity: Int = 100,
    var scope: Int = 0,
    var fontIndex: Int = 0,
    var opacityBg: Float = 1f,
    var opacityCard: Float = 1f,
    var widgetStyleId: String? = null,
    var calendarFilter : Int = 0,
    var memoAppWidgetIdMap: MutableMap<Int, String> = mutableMapOf(),
    var widgetLocationShow: Boolean = true,
    var widgetHideCompletedTask: Boolean = false,
    var showOverdueTask: Boolean = false,
    var putCompletedTaskBottom: Boolean = false,
    var hideWithoutDateTask: Boolean = true,
    var widgetHideSticker: Boolean = false,
    var underTextType: Int = 0,
    var upcomingType: Int = 0,
    var tapDateOpen: Int = 0,
    var showLeadingZero: Boolean = false,
    var addShadowIcon: Boolean = false,
    var addShadowText: Boolean = false,
    var arcIconCorners: Int = DensityUtils.dpToPx(8),
) : Parcelable {

    /**
     * Returns 0 when stickers are hidden or no resource is found. Callers get an int either way
     * and must treat 0 as "draw nothing".
     */
    fun getStickerResId(stickerId: String): Int {
        if (!widgetHideSticker) {
            StickerManager.getStickerResId(stickerId)?.let {
                return it
            }
        }
        return 0
    }

    /**
     * Same rule as the String overload: 0 when stickers are hidden or the id has no resource.
     */
    fun getStickerResId(stickerId: Int): Int {
        if (!widgetHideSticker) {
            StickerManager.getStickerResId(stickerId)?.let {
                return it
            }
        }
        return 0
    }

    /**
     * An empty or null skinId falls back to the skin mapped from themId. For example, with skinId
     * = "" and themId = 3, the result is whatever SkinManager maps theme 3 to.
     */
    fun getSkinIdCompat() : String? {
        if (StringUtils.isEmpty(skinId)) {
            return ResourceSkin.builtinSkinIds.getOrNull(themId) as String?
        }
        return skinId
    }

    /**
     * Copies every constructor field from the given instance into this one, so an existing
     * reference can take on another setting in place.
     */
    fun copyData(widgetSettingInfo: WidgetSettingInfo) {
        type = widgetSettingInfo.type
        themId = widgetSettingInfo.themId
        skinId = widgetSettingInfo.skinId
        opacity = widgetSettingInfo.opacity
        scope = widgetSettingInfo.scope
        fontIndex = widgetSettingInfo.fontIndex
        opacityBg = widgetSettingInfo.opacityBg
        opacityCard = widgetSettingInfo.opacityCard
        widgetStyleId = widgetSettingInfo.widgetStyleId
        calendarFilter = widgetSettingInfo.calendarFilter

        widgetLocationShow = widgetSettingInfo.widgetLocationShow
        widgetHideCompletedTask = widgetSettingInfo.widgetHideCompletedTask
        showOverdueTask = widgetSettingInfo.showOverdueTask
        putCompletedTaskBottom = widgetSettingInfo.putCompletedTaskBottom
        hideWithoutDateTask = widgetSettingInfo.hideWithoutDateTask

        widgetHideSticker = widgetSettingInfo.widgetHideSticker

        underTextType = widgetSettingInfo.underTextType
        upcomingType = widgetSettingInfo.upcomingType
        tapDateOpen = widgetSettingInfo.tapDateOpen

        showLeadingZero = widgetSettingInfo.showLeadingZero
        addShadowIcon = widgetSettingInfo.addShadowIcon
        addShadowText = widgetSettingInfo.addShadowText
        arcIconCorners = widgetSettingInfo.arcIconCorners

        // The map is merged rather than replaced. Keys already present and absent from the source
        // stay, and keys in both take the source value. Every other field is overwritten.
        memoAppWidgetIdMap.putAll(widgetSettingInfo.memoAppWidgetIdMap)
    }

    /**
     * Field order here is the wire format and must match createFromParcel exactly, since values
     * are read back by position rather than by name. Adding or moving a field means changing both
     * sides at the same step, or every later field is read shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(themId)
        parcel.writeString(skinId)
        parcel.writeInt(opacity)
        parcel.writeInt(scope)
        parcel.writeInt(fontIndex)
        parcel.writeFloat(opacityBg)
        parcel.writeFloat(opacityCard)
        parcel.writeString(widgetStyleId)
        parcel.writeInt(calendarFilter)
        // The map is written as a count followed by that many key/value pairs, so the reader knows
        // how many entries to consume before the booleans start. An empty map writes only the 0
        // count.
        parcel.writeInt(memoAppWidgetIdMap.size)
        memoAppWidgetIdMap.forEach {
            parcel.writeInt(it.key)
            parcel.writeString(it.value)
        }
        // Booleans go out as ints, 1 or 0. The reader treats any nonzero value as true.
        parcel.writeInt(if (widgetLocationShow) 1 else 0)
        parcel.writeInt(if (widgetHideCompletedTask) 1 else 0)
        parcel.writeInt(if (showOverdueTask) 1 else 0)
        parcel.writeInt(if (putCompletedTaskBottom) 1 else 0)
        parcel.writeInt(if (hideWithoutDateTask) 1 else 0)
        parcel.writeInt(if (widgetHideSticker) 1 else 0)
        parcel.writeInt(underTextType)
        parcel.writeInt(upcomingType)
        parcel.writeInt(tapDateOpen)
        parcel.writeInt(if (showLeadingZero) 1 else 0)
        parcel.writeInt(if (addShadowIcon) 1 else 0)
        parcel.writeInt(if (addShadowText) 1 else 0)
        parcel.writeInt(arcIconCorners)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Hiding stickers also suppresses today's sticker, with 0 as the empty result.
     */
    fun getTodayStickerResId(): Int {
        if (!widgetHideSticker) {
            StickerManager.getTodayStickerResId()?.let {
                return it
            }
        }
        return 0
    }

    /**
     * Not gated by widgetHideSticker. A missing moon phase resource gives 0.
     */
    fun getTodayMoonResId(): Int {
        return MoonPhaseDataManager.getPhaseDataForDay(EventDataCenter.dateCodeOf(System.currentTimeMillis()))?.getDrawableResId() ?: 0
    }

    /**
     * Only the first nine fields are printed, so two instances can print the same yet differ.
     */
    override fun toString(): String {
        return "WidgetSettingInfo(type=$type, themId=$themId, skinId=$skinId, opacity=$opacity, scope=$scope, fontIndex=$fontIndex, opacityBg=$opacityBg, opacityCard=$opacityCard, widgetStyleId=$widgetStyleId)"
    }

    companion object {

        /**
         * Values for type. The numbers are also what gets parceled, so changing one alters how
         * saved or passed settings are read.
         */
        const val TYPE_DAY = 0
        const val TYPE_WEEK = 1
        const val TYPE_MONTH = 2
        const val TYPE_WEEK_PRO = 3
        const val TYPE_COUNT_DOWN = 4
        const val TYPE_AGENDA = 5
        const val TYPE_DAY_PLUS = 6
        const val TYPE_MONTH_PLAN = 7
        const val TYPE_DAY_PLUS2 = 8
        const val TYPE_WHAT_DATE = 9
        const val TYPE_SINGLE_MEMO = 10
        const val TYPE_TASK = 11

        const val TYPE_DAY_BOARD = 12
        const val TYPE_TWO_WEEKS = 13

        @JvmField
        val CREATOR: Parcelable.Creator<WidgetSettingInfo> =
            object : Parcelable.Creator<WidgetSettingInfo> {
                // Reads mirror writeToParcel one for one. The map entries are read into a
                // LinkedHashMap sized from the written count, which keeps the written order.
                override fun createFromParcel(parcel: Parcel): WidgetSettingInfo {
                    return WidgetSettingInfo(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readFloat(),
                        parcel.readFloat(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt().let { size ->
                            LinkedHashMap<Int, String>(size).also { map ->
                                repeat(size) {
                                    // values are stored as read, like the map written by writeToParcel
                                    @Suppress("UNCHECKED_CAST")
                                    (map as MutableMap<Int, String?>)[parcel.readInt()] = parcel.readString()
                                }
                            }
                        },
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<WidgetSettingInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
