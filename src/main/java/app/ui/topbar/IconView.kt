package app.ui.topbar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import app.theme.ClickableDefaults

@Composable
fun IconSimple(
    resId: Int,
    textSize: Dp,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = Color.Unspecified,
) {
    // The icon is square: textSize is used as both width and height.
    Icon(
        painter = painterResource(id = resId),
        contentDescription = contentDescription,
        modifier = modifier.size(textSize),
        tint = tint
    )
}

@Composable
fun BoxIcon(
    resId: Int,
    textSize: Dp,
    size: Dp,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = Color.Unspecified,
) {
    // The box takes the first size, the icon inside it the second
    Box(
        modifier = modifier.size(textSize),
        contentAlignment = Alignment.Center,
    ) {
        IconSimple(
            resId = resId,
            textSize = size,
            contentDescription = contentDescription,
            tint = tint
        )
    }
}

@Composable
fun ClickableBoxIcon(
    resId: Int,
    contentDescription: String,
    textSize: Dp,
    size: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    shape: Shape = ClickableDefaults.getEmptyShape(),
) {
    BoxIcon(
        resId = resId,
        textSize = textSize,
        size = size,
        modifier = modifier.size(textSize).clip(shape).clickable { onClick() },
        contentDescription = contentDescription,
        tint = tint
    )
}
