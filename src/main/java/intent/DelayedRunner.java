package intent;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.IntRange;

public abstract class DelayedRunner {

    public static void vibrate(Context context, @IntRange(from = 0) long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Amplitude is fixed at 10 on the 1–255 scale, which gives a weak pulse.
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds,10));
    }



}
