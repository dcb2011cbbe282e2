/*
 * Bottom sheet with one slider tied both ways to the balance volume kept in AmbianceSettingsStore.
 * The store's LiveData moves the slider, user drags write progress / 100 back to the store, and
 * the end of each drag calls RestrictManager.recordBgVolume.
 */
package cn.seltador.ease.ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.R;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;

public class BalanceSetFragment extends BaseBottomSheetDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.dialog_set_balance, null);
        SeekBar seekbar = view.findViewById(R.id.balance_setting_slider);
        seekbar.setOnSeekBarChangeListener(volumeListener);
        // A maximum of 100 maps progress 0..100 to the 0.0..1.0 fraction that both the observer
        // and the listener use.
        seekbar.setMax(100);
        AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData().observe(getViewLifecycleOwner(), aFloat -> {
            if (aFloat != null) {
                // The value is taken as a magnitude, scaled and truncated, so a stored -0.35 or
                // 0.35 both show as 35; setProgress reports fromUser false, so this is not written
                // back.
                seekbar.setProgress((int) (100 * Math.abs(aFloat.floatValue())));
            }
        });
        return view;
    }


    public final SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by the observer arrives with fromUser false and is skipped, so only
            // touches change the store.
            if (fromUser) {
                if (seekBar.getId() == R.id.balance_setting_slider) {
                    AmbianceSettingsStore.getInstance().setBalanceVolume(progress / 100f);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Runs once per finished drag, not once per progress step.
            RestrictManager.getInstance().recordBgVolume();
        }
    };
}
