package com.ralrazo.aurora.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

object VibratorHelper {

    fun getVibrator(context: Context): Vibrator? {
        // API 31 and up get the vibrator through VibratorManager; older versions use the legacy
        // service, so either path may give null.
        return if (Build.VERSION.SDK_INT >= 31) {
            context.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    }

    /**
     * Returns false when no vibrator service is available.
     */
    fun hasVibrator(context: Context) = getVibrator(context)?.hasVibrator() == true

    fun vibrateWaveform(
        context: Context,
        pattern: LongArray,
        repeat: Int
    ) {
        val vibrator = getVibrator(context) ?: return
        // repeat is an index into pattern where the waveform loops, or -1 to play it once;
        // VibrationEffect rejects an out-of-range index.
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
    }

    fun cancelVibration(context: Context) {
        getVibrator(context)?.cancel()
    }
}
