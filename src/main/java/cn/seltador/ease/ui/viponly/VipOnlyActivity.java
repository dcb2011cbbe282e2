/*
 * Hosts the VIP-only screen in the player container: start launches it as a new task, and
 * setupNavigation loads the nav_vip_only graph, handing the launching intent's extras to its start
 * destination.
 */
package cn.seltador.ease.ui.viponly;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import cn.seltador.ease.R;
import cn.seltador.ease.player.PlayerContainerActivity;

public class VipOnlyActivity extends PlayerContainerActivity {
    public static void start(Context ctx) {
        Intent i = new Intent(ctx, VipOnlyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_vip_only, getIntent().getExtras());
    }
}
