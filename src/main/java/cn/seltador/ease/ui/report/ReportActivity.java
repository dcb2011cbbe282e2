package cn.seltador.ease.ui.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each page draws its own toolbar (nav_report): the activity's up arrow lay over the award
        // detail's back arrow.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_report, getIntent().getExtras());
    }
}
