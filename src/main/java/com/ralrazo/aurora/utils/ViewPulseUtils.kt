package com.ralrazo.aurora.utils

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import com.lorberio.resimpl.skin.SkinHelper
import com.ralrazo.aurora.firebase.DataReportUtils

object ViewPulseUtils {
    /**
     * Pulse grows the view from 0.5714286 of its size to full while fading out, centred on itself,
     * repeating every two seconds until cancelled.
     */
    fun startPulseAnimation(view: View?) {
        if (view ==null) return
        try {
            val viewColor = SkinHelper.getSkinPrimary(view.context, 54)
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(viewColor)

            // The view is made visible and given an oval fill before animating, so the pulse shows
            // even on a hidden or backgroundless view.
            view.visibility = View.VISIBLE
            view.background = drawable

            val scale = ScaleAnimation(
                0.5714286f,
                1f,
                0.5714286f,
                1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            val alpha = AlphaAnimation(1.0f, 0.0f)
            scale.repeatCount = Animation.INFINITE
            alpha.repeatCount = Animation.INFINITE

            val animationSet = AnimationSet(true)
            animationSet.addAnimation(scale)
            animationSet.addAnimation(alpha)
            animationSet.interpolator = DecelerateInterpolator()
            animationSet.fillAfter = false
            animationSet.duration = 2000L
            view.startAnimation(animationSet)
        } catch (e: Exception) {
            DataReportUtils.reportError(e)
        }
    }

    /**
     * Cancels only the animation currently attached; visibility and background set by
     * startPulseAnimation stay as they are.
     */
    fun cancelPulseAnimation(view: View?) {
        try {
            view?.animation?.cancel()
        } catch (e: Exception) {
            DataReportUtils.reportError(e)
        }
    }
}
