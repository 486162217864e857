package ui.hometabs;

/**
 * Callbacks for a page's work: begin, end, cancel, and progress updates.
 */
public interface MainPageController {
    void onBegin();
    void onEnd();
    void onCancel();
    void onProgress(int progress);
}
