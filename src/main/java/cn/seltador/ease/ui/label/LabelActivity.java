/*
 * Opens the label screen for one Tally and runs the label navigation graph inside the player
 * container. The Tally travels as the "menu" extra. It becomes the graph's start arguments and is
 * also read back by getTallyId. isLabelFragmentShown lets callers ask whether the label
 * destination is the one now displayed.
 */
package cn.seltador.ease.ui.label;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavDestination;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Tally;
import cn.seltador.ease.player.PlayerContainerActivity;

/**
 * Hosts LabelFragment for the tally in the "menu" extra, above the player panel.
 */
public class LabelActivity extends PlayerContainerActivity {

    public static void start(Context context, Tally tally) {
        Intent intent = new Intent(context, LabelActivity.class);
        intent.putExtra("menu", tally);
        // FLAG_ACTIVITY_NEW_TASK lets start be called from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setupNavigation(NavController navController) {
        // All intent extras, including the "menu" tally, are passed as the graph's
        // start-destination arguments.
        navController.setGraph(R.xml.nav_label, getIntent().getExtras());
    }

    /**
     * 0 when the intent carries no tally.
     */
    public long getTallyId() {
        Tally tally = (Tally) getIntent().getSerializableExtra("menu");
        return tally == null ? 0L : tally.id;
    }

    /**
     * Gives false when the nav host fragment is not found or has no current destination yet. It
     * gives true only when the current destination is label_dest.
     */
    public boolean isLabelFragmentShown() {
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavDestination current = host == null ? null : host.getNavController().getCurrentDestination();
        return current != null && current.getId() == R.id.label_dest;
    }
}
