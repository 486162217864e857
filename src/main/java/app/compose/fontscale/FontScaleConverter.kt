package app.compose.fontscale

import androidx.compose.ui.unit.fontscaling.MathUtils
import androidx.compose.ui.unit.fontscaling.FontScaleConverter as ScaleConverter
import kotlin.math.abs
import kotlin.math.sign

/**
 * Piecewise-linear mapping between paired sp and dp tables. Lookups use binarySearch, so both
 * arrays must be sorted ascending.
 */
class FontScaleConverter(
    val fromSpValues: FloatArray,
    val toDpValues: FloatArray
) : ScaleConverter {

    init {
        require(fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()) {
            "Array lengths must match and be nonzero"
        }
    }

    override fun convertDpToSp(dp: Float): Float {
        return interpolateValue(dp, toDpValues, fromSpValues)
    }

    override fun convertSpToDp(sp: Float): Float {
        return interpolateValue(sp, fromSpValues, toDpValues)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is FontScaleConverter) return false
        return fromSpValues.contentEquals(other.fromSpValues) && toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        // Content-based, to stay consistent with equals.
        return 31 * fromSpValues.contentHashCode() + toDpValues.contentHashCode()
    }

    override fun toString(): String {
        return "FontScaleConverter{fromSpValues=${fromSpValues.contentToString()}, toDpValues=${toDpValues.contentToString()}}"
    }

    companion object {
        private fun interpolateValue(value: Float, xValues: FloatArray, yValues: FloatArray): Float {
            // Negative inputs mirror positive ones: the magnitude is looked up and the sign
            // applied again. An input of 0 gives 0.
            val sign = sign(value)
            val absoluteValue = abs(value)
            val indexBeforeWrapped = xValues.binarySearch(absoluteValue)

            if (indexBeforeWrapped >= 0) {
                return sign * yValues[indexBeforeWrapped]
            }

            // binarySearch returns -(insertionPoint) - 1 when the value is absent.
            var insertionPoint = -(indexBeforeWrapped) - 1
            val indexBefore = insertionPoint - 1
            val indexAfter = insertionPoint

            // Past the last entry, scale linearly by the last entry's ratio.
            if (indexBefore >= xValues.size - 1) {
                val lastX = xValues.last()
                val lastY = yValues.last()
                // The signed input is scaled here, so no further sign handling is needed. A zero
                // last key yields 0 rather than dividing by zero.
                return if (lastX == 0f) 0f else value * (lastY / lastX)
            }

            // Below the first entry indexBefore is -1, so interpolation starts from (0,0).
            // Example: sp [10,20] → dp [12,20], sp 5 gives dp 6.
            val x0 = xValues.getOrElse(indexBefore) { 0f }
            val y0 = yValues.getOrElse(indexBefore) { 0f }
            val x1 = xValues[indexAfter]
            val y1 = yValues[indexAfter]
            val interpolatedY = MathUtils.constrainedMap(y0, y1, x0, x1, absoluteValue)
            return interpolatedY * sign
        }
    }
}
