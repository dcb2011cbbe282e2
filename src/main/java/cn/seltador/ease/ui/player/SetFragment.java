/*
 * Bottom sheet with a single volume slider whose target depends on FullscreenState: BGM volume in
 * fullscreen, melody volume otherwise. Observers on both store values and on the visible state
 * keep the slider and its label in step. The listener writes user drags back as progress / 100 and
 * records the change with RestrictManager when a drag ends.
 */
package cn.seltador.ease.ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.R;

import app.state.AmbianceSettingsStore;
import app.state.FullscreenState;
import app.state.RestrictManager;

import java.util.Optional;

public class SetFragment extends BaseBottomSheetDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.dialog_set, null);
        SeekBar seekbar1 = view.findViewById(R.id.multi_bg_setting_slider);
        TextView title = view.findViewById(R.id.multi_bg_setting_text);
        // Each volume observer applies its value only in its own mode, so the inactive value never
        // moves the slider.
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

        // A visibility change may switch the slider's source, so the now-active value is reread,
        // null is skipped, and the label becomes 场景音 in fullscreen or 背景音乐 otherwise.
        FullscreenState.getInstance().getVisibleState().observe(getViewLifecycleOwner(), aBoolean -> {
            Optional.ofNullable((FullscreenState.getInstance().isFullscreen() ? AmbianceSettingsStore.getInstance().getBgmVolumeLiveData() : AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData()).getValue())
                    .ifPresent(value -> {
                        // A stored 0.45 becomes 45, and a negative value shows by its magnitude.
                        int progress = (int) (100 * Math.abs(value));
                        seekbar1.setProgress(progress);
                    });
            String titleText = FullscreenState.getInstance().isFullscreen() ? "场景音" : "背景音乐";
            title.setText(titleText);
        });

        seekbar1.setOnSeekBarChangeListener(volumeListener);
        return view;
    }


    public final SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by the observers comes with fromUser false, so only user drags write to
            // the store.
            if (fromUser) {
                // The mode is read at each change, so drags after a fullscreen switch update the
                // other volume.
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
            // Called once per finished drag, whichever volume the slider was serving.
            RestrictManager.getInstance().recordBgVolume();
        }
    };
}
