package cn.seltador.ease.ui.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import j.l.a.a;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        a.d("BootReceiver works");
        // Alarms set through AlarmManager are cleared on reboot, so all of them are registered
        // again here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmReceiver.scheduleAll(context);
        }
    }
}
