package app.compose.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.icons.IconScope

/**
 * Built on first read and reused by every later read of KeyboardArrowLeft.
 */
private var cache: ImageVector? = null

public val IconScope.KeyboardArrowLeft: ImageVector
    get() {
        if (cache != null) {
            return cache!!
        }
        // With autoMirror set, the arrow is flipped in right-to-left layouts, so it points right
        // there.
        cache = ImageVector.Builder(
            name = "AutoMirrored.Filled.KeyboardArrowLeft",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
            autoMirror = true,
          ).apply {
              path(
                  fill = SolidColor(Color(0xFF000000)),
                  fillAlpha = 1f,
                  stroke = null,
                  strokeAlpha = 1f,
                  strokeLineWidth = 1f,
                  strokeLineCap = StrokeCap.Butt,
                  strokeLineJoin = StrokeJoin.Bevel,
                  strokeLineMiter = 1f,
              ) {
                  // Closed chevron in the 24x24 viewport with its tip at (8,12). The path runs
                  // (15.41,16.59) → (10.83,12) → (15.41,7.41) → (14,6) → (8,12) → (14,18) and
                  // back.
                  moveTo(15.41f, 16.59f)
                  lineTo(10.83f, 12f)
                  lineToRelative(4.58f, -4.59f)
                  lineTo(14f, 6f)
                  lineToRelative(-6f, 6f)
                  lineToRelative(6f, 6f)
                  lineToRelative(1.41f, -1.41f)
                  close()
              }
          }
              .build()
        return cache!!
    }
