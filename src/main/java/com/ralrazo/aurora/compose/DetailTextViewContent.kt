package com.ralrazo.aurora.compose

import android.content.Context
import android.widget.TextView

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.j_2
import androidx.compose.ui.viewinterop.AndroidView_androidKt

import calendar.agenda.calendarplanner.agendaplanner.R

import androidx.core.content.res.ResourcesCompat

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

import app.theme.AppColors

class DetailTextViewContent(
    private val view: TextView,
    private val colors: AppColors,
    private val state: DetailUiState,
) : Function3<j_2, androidx.compose.runtime.h_2, Int, Unit> {
    override fun invoke(p1: j_2, p2: androidx.compose.runtime.h_2, p3: Int) {
        DetailTextView(p1, p2, p3)
    }

    /**
     * Hosts an existing TextView inside Compose and restyles it whenever colours or state change.
     */
    fun DetailTextView(it: j_2, composer: androidx.compose.runtime.h_2, i: Int) {
        if (((i and 0x11) == 16) && composer.b()) {
            composer.k()
        } else {
            if (androidx.compose.runtime.j_2.J()) {
                androidx.compose.runtime.j_2.S(
                    -1759787741,
                    i,
                    -1,
                    "com.ralrazo.aurora.compose.DetailContent.<anonymous>.<anonymous>.<anonymous> (DetailContent.kt:153)",
                )
            }
            val view = view
            // The factory is remembered per view instance, so a new view object creates a new
            // factory.
            composer.q(1908781169)
            val z = composer.O(view)
            var rememberedValue = composer.M()
            if (z || rememberedValue === androidx.compose.runtime.h_2.a.a()) {
                // The factory never inflates anything; it returns the same given view, so that
                // view must not already have a parent.
                rememberedValue = { context: Context -> viewOf(view, context) }
                composer.F(rememberedValue)
            }
            composer.n()
            val function1 = rememberedValue as Function1<Context, TextView>
            val h =
                SizeKt.h(
                    androidx.compose.ui.h_2.n1,
                    0f,
                    1,
                    null,
                )
            val colors = colors
            val state = state
            // The update callback is rebuilt only when the colours or the state change, keeping
            // stale values out.
            composer.q(1908783595)
            val p = composer.p(colors)
            val z2 = composer.O(state)
            var rememberedValue2 = composer.M()
            if ((p or z2) || rememberedValue2 === androidx.compose.runtime.h_2.a.a()) {
                rememberedValue2 =
                    { textView: TextView ->
                        applyTextStyle(colors, state, textView)
                    }
                composer.F(rememberedValue2)
            }
            composer.n()
            // The factory runs once when the view is created, while the update callback runs on
            // every recomposition that passes new values.
            AndroidView_androidKt.a(
                function1,
                h,
                rememberedValue2 as Function1<TextView, Unit>,
                composer,
                48,
                0,
            )
            if (androidx.compose.runtime.j_2.J()) {
                androidx.compose.runtime.j_2.R()
            }
        }
    }

    private fun viewOf(
        view: TextView,
        it: Context,
    ): TextView = view

    /**
     * Sets the text colour and font; a task in full-content mode uses the light font, everything
     * else the regular one.
     */
    fun applyTextStyle(
        colors: AppColors,
        state: DetailUiState,
        it: TextView,
    ) {
        // Uses 50% alpha in full-content mode and 87% otherwise, matching the clickable location
        // text.
        it.setTextColor(
            androidx.compose.ui.graphics.w1_2.k(
                androidx.compose.ui.graphics.u1_2.k(
                    colors.primaryTextColor(),
                    if (state.fullContent) 0.5f else 0.87f,
                    0f,
                    0f,
                    0f,
                    14,
                    null,
                ),
            ),
        )
        val roboto =
            if (state.task && state.fullContent) {
                R.font.roboto_light
            } else {
                R.font.roboto_regular
            }
        it.setTypeface(ResourcesCompat.getFont(it.context, roboto))
    }
}
