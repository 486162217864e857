package ui.hometabs;

/**
 * One tab bar of the main screen (bottom bar on phones, left column on wide screens). The active
 * one is shown and bound; the other is hidden.
 */
public interface MainPageController {
    void applyTabIcons();
    void applyTabSize();
    void bindClickListeners();
    void updateSelectedTab(int selectedIndex);
    void hideBottomBar();
    void showBottomBar();

    default void activate() {
        showBottomBar();
        applyTabIcons();
        applyTabSize();
        bindClickListeners();
    }

    default void deactivate() {
        hideBottomBar();
    }

    default void onBegin() {}
    default void onEnd() {}
    default void onCancel() {}
    default void onProgress(int progress) {}
}
