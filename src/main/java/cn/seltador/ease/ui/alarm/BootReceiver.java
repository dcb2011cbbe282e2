/*
 * Registers every reminder again once the device has finished booting, because AlarmManager alarms
 * do not survive a restart; any other action is only logged.
 */
package cn.seltador.ease.ui.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.socks.library.KLog;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KLog.debug("BootReceiver works");
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmReceiver.scheduleAll(context);
        }
    }
}
