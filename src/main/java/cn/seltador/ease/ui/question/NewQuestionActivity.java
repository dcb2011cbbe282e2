package cn.seltador.ease.ui.question;

import android.content.Intent;
import android.os.Bundle;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;

/**
 * Hosts the onboarding question pages (graph res/xml/nav_question) and leads on to the main
 * screen. VipCenterActivity reopens it with action.ease.onboard.finish after a purchase made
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
