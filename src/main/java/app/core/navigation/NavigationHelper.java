package app.core.navigation;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigator;

/**
 * Navigates only from where the caller expects to be. Callers pass two ids: an action and the
 * destination or graph it belongs to (in either order), or a source destination and a target.
 * The first id the current destination has as an action is taken; otherwise the target is
 * opened while the source is still current. A repeated tap that already left that destination
 * does nothing instead of throwing.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    public static void navigate(NavController controller, int first, int second, Bundle args) {
        navigateWithExtras(controller, first, second, args, null);
    }

    public static void navigateWithExtras(NavController controller, int first, int second, Bundle args, Navigator.Extras extras) {
        NavDestination current = controller.getCurrentDestination();
        if (current == null) {
            return;
        }
        for (int id : new int[]{first, second}) {
            if (current.getAction(id) != null) {
                controller.navigate(id, args, null, extras);
                return;
            }
        }
        // (source, target) form: go to the target only while the source is still current.
        if (current.getId() == first && controller.getGraph().findNode(second) != null) {
            controller.navigate(second, args, null, extras);
        }
    }
}
