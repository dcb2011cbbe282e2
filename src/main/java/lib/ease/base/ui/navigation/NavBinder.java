/*
 * Creates or reuses one tagged nav host per graph, attaches only the host whose graph id matches
 * the bar's selected item and detaches the rest, then wires selection, reselection and back stack
 * changes to swap hosts and publish the current controller. A switch to a tab other than the first
 * is one fragment transaction, pushed on the back stack under the first tab's tag, so back undoes
 * it. The listeners share the tag map and a one-element array holding the active graph id.
 */
package lib.ease.base.ui.navigation;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import cn.seltador.ease.widget.SafeNavHostFragment;

/**
 * Binds a bottom navigation bar to one navigation graph per tab. Each tab keeps its own nav host
 * fragment, and so its own back stack; the menu item ids are the graphs' ids. The returned live
 * data holds the selected tab's controller.
 */
public final class NavBinder {

    private NavBinder() {
    }

    public static LiveData<NavController> bind(BottomNavigationView navView, List<Integer> navGraphIds,
                                               FragmentManager fragmentManager, int containerId,
                                               Intent intent, View container) {
        SparseArray<String> graphTags = new SparseArray<>();
        MutableLiveData<NavController> selectedController = new MutableLiveData<>();
        int firstGraphId = 0;
        int selectedGraphId = 0;

        for (int index = 0; index < navGraphIds.size(); index++) {
            // Tags depend only on the list index, so after recreation the hosts the fragment
            // manager restored are found again by the same tags rather than added twice.
            String tag = "bottomNavigation#" + index;
            NavHostFragment host = obtainNavHost(fragmentManager, tag, navGraphIds.get(index), containerId);
            // Keys are the graph ids read from each controller, and the bar's item ids are looked
            // up against them.
            int graphId = host.getNavController().getGraph().getId();
            if (index == 0) {
                firstGraphId = graphId;
            }
            graphTags.put(graphId, tag);
            if (navView.getSelectedItemId() == graphId) {
                selectedController.setValue(host.getNavController());
                // The host is made primary only when the selected tab is the first; another
                // selected tab is attached without that flag at start.
                attach(fragmentManager, host, index == 0);
                selectedGraphId = graphId;
            } else {
                detach(fragmentManager, host);
            }
        }

        final String firstTag = graphTags.get(firstGraphId);
        final int firstId = firstGraphId;
        // The array lets the selection listener change the active id that the back stack listener
        // reads later.
        final int[] selected = {selectedGraphId};
        navView.setOnNavigationItemSelectedListener(item -> {
            // Refusing the selection once state is saved keeps the bar on its old item.
            if (fragmentManager.isStateSaved()) {
                return false;
            }
            String newTag = graphTags.get(item.getItemId());
            if (newTag == null) {
                return false;
            }
            if (selected[0] != item.getItemId()) {
                // Popping the first tag inclusively reverses any earlier switch, which detaches
                // the other host and reattaches the first, so at most one switch entry is on the
                // stack and choosing the first tab needs no transaction of its own.
                fragmentManager.popBackStack(firstTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                NavHostFragment selectedHost = (NavHostFragment) fragmentManager.findFragmentByTag(newTag);
                if (!firstTag.equals(newTag)) {
                    // The first tab stays at the bottom of the back stack, so back from any other
                    // tab returns to it.
                    fragmentManager.beginTransaction()
                            .attach(selectedHost)
                            .setPrimaryNavigationFragment(selectedHost)
                            .detach(fragmentManager.findFragmentByTag(firstTag))
                            .addToBackStack(firstTag)
                            .setReorderingAllowed(true)
                            .commit();
                }
                selected[0] = item.getItemId();
                // The controller is published for the first tab as well, its host found by tag.
                selectedController.setValue(selectedHost.getNavController());
            }
            return true;
        });

        // A reselected tab goes back to its graph's start.
        navView.setOnNavigationItemReselectedListener(item -> {
            NavHostFragment host = (NavHostFragment) fragmentManager.findFragmentByTag(graphTags.get(item.getItemId()));
            NavController controller = host.getNavController();
            // Pops back to the start destination while keeping it on the stack.
            controller.popBackStack(controller.getGraph().getStartDestination(), false);
        });

        // A deep link selects the tab whose graph handles it.
        if (intent != null) {
            for (int index = 0; index < navGraphIds.size(); index++) {
                NavHostFragment host = (NavHostFragment) fragmentManager.findFragmentByTag("bottomNavigation#" + index);
                // Each host is offered the intent, and a match moves the bar, which runs the
                // selection listener above.
                if (host != null && host.getNavController().handleDeepLink(intent)
                        && navView.getSelectedItemId() != host.getNavController().getGraph().getId()) {
                    navView.setSelectedItemId(host.getNavController().getGraph().getId());
                }
            }
        }

        fragmentManager.addOnBackStackChangedListener(() -> {
            // Once back has popped the switch entry, the bar is returned to the first tab so it
            // matches the host now shown; the check on saved state and a selected id of 0 skip
            // this.
            if (!fragmentManager.isStateSaved() && fragmentManager.getBackStackEntryCount() == 0
                    && selected[0] != firstId && navView.getSelectedItemId() != 0) {
                navView.setSelectedItemId(firstId);
            }
            NavController controller = selectedController.getValue();
            // A controller left with no current destination is sent to its graph id.
            if (controller != null && controller.getCurrentDestination() == null) {
                controller.navigate(controller.getGraph().getId());
            }
        });
        return selectedController;
    }

    private static NavHostFragment obtainNavHost(FragmentManager fragmentManager, String tag, int graphId, int containerId) {
        NavHostFragment existing = (NavHostFragment) fragmentManager.findFragmentByTag(tag);
        if (existing != null) {
            return existing;
        }
        NavHostFragment host = SafeNavHostFragment.create(graphId);
        // commitNow makes the host exist with its controller and graph before bind reads the graph
        // id.
        fragmentManager.beginTransaction().add(containerId, host, tag).commitNow();
        return host;
    }

    private static void attach(FragmentManager fragmentManager, NavHostFragment host, boolean primary) {
        // Each change commits at once, so a host's state is settled before bind moves on to the
        // next graph.
        fragmentManager.beginTransaction().attach(host).commitNow();
        if (primary) {
            fragmentManager.beginTransaction().setPrimaryNavigationFragment(host).commitNow();
        }
    }

    private static void detach(FragmentManager fragmentManager, NavHostFragment host) {
        fragmentManager.beginTransaction().detach(host).commitNow();
    }
}
