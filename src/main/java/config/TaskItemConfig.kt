package config

import caldav.SkinManager
import com.lorberio.resimpl.skin.SkinCatalog
import com.lorberio.resimpl.skin.data.SkinEntry
import com.ralrazo.aurora.widget.WidgetSettingInfoManager
import com.ralrazo.aurora.widget.data.WidgetSettingInfo
import theme.SkinItem

/**
 * What a widget (or one row of its list) is drawn with: the widget's stored setting, the layout to
 * inflate, the skin its setting names, the widget style it picked (if any) and the text sizes that
 * follow the setting's font index.
 */
class TaskItemConfig(val settingInfo: WidgetSettingInfo, layoutId: Int) {

    var layoutId: Int = layoutId
        private set

    /** The skin named by the setting; an unknown or empty id falls back to the app's current skin. */
    val skinEntry: SkinEntry = settingInfo.getSkinIdCompat()?.let { id ->
        SkinManager.getSkin().findSkin(id) ?: SkinCatalog.INSTANCE.getSkin(id)
    } ?: SkinManager.getSkin().getCurrentSkinOrDefault()

    /** The style picked in the widget settings; null when the widget follows a skin. */
    val widgetStyle: SkinItem? = settingInfo.widgetStyleId?.let {
        WidgetSettingInfoManager.instance.findStyle(it)
    }

    /** The background the style draws behind the widget; its image is null for skin-drawn widgets. */
    val widgetBg = WidgetBg(
        widgetStyle?.identify,
        widgetStyle?.imagePath ?: widgetStyle?.bgDrawableName ?: widgetStyle?.bgName,
        widgetStyle?.color,
        widgetStyle?.isLight ?: skinEntry.light
    )

    /** Light widgets draw dark text; the style decides when one is picked, else the skin. */
    val isLightTheme: Boolean
        get() = widgetStyle?.isLight ?: skinEntry.light

    /** Text colour of the widget's labels: black on light widgets, white on dark ones. */
    val textColor: Int
        get() = if (isLightTheme) android.graphics.Color.BLACK else android.graphics.Color.WHITE

    /** A dark widget takes the light ripple (the ripple helpers' isDark argument). */
    val rippleEnabled: Boolean
        get() = !isLightTheme

    /** Font index 0, 1 or 2 steps every size up by 2 sp (the 14/16/18 dp week rows). */
    private val fontStep: Float
        get() = settingInfo.fontIndex * 2f

    val titleTextSize: Float get() = 14f + fontStep
    val subTextSize: Float get() = 12f + fontStep
    val timeTextSize: Float get() = 12f + fontStep
    val dateTextSize: Float get() = 12f + fontStep
    val textSize: Float get() = 12f + fontStep
    val eventTitleTextSize: Float get() = 14f + fontStep
    val eventDateTextSize: Float get() = 12f + fontStep
    val dayTitleTextSize: Float get() = 14f + fontStep
    val dayTimeTextSize: Float get() = 12f + fontStep
    val typeTextSize: Float get() = 12f + fontStep
    val dayTextSize: Float get() = 28f + fontStep * 2

    /** Row sizes grow with the font: 1.0, 1.1 and 1.2 for font index 0, 1 and 2. */
    val widthScale: Float get() = 1f + settingInfo.fontIndex * 0.1f
    val heightScale: Float get() = 1f + settingInfo.fontIndex * 0.1f

    fun updateLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    class WidgetBg(
        val bgId: String?,
        val bgImage: String?,
        val bgColor: Int?,
        val isLightBg: Boolean,
    )
}
