/*
 * Starts the top-menu screen with the chosen menu in the "menu" extra. setupNavigation passes all
 * extras as the navigation graph's start arguments, so the menu reaches the graph's first fragment
 * that way.
 */
package cn.seltador.ease.ui.topmenu;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.player.PlayerContainerActivity;

/**
 * Hosts TopMenuFragment for the menu in the "menu" extra, above the player panel.
 */
public class TopMenuActivity extends PlayerContainerActivity {

    public static void start(Context context, TopMenu menu) {
        Intent intent = new Intent(context, TopMenuActivity.class);
        intent.putExtra("menu", menu);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_top_menu, getIntent().getExtras());
    }
}
