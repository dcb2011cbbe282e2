package cn.seltador.ease.ui.question;

import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import app.state.RestrictManager;
import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;

/**
 * Hosts the onboarding question pages (graph res/xml/nav_question) and leads on to the main
 * screen. The new onboarding starts at the purpose question, the older one at the single question.
 * VipCenterActivity reopens it with action.ease.onboard.finish after a purchase made
 * during onboarding, which goes straight on to the main screen with the card.
 */
public class NewQuestionActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_question;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavController navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.question_nav_host)).getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_question);
        graph.setStartDestination(RestrictManager.getInstance().isNewOnboard() ? R.id.purpose_fragment : R.id.question_fragment);
        navController.setGraph(graph);
        if ("action.ease.onboard.finish".equals(getIntent().getAction())) {
            goToMainWithCard();
        }
    }

    public void goToMain() {
        openMain(false);
    }

    /**
     * The main screen is told that the onboarding card was taken.
     */
    public void goToMainWithCard() {
        openMain(true);
    }

    private void openMain(boolean card) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("action.ease.onboard");
        intent.putExtra("action.ease.onboard.param.card", card);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
