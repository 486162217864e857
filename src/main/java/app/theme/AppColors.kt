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
}
