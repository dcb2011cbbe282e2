/*
 * Bottom sheet with two volume sliders backed by AmbianceSettingsStore. The first slider serves
 * BGM volume in fullscreen and melody volume otherwise, as FullscreenState decides. The second
 * always serves main volume. Observers on the three volume values and on FullscreenState's visible
 * state keep both sliders and the first slider's label current. A shared listener writes user
 * drags back as progress / 100 and records the change when a drag ends.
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
import cn.seltador.ease.http.worker.SendLogWorker;

import app.state.AmbianceSettingsStore;
import app.state.FullscreenState;
import app.state.RestrictManager;

import java.util.Optional;

public class MultiSetFragment extends BaseBottomSheetDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.dialog_set_multi, null);
        SeekBar seekbar1 = view.findViewById(R.id.multi_bg_setting_slider);
        SeekBar seekbar2 = view.findViewById(R.id.multi_melody_setting_slider);
        TextView title = view.findViewById(R.id.multi_bg_setting_text);

        // The melody and BGM observers both drive seekbar1; each applies its value only in the
        // matching mode, so the inactive value never overwrites the slider.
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
        // The second slider has one source, so it is not gated on the fullscreen mode.
        AmbianceSettingsStore.getInstance().getMainVolumeLiveData().observe(getViewLifecycleOwner(), aFloat -> {
            if (aFloat != null) {
                seekbar2.setProgress((int) (100 * Math.abs(aFloat.floatValue())));
            }
        });
        // A visibility change may switch the first slider's source, so it rereads whichever
        // LiveData now applies, skips a null value, and relabels the slider 场景音 in fullscreen or
        // 背景音乐 otherwise.
        FullscreenState.getInstance().getVisibleState().observe(getViewLifecycleOwner(), aBoolean -> {
            Optional.ofNullable((FullscreenState.getInstance().isFullscreen() ? AmbianceSettingsStore.getInstance().getBgmVolumeLiveData() : AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData()).getValue())
                    .ifPresent(value -> {
                        // A value of 0.6 gives 60; a negative value shows by its magnitude.
                        int progress = (int) (100 * Math.abs(value));
                        seekbar1.setProgress(progress);
                    });

            String titleText = FullscreenState.getInstance().isFullscreen() ? "场景音" : "背景音乐";
            title.setText(titleText);
        });

        seekbar1.setOnSeekBarChangeListener(volumeListener);
        // One listener serves both sliders and tells them apart by view id.
        seekbar2.setOnSeekBarChangeListener(volumeListener);
        return view;
    }


    public final SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // The first slider's target is chosen at each change, so drags after a fullscreen
                // switch go to the other volume.
                if (seekBar.getId() == R.id.multi_bg_setting_slider) {
                    if (FullscreenState.getInstance().isFullscreen()) {
                        AmbianceSettingsStore.getInstance().setBgmVolume(progress / 100f);
                    } else {
                        AmbianceSettingsStore.getInstance().setMelodyVolume(progress / 100f);
                    }
                } else if (seekBar.getId() == R.id.multi_melody_setting_slider) {
                    AmbianceSettingsStore.getInstance().setMainVolume(progress / 100f);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only drags on the main volume slider are logged, while every finished drag is
            // recorded with RestrictManager.
            if (seekBar.getId() == R.id.multi_melody_setting_slider) {
                SendLogWorker.sendLog("voiceVolumeStatus", "action=seek, from=sheet");
            }
            RestrictManager.getInstance().recordBgVolume();
        }
    };

}
