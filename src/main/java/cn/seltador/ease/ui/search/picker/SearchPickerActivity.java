package cn.seltador.ease.ui.search.picker;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.player.PlayerContainerActivity;

/**
 * Hosts SearchPickerFragment: a picked voice goes into the "playlist" extra's playlist, or into
 * the play queue when there is none.
 */
public class SearchPickerActivity extends PlayerContainerActivity {

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, PlaylistContent playlist) {
        Intent intent = new Intent(context, SearchPickerActivity.class);
        if (playlist != null) {
            intent.putExtra("playlist", playlist);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_search_picker, getIntent().getExtras());
    }
}
