package com.ralrazo.aurora

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

/**
 * The device's microphone for a recording: Robolectric's recorder keeps its states but writes no
 * file, so here a stopped recording leaves a few bytes of sound at the recorder's output path.
 */
@Implements(MediaRecorder::class)
class RecordingMicrophone : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        super.stop()
        File(outputPath).writeBytes(ByteArray(256) { (it % 16).toByte() })
    }
}
