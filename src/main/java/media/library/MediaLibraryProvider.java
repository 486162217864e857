package media.library;

import android.content.Context;

/**
 * Static entry point that forwards to MediaLibrary.getInstance, so only the first context passed
 * is kept.
 */
public abstract class MediaLibraryProvider {
    public static MediaLibrary getMediaLibrary(Context appContext) {
        return MediaLibrary.getInstance(appContext);
    }
}
