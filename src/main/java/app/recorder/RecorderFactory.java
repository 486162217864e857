package app.recorder;

import android.content.Context;
import android.media.MediaRecorder;

public abstract class RecorderFactory {
    /**
     * Uses the Context-taking constructor, which exists only from API 31; callers on older
     * releases must use the no-argument constructor instead.
     */
    public static MediaRecorder createRecorder(Context context) {
        return new MediaRecorder(context);
    }
}
