package callback;

/**
 * Told about one resource item of a ResourceHandler: progress while it downloads, then the final result.
 */
public interface ResourceCallback {
    void onComplete(Object item, boolean success, String failReason);

    void onProgress(Object item);
}
