package com.ralrazo.aurora.view

import android.graphics.Color

/**
 * The colour with its HSV brightness scaled by [factor] (below 1 darker, above 1 lighter, clamped),
 * alpha kept. EventInfo.getOffset draws an event's highlight with it.
 */
fun Int.adjustColorBrightness(factor: Float = 0.8f): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(this, hsv)
    hsv[2] = (hsv[2] * factor).coerceIn(0f, 1f)
    return Color.HSVToColor(Color.alpha(this), hsv)
}
