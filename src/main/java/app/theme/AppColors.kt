package app.theme

import androidx.compose.ui.graphics.Color
import com.lorberio.resimpl.skin.SkinHelper
import com.lorberio.resimpl.skin.data.SkinEntry

class AppColors internal constructor(skinEntry: SkinEntry) {
    /**
     * Every colour is read once at construction, so a different SkinEntry needs a new AppColors.
     */
    val text = Color(SkinHelper.getSkinColor(skinEntry, "text"))

    val primary = Color(SkinHelper.getSkinColor(skinEntry, "primary"))

    val base = Color(SkinHelper.getSkinColor(skinEntry, "base"))

    val bg = Color(SkinHelper.getSkinColor(skinEntry, "bg"))

    val layoutTopBg = Color(SkinHelper.getSkinColor(skinEntry, "layoutTopBg"))

    val dialog = Color(SkinHelper.getSkinColor(skinEntry, "dialog"))

    val memoCardBg = Color(SkinHelper.getSkinColor(skinEntry, "memoCardBg"))

    private val lineColor = Color(SkinHelper.getSkinColor(skinEntry, "black-3|white-16"))

    private val mineCardBg = Color(SkinHelper.getSkinColor(skinEntry, "mineCardBg"))


    val mineBg = Color(SkinHelper.getSkinColor(skinEntry, "mineBg"))

    val editBg = Color(SkinHelper.getSkinColor(skinEntry, "editBg"))

    /**
     * defaultBg ignores the skin's colours and depends only on whether it is light.
     */
    val defaultBg = Color(android.graphics.Color.parseColor(if (!skinEntry.light) "#1C1C1E" else "#EEF1F8"))

    /*
     * The names that screens read these colours by. Text roles are the skin's text colour,
     * accent roles its primary, backgrounds its bg, and cards the mine-card colour.
     */
    val textColor get() = text
    fun textColor() = text
    fun text() = text
    val textPrimary get() = text
    val textMain get() = text
    val textContentPrimary get() = text
    val title get() = text
    val titleText get() = text
    val content get() = text
    val contentColor get() = text
    fun primaryTextColor() = text
    fun iconColor() = text

    fun primary() = primary
    val primaryColor get() = primary
    val accent get() = primary
    val accentColor get() = primary
    fun accentColor() = primary
    val textLinkColor get() = primary
    fun buttonBackground() = primary

    val background get() = bg
    fun background() = bg
    val backgroundColor get() = bg
    fun backgroundColor() = bg
    val previewBackground get() = bg
    val onBackground get() = base
    val onSurface get() = base

    val dialogBackground get() = dialog
    val menuBackground get() = dialog
    val topBarColor get() = layoutTopBg
    val card get() = mineCardBg
    val cardBackground get() = mineCardBg
    fun cardColor() = mineCardBg
    val surfaceColor get() = mineCardBg
    val inputBackground get() = editBg
    val chipBackground get() = lineColor
}
