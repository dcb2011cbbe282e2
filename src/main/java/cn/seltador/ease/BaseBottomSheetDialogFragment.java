/*
 * Bottom-sheet dialog base that reports page start in onStart and page end in onStop to analytics
 * under the runtime subclass's simple name. Its dialog redirects volume keys the way BaseActivity
 * does: a debug log, a local broadcast when the melody is ducked, and the in-app volume controller
 * when it is enabled.
 */
package cn.seltador.ease;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltador.ease.app.App;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.player.VolumeSetFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.util.AnalyticsHelper;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        logPageStart();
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has its own window, so key events go to it rather than the activity while the
        // sheet is shown; this subclass handles them there.
        return new BottomSheetDialog(getContext(), getTheme()) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (App.getInstance().isDebugMode()) {
                        // "from=sheet" separates these log entries from the ones BaseActivity
                        // sends.
                        SendLogWorker.sendLog("volumnStatus", "keyCode=" + keyCode + ", from=sheet");
                    }
                    if (AmbianceSettingsStore.getInstance().isMelodyDucked()) {
                        LocalBroadcastManager.getInstance(getContext())
                                .sendBroadcast(new Intent("action.ease.system.volume"));
                    }
                    // Unlike BaseActivity, there is no per-screen exception here; returning true
                    // consumes the key.
                    if (RestrictManager.getInstance().isVolumeController()) {
                        showVolumeController(keyCode);
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);
            }
        };
    }

    public void showVolumeController(int keyCode) {
        // Uses the parent fragment manager, so the controller is attached where this sheet is
        // hosted.
        VolumeSetFragment.newInstance(keyCode).show(getParentFragmentManager(), "volume-controller");
    }
}
