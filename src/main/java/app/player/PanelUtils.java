/*
 * Static helpers for a PlayerPanel: clearing the content passes null with the flag false, and
 * updating the panel state does nothing.
 */
package app.player;

public final class PanelUtils {
    public static void updatePanelState(PlayerPanel view, boolean visible, boolean animate) {
        // no-op
    }

    public static void clearVoiceContent(PlayerPanel view) {
        view.setVoiceContent(null, false);
    }
}
