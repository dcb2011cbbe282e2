package cn.seltador.ease.ui.report;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import cn.seltador.ease.R;
import cn.seltador.ease.player.PlayerContainerActivity;

/**
 * Hosts the weekly report (ReportFragment, whose "is_award" extra picks the awards tab) and the
 * award detail it opens, above the player panel.
 */
public class ReportActivity extends PlayerContainerActivity {

    public static void start(Context context, boolean isAward) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("is_award", isAward);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_report, getIntent().getExtras());
    }
}
