/*
 * Adds five ImageViews once, when the view is built, and setRate swaps each one between the
 * system's filled and empty star drawables.
 */
package mediation.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A row of five stars showing a native ad's rating: the first [rate] stars are filled.
 */
class StarLevLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        for (i in 0 until STAR_COUNT) {
            addView(ImageView(context))
        }
        // Every star starts empty until a rating is set.
        setRate(0)
    }

    /**
     * A rating of 3 fills stars 0 to 2 and empties stars 3 and 4. Zero or less empties all five,
     * and five or more fills all five.
     */
    fun setRate(rate: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(
                if (i < rate) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
            )
        }
    }

    private companion object {
        const val STAR_COUNT = 5
    }
}
