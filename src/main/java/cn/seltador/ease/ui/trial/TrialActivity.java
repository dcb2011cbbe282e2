/*
 * Hosts the trial-end flow: a navigation graph started with the launch intent's extras, and a
 * RecommendViewModel scoped to this activity that RecommendFragment reuses through getActivity().
 * onCreate loads recommendations with the leave flag from the intent, and entry and finish both
 * use a fade transition. A repeated launch reaches onNewIntent through the single-top flag; if the
 * recommend screen is current the list is reloaded in place, otherwise a fresh instance is
 * started.
 */
package cn.seltador.ease.ui.trial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.player.PlayerContainerActivity;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentNavigator.Destination;

import app.home.recommend.RecommendViewModel;

import java.util.Optional;

import java.io.Serializable;

public class TrialActivity extends PlayerContainerActivity {
    public RecommendViewModel trialViewModel;
    public static final String ARG_PLAY_VOICE = "arg_play_voice";
    public static final String ARG_PLAY_LEAVE = "arg_play_leave";

    public static void startTrial(Context context, VoiceContent voiceContent) {
        Intent intent = new Intent(context, TrialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The voice must be Serializable at runtime because of this cast; RecommendFragment reads
        // it back with getSerializable.
        intent.putExtra(ARG_PLAY_VOICE, (Serializable) voiceContent);
        context.startActivity(intent);
    }

    public static void startTrialLeave(Context context, VoiceContent voiceContent, boolean leaving){
        Intent intent = new Intent(context, TrialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(ARG_PLAY_VOICE, (Serializable) voiceContent);
        intent.putExtra(ARG_PLAY_LEAVE, leaving);
        context.startActivity(intent);
    }

    public NavController navController;
    @Override
    public void setupNavigation(NavController navController){
        // The launch extras become the graph's start arguments, which is how ARG_PLAY_VOICE and
        // ARG_PLAY_LEAVE can reach a destination's getArguments().
        navController.setGraph(R.xml.nav_trial, getIntent().getExtras());
        this.navController = navController;
    }

    /**
     * True only when the current destination is a fragment destination whose class name resolves
     * to RecommendFragment; before setupNavigation, with no current destination, or when the class
     * lookup fails it returns false.
     */
    public boolean isRecommendShowing(){
        if (navController == null)
            return false;
        NavDestination nav = navController.getCurrentDestination();
        if (nav == null) return false;
        if (nav instanceof Destination) {
            Destination fragNav = (Destination) nav;
            try {
                return RecommendFragment.class.equals(Class.forName(fragNav.getClassName()));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void finish(){
        super.finish();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.socks.library.KLog.d("create trial");
        trialViewModel = new ViewModelProvider(this).get(RecommendViewModel.class);
        // A missing intent or extra counts as not leaving.
        trialViewModel.loadRecommends(Optional.ofNullable(getIntent()).map(i->i.getBooleanExtra(ARG_PLAY_LEAVE, false)).orElse(false));

        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        com.socks.library.KLog.d("new intent trial");
        if (!this.isRecommendShowing()){
            // Only the voice extra is carried over, so the started instance reads its leave flag
            // as false.
            Intent newIntent = new Intent(TrialActivity.this, TrialActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra(ARG_PLAY_VOICE, intent.getSerializableExtra(ARG_PLAY_VOICE));
            startActivityForResult(newIntent, 100);
        } else {
            trialViewModel.loadRecommends(Optional.ofNullable(intent).map(i->i.getBooleanExtra(ARG_PLAY_LEAVE, false)).orElse(false));
        }
    }
}
