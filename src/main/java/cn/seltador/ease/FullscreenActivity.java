package cn.seltador.ease;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.core.SettingsViewModel;
import app.state.AppPrefs;
import cn.seltador.ease.app.App;
import cn.seltador.ease.ui.question.NewQuestionActivity;

/**
 * The launcher, also opened from the playback notification. On the first launch it asks for
 * consent to the privacy policy: agreeing stores the flag and runs the work that waits for it,
 * then opens the onboarding questions, which end on the main screen; declining leaves. Once
 * agreed, it goes straight to the main screen.
 */
public class FullscreenActivity extends AppCompatActivity {

    public AlertDialog consentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPrefs.getInstance().isPolicyPrivacyAgreed()) {
            openMain();
            return;
        }
        consentDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> {
                    new ViewModelProvider(App.getInstance()).get(SettingsViewModel.class).setEnabled(true);
                    App.getInstance().initAfterPrivacy();
                    startActivity(new Intent(this, NewQuestionActivity.class));
                    finish();
                })
                .setNegativeButton(R.string.privacy_decline, (dialog, which) -> finish())
                .show();
    }

    public void openMain() {
        startActivity(new Intent(this, MainActivity.class).setAction("action.ease.splash"));
        finish();
    }
}
