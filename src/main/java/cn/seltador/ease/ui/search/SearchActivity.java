/*
 * Starts the search screen from any Context and launches its navigation graph with the intent's
 * extras as start arguments; start itself adds none.
 */
package cn.seltador.ease.ui.search;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import cn.seltador.ease.R;
import cn.seltador.ease.player.PlayerContainerActivity;

/**
 * Hosts the search screen (SearchFragment) above the player panel.
 */
public class SearchActivity extends PlayerContainerActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        // NEW_TASK allows this to be called with a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_search, getIntent().getExtras());
    }
}
