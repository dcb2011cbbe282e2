/*
 * Lets the user pick a wake-up time on three wheels: a 12-hour hour wheel, a minute wheel and an
 * AM/PM wheel. On start it reads the stored sleep type, shows its icon, name and tip from
 * SleepTypeHelper, and preselects that type's suggested wake time. The store's wake-up LiveData
 * then overwrites the wheels with any saved time. onComplete converts the wheels to a 24-hour
 * LocalTime, saves it, opens AlarmSettingActivity and finishes. Back asks for confirmation before
 * leaving without saving.
 */
package cn.seltador.ease.ui.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.sleep.SleepTypeHelper;
import app.state.AmbianceSettingsStore;
import app.state.UserSession;
import app.util.DensityUtils;
import app.util.UiUtils;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

import com.super_rabbit.wheel_picker.WheelPicker;

import java.time.LocalTime;

import com.super_rabbit.wheel_picker.WheelAdapter;

public class AlarmTimePickerActivity extends BaseActivity {
    public SleepTypeHelper viewModel;

    public WheelPicker hourPicker;
    public WheelPicker minutePicker;
    public WheelPicker periodPicker;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_time_picker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        viewModel = new ViewModelProvider(this).get(SleepTypeHelper.class);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        UiUtils.coverImage(findViewById(R.id.bg));

        ImageView typeIcon = findViewById(R.id.sleep_type_icon);
        TextView typeTitle = findViewById(R.id.sleep_type_title);
        TextView typeSub = findViewById(R.id.sleep_type_sub_title);

        hourPicker = findViewById(R.id.hours);
        minutePicker = findViewById(R.id.minutes);
        periodPicker = findViewById(R.id.period);

        // getPosition reduces hours modulo 12, so "15" and "03" land on position 3 and "12" on
        // position 0. Each index is shown as a two-digit number.
        hourPicker.setAdapter(new WheelAdapter() {
            @Override
            public int getPosition(String s) {
                return Integer.parseInt(s) % 12;
            }

            @Override
            public String getValue(int index) {
                return formatTwoDigits(index);
            }

            @Override
            public String getTextWithMaximumLength() {
                // Used only to size the wheel for its widest label.
                return "0012";
            }
        }, false);

        minutePicker.setAdapter(new WheelAdapter() {
            @Override
            public int getPosition(String s) {
                return Integer.parseInt(s);
            }

            @Override
            public String getValue(int index) {
                return formatTwoDigits(index);
            }

            @Override
            public String getTextWithMaximumLength() {
                return "0059";
            }
        }, false);

        // Maps the two period labels to positions 0 and 1; any other string falls back to 0, the
        // morning position.
        periodPicker.setAdapter(new WheelAdapter() {
            @Override
            public int getPosition(String s) {
                if ("上午".equals(s)) {
                    return 0;
                }
                if ("下午".equals(s)) {
                    return 1;
                }
                return 0;
            }

            @Override
            public String getTextWithMaximumLength() {
                // Sizes the wheel from the afternoon label.
                return getValue(1);
            }

            @Override
            public String getValue(int index) {
                return periodName(index);
            }
        }, false);

        // Written by AlarmGuideActivity.finishWithSleepType before this screen starts.
        int type = AmbianceSettingsStore.getInstance().getSleepType();
        int typeIconRes = viewModel.getIconRes(type);
        // Only a positive resource id replaces the layout's default image.
        if (typeIconRes > 0) {
            typeIcon.setImageResource(typeIconRes);
        }
        typeTitle.setText(viewModel.getTypeName(type));
        typeSub.setText(viewModel.getTip(type));
        // The suggested time is shown first; the observer below replaces it once a stored non-null
        // time is delivered.
        showTime(viewModel.getWakeTime(type));

        AmbianceSettingsStore.getInstance().getWakeUpLiveData().observe(this, new Observer<LocalTime>() {
            @Override
            public void onChanged(LocalTime alarmTime) {
                if (alarmTime == null) return;

                showTime(alarmTime);
            }
        });

        // True only when there is no intent; an intent without the extra gives false, so only
        // start(…, true) plays the entry animation.
        boolean withAnimation = true;
        Intent intent = getIntent();
        if (intent != null) {
            withAnimation = intent.getBooleanExtra("withAnimation", false);
        }

        // The mask fades in over 600 ms while the icon rises 20 dp and both texts rise 30 dp; the
        // clock fades in over 1 s after a 200 ms delay.
        if (withAnimation) {
            View mask = findViewById(R.id.mask);
            mask.setAlpha(0F);
            mask.animate().setDuration(600L).alpha(1F).start();

            typeIcon.setTranslationY(DensityUtils.dpToPx(this, 20F));
            typeIcon.animate().setDuration(600L).translationY(0F).start();

            typeTitle.setTranslationY(DensityUtils.dpToPx(this, 30F));
            typeTitle.animate().setDuration(600L).translationY(0F).start();

            // This is the same view as typeSub, looked up again.
            View indicator = findViewById(R.id.sleep_type_sub_title);
            indicator.setTranslationY(DensityUtils.dpToPx(this, 30F));
            indicator.animate().setDuration(600L).translationY(0F).start();

            View clock = findViewById(R.id.clock);
            clock.setAlpha(0F);
            clock.animate().setStartDelay(200).setDuration(1000L).alpha(1F).start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_bottom_silence, R.anim.activity_bottom_out);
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
            showDiscardDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismiss-only dialog; nothing is discarded here.
     */
    public final void showDiscardDialog() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Ambiance_AlertDialog_Delete)
                .setTitle(R.string.disable_alarm)
                .setMessage(R.string.disable_alarm_message)
                .setNegativeButton(R.string.not_now, null)
                .show();
    }

    // Converts the 12-hour picker values to a 24-hour time
    public LocalTime getSelectedTime() {
        int hour = Integer.parseInt(hourPicker.getCurrentItem());
        int minute = Integer.parseInt(minutePicker.getCurrentItem());
        // Any period other than the morning label counts as afternoon.
        boolean isAM = "上午".equals(periodPicker.getCurrentItem());
        hour = isAM && hour == 12 ? 0 : hour;
        // Traces: afternoon 03 → 15, morning 12 → 0, afternoon 12 stays 12; the modulo keeps the
        // hour within 0–23.
        hour = !isAM && hour != 12 ? hour + 12 : hour;
        return LocalTime.of(hour % 24, minute);
    }

    public void onComplete(View view) {
        LocalTime alarmTime = getSelectedTime();
        com.socks.library.KLog.d("onComplete: " + alarmTime);
        AmbianceSettingsStore.getInstance().setWakeUpTime(alarmTime);
        // The reminder is synced only for users with a profile; the time is saved either way.
        if (UserSession.getInstance().hasProfile()) {
            AmbianceSettingsStore.getInstance().syncReminder();
        }
        // The settings screen's observers reschedule the alarms once it opens.
        BaseActivity.launchNewTask(this, AlarmSettingActivity.class);
        finish();
    }

    public void showTime(LocalTime alarmTime) {
        hourPicker.setValue(formatTwoDigits(alarmTime.getHour()));
        minutePicker.setValue(formatTwoDigits(alarmTime.getMinute()));
        // Times before 12:00 select the morning label; 12:00 and later select afternoon.
        periodPicker.setValue(alarmTime.isBefore(LocalTime.NOON) ? "上午" : "下午");
    }

    public String formatTwoDigits(int value) {
        return String.format("%02d", value);
    }

    public String periodName(int index) {
        String period = "";
        // An index other than 0 or 1 gives an empty label.
        switch (index) {
            case 0:
                period = "上午";
                break;
            case 1:
                period = "下午";
                break;
        }
        return period;
    }

    @Override
    public void onBackPressed() {
        // "继续" only dismisses; only "放弃" leaves the screen.
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Ambiance_AlertDialog)
                .setMessage("确定放弃睡眠提醒设置？")
                .setNegativeButton("放弃", (dialog, which) -> {
                    discardAndExit(dialog, which);
                })
                .setPositiveButton("继续", null)
                .show();
    }

    private void discardAndExit(DialogInterface dialog, int which) {
        // Calls the superclass's back handling directly to skip this class's dialog; the activity
        // finishes through the overridden finish and its slide-out animation.
        super.onBackPressed();
    }

    public static void start(Context context, boolean withAnimation) {
        Intent intent = new Intent(context, AlarmTimePickerActivity.class);
        // NEW_TASK lets a caller that is not an Activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("withAnimation", withAnimation);
        context.startActivity(intent);
    }
}
