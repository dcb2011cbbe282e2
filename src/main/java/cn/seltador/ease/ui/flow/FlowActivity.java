/*
 * Hosts the flow screens on a navigation graph and ties the player chrome to whether the current
 * flow from FlowManager is joined. The mini player and playback checks from
 * PlayerContainerActivity run only while isJoined() holds. In onCreate the activity resets the
 * flow cycle and then observes the current flow. A missing or unjoined flow hides the panel, and a
 * null flow closes the activity. Each resume asks FlowManager to refresh progress.
 */
package cn.seltador.ease.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentNavigator;

import app.state.FlowManager;

import cn.seltador.ease.R;
import cn.seltador.ease.player.PlayerContainerActivity;
import cn.seltador.ease.storage.dao.Flow;

public class FlowActivity extends PlayerContainerActivity {

    /**
     * Stays null until setupNavigation runs, and isFlowFragmentShown reports false until then.
     */
    public NavController navController;

    /**
     * The new-task flag lets callers pass a non-Activity Context, such as the one the flow dialog
     * uses.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, FlowActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public void updateMiniPlayer() {
        if (isJoined()) {
            super.updateMiniPlayer();
        }
    }

    @Override
    public void checkPlaybackState() {
        if (isJoined()) {
            super.checkPlaybackState();
        }
    }

    @Override
    public void setupNavigation(@NonNull NavController navController) {
        navController.setGraph(R.xml.navigation_flow);
        this.navController = navController;
    }

    public boolean isFlowFragmentShown() {
        if (navController == null) {
            return false;
        }
        NavDestination navDestination = navController.getCurrentDestination();
        if (navDestination == null) {
            return false;
        }
        // Only fragment destinations carry a class name. Activity or dialog destinations fall
        // through to false.
        if (navDestination instanceof FragmentNavigator.Destination) {
            FragmentNavigator.Destination destination = (FragmentNavigator.Destination) navDestination;
            try {
                // Loads the destination's class by name and compares it with FlowFragment. An
                // unknown class name counts as not shown.
                return FlowFragment.class.equals(Class.forName(destination.getClassName()));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean isJoined() {
        // Reads the LiveData value synchronously. It is false before any flow has been published.
        Flow flow = (Flow) FlowManager.getInstance().getCurrentFlow().getValue();
        return flow != null && flow.joined;
    }

    @Override
    public void finish() {
        super.finish();
        // Fades out on close to match the fade used in onCreate.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


        FlowManager.getInstance().resetCycleIfNeeded();

        FlowManager.getInstance().getCurrentFlow().observe(this, new Observer<Flow>() {
            @Override
            public void onChanged(Flow flow) {
                // Hides the panel whenever there is no joined flow, including the null case
                // handled next.
                if (flow == null || !flow.joined) {
                    setPanelVisible(false, true);
                }

                if (flow == null) {
                    finish();
                    return;
                }

                // Returns before this for a null flow. updateMiniPlayer checks isJoined again, so
                // an unjoined flow leaves the mini player untouched.
                updateMiniPlayer();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        FlowManager.getInstance().refreshProgress();
    }
}
