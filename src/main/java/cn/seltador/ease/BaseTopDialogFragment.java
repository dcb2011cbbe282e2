/*
 * Dialog fragment base that logs page start and end to analytics like the other bases and makes
 * its dialog window full-screen on every start.
 */
package cn.seltador.ease;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.util.AnalyticsHelper;

import java.util.Optional;

public class BaseTopDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        logPageStart();
        // A dialog window keeps its own system UI flags, so these are applied here, with
        // navigation layout hidden as well; a missing dialog or window simply skips it.
        Optional.ofNullable(getDialog())
                .map(Dialog::getWindow).ifPresent(window ->
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    @Override
    public void onStop() {
        super.onStop();
        logPageEnd();
    }

    public void logPageStart() {
        AnalyticsHelper.onPageStart(this.getClass().getSimpleName());
    }

    public void logPageEnd() {
        AnalyticsHelper.onPageEnd(this.getClass().getSimpleName());
    }
}
