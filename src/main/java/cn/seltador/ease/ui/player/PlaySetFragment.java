/*
 * Bottom sheet that pairs the fullscreen-dependent volume slider with a horizontal picker of
 * ambiances backed by WallPaperViewModel. The selected ambiance id lives in the view model's
 * LiveData. The store's setting writes into it, and each change moves the adapter selection, may
 * scroll to it, and switches audio through MusicServiceUtils. A tap on an ambiance logs it, may
 * send VIP items to VipCenterActivity, and otherwise opens PreviewActivity in fullscreen or shows
 * a toast. The dialog gets a 1000 dp peek height, so a sheet shorter than that opens at its full
 * height.
 */
package cn.seltador.ease.ui.player;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.Setting;
import cn.seltador.ease.ui.preview.PreviewActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.wallpaper.WallPaperPickFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.AmbianceSettingsStore;
import app.state.FullscreenState;
import app.state.RestrictManager;
import app.state.UserSession;
import app.ambiance.preload.AmbianceAdapter;
import app.ambiance.preload.PreloadAmbianceAdapter;
import app.ambiance.preload.WallPaperViewModel;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.util.MusicServiceUtils;
import app.recycler.ToastUtils;

import java.util.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaySetFragment extends BaseBottomSheetDialogFragment implements AmbianceAdapter.OnAmbianceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.BottomSheetDialogTheme);
    }

    /**
     * Scoped to this fragment and created in onCreateView; onResume and onSceneDataChanged use it
     * and so depend on the view having been built.
     */
    public WallPaperViewModel sceneViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.fragment_play_set, null);
        SeekBar seekbar1 = view.findViewById(R.id.multi_bg_setting_slider);
        TextView title = view.findViewById(R.id.multi_bg_setting_text);

        // Each volume observer updates the slider only in its own mode, so the inactive value
        // cannot overwrite it.
        AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData().observe(getViewLifecycleOwner(), aFloat -> {
            if (aFloat != null) {
                if (!FullscreenState.getInstance().isFullscreen()) {
                    seekbar1.setProgress((int) (100 * Math.abs(aFloat.floatValue())));
                }
            }
        });
        AmbianceSettingsStore.getInstance().getBgmVolumeLiveData().observe(getViewLifecycleOwner(), aFloat -> {
            if (aFloat != null) {
                if (FullscreenState.getInstance().isFullscreen()) {
                    seekbar1.setProgress((int) (100 * Math.abs(aFloat.floatValue())));
                }
            }
        });

        // On a visibility change the slider's source may switch, so the value now in use is
        // reread, null is skipped, and the label is swapped.
        FullscreenState.getInstance().getVisibleState().observe(getViewLifecycleOwner(), aBoolean -> {
            Optional.ofNullable((FullscreenState.getInstance().isFullscreen() ? AmbianceSettingsStore.getInstance().getBgmVolumeLiveData() : AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData()).getValue())
                    .ifPresent(value -> {
                        int progress = (int) (100 * Math.abs(value));
                        seekbar1.setProgress(progress);
                    });
            String titleText = FullscreenState.getInstance().isFullscreen() ? "场景音" : "背景音乐";
            title.setText(titleText);
        });

        seekbar1.setOnSeekBarChangeListener(volumeListener);


        sceneViewModel = new ViewModelProvider(this).get(WallPaperViewModel.class);
        RecyclerView recyclerView = view.findViewById(R.id.options);
        // Orientation 0 makes the list scroll horizontally.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), 0, false);
        // One scroller instance is retargeted and restarted for each selection change.
        RecyclerView.SmoothScroller smoothScroller = new WallPaperPickFragment.CenteringScroller(getContext());
        recyclerView.setLayoutManager(manager);
        AmbianceAdapter adapter = new PreloadAmbianceAdapter(this);
        recyclerView.setAdapter(adapter);

        sceneViewModel.getSelectedAmbianceId().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer id) {
                // A null id is ignored, so the selection and the audio stay as they are.
                if (id == null) return;
                // The position before the update is kept so the list scrolls only when the
                // selection actually moves.
                int lastPosition = adapter.getSelectedPosition();
                adapter.setSelectedId(id);
                if (autoScroll && adapter.getSelectedPosition() != lastPosition) {
                    com.socks.library.KLog.v("selected index: " + adapter.getSelectedPosition());
                    smoothScroller.setTargetPosition(adapter.getSelectedPosition());
                    manager.startSmoothScroll(smoothScroller);
                }
                // Audio switches only once the ambiance list has loaded; before that only the
                // adapter selection changes.
                if (sceneViewModel.getAmbiances().getValue() != null) {
                    Ambiance item = sceneViewModel.findAmbiance(adapter.getSelectedId());
                    if (item != null) {
                        Ambiance ambiance = item;
                        if (ambiance != null) {
                            MusicServiceUtils.switchAudio(ambiance.getAudio());
                        }
                    }
                }
            }
        });
        sceneViewModel.getAmbiances().observe(getViewLifecycleOwner(), new Observer<List<Ambiance>>() {
            @Override
            public void onChanged(List<Ambiance> ambiances) {
                adapter.setItems(ambiances);
                // New items jump to the selection without animation and centre it: the offset is
                // half the list width minus half of a 172 dp item, so a 1080 px list with a 516 px
                // item gives 540 - 258 = 282. Position 0 is not scrolled.
                if (autoScroll && adapter.getSelectedPosition() > 0) {
                    com.socks.library.KLog.v("checked index: " + adapter.getSelectedPosition());
                    manager.scrollToPositionWithOffset(adapter.getSelectedPosition(), (recyclerView.getWidth() / 2) - (DensityUtils.dpToPx(getContext(), 172f) / 2));
                }
            }
        });
        AmbianceSettingsStore.getInstance().getSettingLiveData().observe(getViewLifecycleOwner(), new Observer<Setting>() {
            @Override
            public void onChanged(Setting setting) {
                if (setting != null) {
                    // Writing the id triggers the selected-id observer above. The store's current
                    // ambiance audio is then switched as well.
                    sceneViewModel.getSelectedAmbianceId().setValue(setting.getAmbianceId());
                    Ambiance ambiance = AmbianceSettingsStore.getInstance().getAmbianceLiveData().getValue();
                    if (ambiance != null) {
                        MusicServiceUtils.switchAudio(ambiance.getAudio());
                    }
                }
            }
        });

        AmbianceSettingsStore.getInstance().getRecommendedSceneLiveData().observe(getViewLifecycleOwner(), aBoolean -> {
            onSceneDataChanged(aBoolean);
        });
        return view;
    }

    /**
     * Null is ignored; any other value, true or false, refreshes the night state.
     */
    private void onSceneDataChanged(Boolean aBoolean) {
        if (aBoolean == null) return;
        sceneViewModel.refreshNightState();

    }

    /**
     * When false, selection changes and new item lists leave the scroll position alone.
     */
    public boolean autoScroll = true;

    @Override
    public void onResume() {
        super.onResume();
        // The night state is refreshed each time the sheet resumes.
        sceneViewModel.refreshNightState();
    }

    @Override
    public void onAmbianceClick(int id) {
        // Analytics and both logs run before any VIP check, so every tap is recorded even when it
        // is redirected.
        Map<String, String> params = new HashMap<>();
        params.put("wallpaper_id", "" + id);
        AnalyticsHelper.onEventWithParams(getContext(), "wallpaper_click", params);

        SendLogWorker.sendLog("sceneStatus", "action=click, id=" + id);
        Ambiance item = sceneViewModel.findAmbiance(id);
        if (item != null) {
            SendLogWorker.sendLog("sceneStatus", "action=click, title=" + item.title);
        }

        // The first VIP gate needs a VIP item, isVipNotPay and canUseSpendFeature, and tags the
        // source scene_limit_ plus the id; the next gate covers VIP items for non-VIP users with
        // the tag scene_ plus the id. Each returns early.
        if (item != null && item.isVip() && UserSession.getInstance().isVipNotPay()
                && RestrictManager.getInstance().canUseSpendFeature()) {
            VipCenterActivity.startFrom(getContext(), true, "scene_limit_" + item.id);
            return;
        }

        if (item != null && item.isVip() && !UserSession.getInstance().isVip()) {
            VipCenterActivity.startFrom(getContext(), true, "scene_" + item.id);
            return;
        }

        // Reached for non-VIP items, for VIP items when the user is VIP, or when no ambiance
        // matches the id. Outside fullscreen, the 本音频不支持 toast and a mix=false log replace the
        // preview.
        if (FullscreenState.getInstance().isFullscreen()) {
            PreviewActivity.start(getContext(), item);
        } else {
            Toast toast = ToastUtils.makeToastWithText(getContext(), "本音频不支持", Toast.LENGTH_SHORT);
            toast.show();
            SendLogWorker.sendLog("sceneStatus", "action=click, mix=false, id=" + id);
        }
    }

    public final SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // The mode is read at each change, so the slider follows a fullscreen switch.
                if (FullscreenState.getInstance().isFullscreen()) {
                    AmbianceSettingsStore.getInstance().setBgmVolume(progress / 100f);
                } else {
                    AmbianceSettingsStore.getInstance().setMelodyVolume(progress / 100f);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Recorded once when the drag ends.
            RestrictManager.getInstance().recordBgVolume();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // 1000 dp is converted to pixels for the behavior's peek height.
        int offset = DensityUtils.dpToPx(getContext(), 1000.0F);
        dialog.getBehavior().setPeekHeight(offset);
        return dialog;
    }
}
