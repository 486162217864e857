package download;

import callback.ResourceCallback;

/**
 * Listener of one skin download: the start, each progress update and the final result.
 */
public interface DownloadCallback extends ResourceCallback {
    void onStart(Object item);

    void onUpdate(Object item);

    @Override
    default void onProgress(Object item) {
        onUpdate(item);
    }
}
