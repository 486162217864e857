package com.ralrazo.aurora.activity.pro

import android.os.CountDownTimer

/**
 * Ticks every second with the whole seconds left. Finishing does nothing, so the final tick stays
 * shown.
 */
class CountDownTicker(
    millisInFuture: Long,
    private val halloween: ProActivityHalloween
) : CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        halloween.updateFlipDigits(millisUntilFinished / 1000)
    }

    override fun onFinish() {
    }
}
