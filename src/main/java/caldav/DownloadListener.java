package caldav;

/**
 * Per-URL download callbacks; SkinManager posts them to the main thread before dispatching.
 */
public interface DownloadListener {
    void onComplete(String str);

    void onFinished(String str, boolean z, String str2);

    void onProgress(String str, long j, long j2);

    String getUrl();
}
