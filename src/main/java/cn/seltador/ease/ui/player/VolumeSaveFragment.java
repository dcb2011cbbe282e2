/*
 * Offers three preset names under which the current volume settings can be saved. While its view
 * exists, VolumeStore's busy flag is held true; it is set in onViewCreated and cleared in
 * onDestroyView. Each preset button builds a Volume from the current audio route's volume plus the
 * ambiance levels, saves it asynchronously and dismisses the dialog.
 */
package cn.seltador.ease.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRouter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.Volume;

import androidx.fragment.app.FragmentManager;

import app.state.AmbianceSettingsStore;
import app.state.UserSession;
import app.state.VolumeStore;

import java.util.Optional;

import com.socks.library.KLog;

public class VolumeSaveFragment extends DialogFragment {

    public static void show(FragmentManager fm) {
        // The fixed tag keeps at most one instance in the manager.
        if (fm.findFragmentByTag("activity_main_volume_save_dialog") instanceof DialogFragment) {
            KLog.debug("reuse pre dialog");
            return;
        }
        new VolumeSaveFragment().show(fm, "activity_main_volume_save_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PopVolumeDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_volume_save, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here so that every way of closing, including the cancel button and system
        // teardown, releases the busy flag.
        VolumeStore.getInstance().setBusy(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VolumeStore.getInstance().setBusy(true);
        view.findViewById(R.id.sleep)
                .setOnClickListener(this::onSleepClicked);
        view.findViewById(R.id.in_door)
                .setOnClickListener(this::onIndoorClicked);
        view.findViewById(R.id.outdoor)
                .setOnClickListener(this::onOutdoorClicked);

        view.findViewById(R.id.cancel_button)
                .setOnClickListener(v -> {
                    dismissAllowingStateLoss();
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Adds nothing to the default dialog.
        return dialog;
    }

    private void onSleepClicked(View view) {
        //保存睡觉当前音量模式
        saveVolumeRecord("睡觉");
        dismissAllowingStateLoss();
    }

    private void onIndoorClicked(View view) {
        //保存室内当前音量模式
        saveVolumeRecord("室内");
        dismissAllowingStateLoss();
    }

    private void onOutdoorClicked(View view) {
        //保存室外当前音量模式
        saveVolumeRecord("室外");
        dismissAllowingStateLoss();
    }

    public void saveVolumeRecord(String name) {
        // The log is sent before any value is read, so a failed save is still logged as a save.
        SendLogWorker.sendLog("saveVolumeStatus","action=save");
        MediaRouter mediaRouter = (MediaRouter) App.getInstance().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // Falls back to the default route when no live-audio route is selected. orElse evaluates
        // getDefaultRoute() even when a selected route exists.
        MediaRouter.RouteInfo routeInfo = Optional.ofNullable(mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO))
                .orElse(mediaRouter.getDefaultRoute());
        // Unset ambiance levels are stored as 0, and an unset balance as 0.5. The route volume is
        // read at the moment of the click.
        Volume volume = new Volume(
                routeInfo.getVolume(),
                Optional.ofNullable(AmbianceSettingsStore.getInstance().getMainVolumeLiveData().getValue()).orElse(0f),
                Optional.ofNullable(AmbianceSettingsStore.getInstance().getBgmVolumeLiveData().getValue()).orElse(0f),
                Optional.ofNullable(AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData().getValue()).orElse(0f),
                Optional.ofNullable(AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData().getValue()).orElse(0.5f),
                UserSession.getInstance().getUid()
        );
        // The preset name, route name and system flag are set after construction, so they are not
        // part of the constructor arguments.
        volume.name = name;
        volume.routerName = (String) routeInfo.getName();
        volume.system = true;
        // The save runs asynchronously, so the dismissAllowingStateLoss() call in the click handlers can happen before the
        // record is written.
        VolumeStore.getInstance().saveVolumeAsync(volume);
    }
}
