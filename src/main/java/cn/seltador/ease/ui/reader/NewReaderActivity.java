package cn.seltador.ease.ui.reader;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.player.PlayerContainerActivity;

/**
 * The reader (narrator) page above the player panel: the master given in the intent, either as a
 * whole or as an id and a name, with the voices NewReaderFragment lists for it.
 */
public class NewReaderActivity extends PlayerContainerActivity {

    public static void startById(Context context, long masterId, String name, String from) {
        Intent intent = new Intent(context, NewReaderActivity.class);
        intent.putExtra("masterId", masterId);
        intent.putExtra("name", name);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startByMaster(Context context, Master master, String from) {
        Intent intent = new Intent(context, NewReaderActivity.class);
        intent.putExtra("master", (java.io.Serializable) master);
        intent.putExtra("masterId", master.id);
        intent.putExtra("name", master.name);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the reader of a voice: its master when the voice carries one, else its master id; a
     * voice with neither opens nothing.
     */
    public static void startByContent(Context context, VoiceContent voice, String from) {
        if (voice.hasMaster()) {
            startByMaster(context, voice.master, from);
        } else if (voice.getMasterId() > 0) {
            startById(context, voice.getMasterId(), voice.getArtistName(), from);
        }
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_reader, getIntent().getExtras());
    }

    public long getMasterId() {
        return getIntent().getLongExtra("masterId", 0L);
    }

    public boolean isReaderFragmentShown() {
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavDestination current = host == null ? null : host.getNavController().getCurrentDestination();
        return current != null && current.getId() == R.id.reader_dest;
    }

    public void collapsePanel() {
        collapse();
    }
}
