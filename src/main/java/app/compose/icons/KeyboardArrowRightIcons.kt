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
 * This cache is private to this file, so it is separate from the left arrow's cache.
 */
private var cache: ImageVector? = null

public val IconScope.KeyboardArrowRight: ImageVector
        get() {
            if (cache != null) {
                return cache!!
            }
            // With autoMirror set, the arrow is flipped in right-to-left layouts, so it points
            // left there.
            cache = ImageVector.Builder(
                name = "AutoMirrored.Filled.KeyboardArrowRight",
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
                      // Mirror of the left arrow about x = 12, with its tip at (16,12). The path
                      // runs (8.59,16.59) → (13.17,12) → (8.59,7.41) → (10,6) → (16,12) → (10,18)
                      // and back.
                      moveTo(8.59f, 16.59f)
                      lineTo(13.17f, 12f)
                      lineTo(8.59f, 7.41f)
                      lineTo(10f, 6f)
                      lineToRelative(6f, 6f)
                      lineToRelative(-6f, 6f)
                      lineToRelative(-1.41f, -1.41f)
                      close()
                  }
              }
                  .build()
            return cache!!
        }
