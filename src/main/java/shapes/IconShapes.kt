package shapes

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Shape

/** Clips a tappable icon, so its ripple stays a circle. */
val iconClipShape: Shape = CircleShape
