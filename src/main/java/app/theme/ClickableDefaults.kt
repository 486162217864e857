package app.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * 形状相关的默认值
 */
object ClickableDefaults {

    /*
     * All shapes are static, so the object instance only serves callers of getEmptyShape.
     */

    @JvmField
    val shape16: RoundedCornerShape = RoundedCornerShape(16.dp)

    @JvmField
    val topRoundedShape16: RoundedCornerShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)

    @JvmField
    val shape4: RoundedCornerShape = RoundedCornerShape(4.dp)

    @JvmField
    val emptyShape: RoundedCornerShape = CircleShape

    fun getEmptyShape(): RoundedCornerShape {
        return emptyShape
    }

}
