/*
 * Shows the stored sleep and wake-up times and a reminder on/off switch. The switch's first state
 * comes from whether AlarmReceiver's broadcast with request code -10000 is still pending. After
 * that, toggling writes the reminder flag to AmbianceSettingsStore. The store's wake-up and
 * reminder LiveData observers refresh the labels and the switch and call
 * AlarmReceiver.scheduleAll, so each settings change reschedules or cancels every alarm. The
 * menu's delete item only opens a dialog that can be dismissed.
 */
package cn.seltador.ease.ui.alarm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.state.AmbianceSettingsStore;
import app.util.UiUtils;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class AlarmSettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.coverImage(findViewById(R.id.bg));
        TextView sleepTime = findViewById(R.id.sleep_time);
        TextView wakeTime = findViewById(R.id.wake_time);
        TextView hintText = findViewById(R.id.hint_text);
        SwitchCompat switchCompat = findViewById(R.id.enable_switch);

        // The reminder counts as on while its broadcast is still pending
        Intent intent = new Intent(this, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating one, so this only checks what already
        // exists; the match needs the same component and request code as the registration.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, -10000, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        boolean active = pendingIntent != null;
        com.socks.library.KLog.d("set from pending: " + active);
        switchCompat.setChecked(active);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writing the store fires the reminder observer below, which reschedules all
                // alarms.
                AmbianceSettingsStore.getInstance().setReminderEnabled(isChecked);
            }
        });

        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");
        AmbianceSettingsStore.getInstance().getWakeUpLiveData().observe(this, new Observer<LocalTime>() {
            @Override
            public void onChanged(LocalTime alarmTime) {
                // A null wake-up time leaves the labels empty and skips rescheduling.
                if (alarmTime == null) return;

                sleepTime.setText(AmbianceSettingsStore.getInstance().currentWakeUpTime()
                        .format(timeFormatter));
                wakeTime.setText(AmbianceSettingsStore.getInstance().getWakeUpTime()
                        .format(timeFormatter));
                // The hint puts the same two times into a sentence about getting five full sleep
                // cycles.
                hintText.setText(
                        "根据您设置的起床时间" +
                                AmbianceSettingsStore.getInstance().currentWakeUpTime()
                                        .format(timeFormatter) + "\n若您在" +
                                AmbianceSettingsStore.getInstance().getWakeUpTime()
                                        .format(timeFormatter) + "就寝\n您将有机会拥有5个完整的睡眠周期");
                // LiveData also delivers its current value when observation starts, so alarms are
                // rescheduled each time this screen opens.
                rescheduleAlarms();
            }
        });
        AmbianceSettingsStore.getInstance().getReminderLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enabled) {
                if (enabled == null) return;

                // The guard avoids re-setting an unchanged value; a real change fires the switch
                // listener, which writes the same value back to the store.
                if (switchCompat.isChecked() != enabled) {
                    com.socks.library.KLog.d("set from setting: " + enabled);
                    switchCompat.setChecked(enabled);
                }
                rescheduleAlarms();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            showDisableDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog has only a dismiss button and changes nothing.
     */
    public final void showDisableDialog() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Ambiance_AlertDialog_Delete)
                .setTitle(R.string.disable_alarm)
                .setMessage(R.string.disable_alarm_message)
                .setNegativeButton(R.string.not_now, null)
                .show();
    }

    public void rescheduleAlarms() {
        AlarmReceiver.scheduleAll(this);
    }

    public void onClickSetting(View view) {
        // Launched without the withAnimation extra, so the picker opens without its entry
        // animation.
        BaseActivity.launchNewTask(this, AlarmTimePickerActivity.class);
    }
}
