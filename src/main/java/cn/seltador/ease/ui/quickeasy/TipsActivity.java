/*
 * Starts the tips screen with the voice, quick-easy id and completion flag as intent extras.
 * setupNavigation then passes all of those extras as the start arguments of the tips navigation
 * graph, which is how the first fragment of that graph receives them.
 */
package cn.seltador.ease.ui.quickeasy;

import android.content.Context;
import android.content.Intent;

import androidx.navigation.NavController;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.player.PlayerContainerActivity;

/**
 * Hosts TipsFragment, the tips shown after a quick-easy exercise, above the player panel.
 */
public class TipsActivity extends PlayerContainerActivity {

    public static void start(Context context, VoiceContent voiceContent, long quickEasyId, boolean playCompleted) {
        Intent intent = new Intent(context, TipsActivity.class);
        // The cast to Serializable makes this call pick the Serializable overload of putExtra; at
        // run time the cast throws if the voice does not implement it.
        intent.putExtra("voice", (java.io.Serializable) voiceContent);
        intent.putExtra("quickEasyId", quickEasyId);
        intent.putExtra("playCompleted", playCompleted);
        // NEW_TASK lets any Context start the screen, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void setupNavigation(NavController navController) {
        navController.setGraph(R.xml.nav_tips, getIntent().getExtras());
    }
}
