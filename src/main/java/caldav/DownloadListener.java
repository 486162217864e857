package caldav;

/**
 * Per-URL download callbacks; SkinManager posts them to the main thread before dispatching.
 */
public interface DownloadListener {
    void onComplete(String url);

    void onFinished(String url, boolean success, String errorMessage);

    void onProgress(String url, long downloaded, long total);

    String getUrl();
}
