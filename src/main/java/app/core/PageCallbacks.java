package app.core;

/**
 * Hooks for a page becoming visible, becoming hidden, and being asked to refresh.
 */
public interface PageCallbacks {

    void onPageShow();

    void onPageHide();

    void onRefresh();
}
