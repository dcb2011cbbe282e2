/*
 * Schedules, cancels and handles the app's daily reminders. The static alarms list holds four
 * AlarmBean entries, and scheduleAll passes each one through scheduleAlarm. Depending on the
 * settings store or FlowManager, scheduleAlarm either cancels the bean's PendingIntent or sets an
 * inexact daily repeat on the elapsed-realtime clock, starting at computeNextTriggerMillis. When
 * the broadcast fires, onReceive unpacks the bean from the intent's bundle and, for non-remote
 * beans only, posts a notification on a high-importance channel. Remote beans are instead sent to
 * the server through ApiClient by scheduleRemoteAlarm or syncRemoteAlarm. Each PendingIntent uses
 * the bean's notification id as its request code, so the beans are scheduled independently.
 */
package cn.seltador.ease.ui.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import app.network.ApiClient;
import app.state.AmbianceSettingsStore;
import app.state.FlowManager;
import app.util.DateUtils;

import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.bean.AlarmBean;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import java.util.ArrayList;

import io.reactivex.internal.functions.Functions;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Assigned at the start of onReceive; showNotification relies on that having happened first.
     */
    public NotificationManager notificationManager;

    public static final ArrayList<AlarmBean> alarms = new ArrayList<>();

    static {
        // The last two entries use the longer constructor; fixedAlarmTime and
        // computeNextTriggerMillis give their ids the fixed times 21:00 and 08:00.
        alarms.add(new AlarmBean(-10001, R.string.bedtime_simple, R.string.bedtime_simple_info,
                "action.ease.sleep"));
        alarms.add(new AlarmBean(-10000, R.string.wake_up, R.string.alarm_noti_sub_title,
                "action.ease.relax"));
        alarms.add(new AlarmBean(-10003, R.string.bedtime_time_title, R.string.bedtime_time_info,
                "action.ease.flow", 1, true));
        alarms.add(new AlarmBean(-10002, R.string.wake_up_time_title, R.string.wake_up_time_info,
                "action.ease.flow", 2, true));
    }

    /**
     * Extras are not part of PendingIntent matching, so this bare intent with the same component
     * and request code finds the one scheduleAlarm registered with its bundle.
     */
    public static void cancelAlarm(Context context, AlarmBean alarmBean) {
        Intent broadcast = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarmBean.getNotificationId(), broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Only remote beans are reported; both the result and any error are dropped by the empty
     * consumers.
     */
    public static void syncRemoteAlarm(Context context, AlarmBean alarmBean) {
        if (alarmBean.isRemote()) {
            ApiClient.getInstance(1)
                    .reportEvent(alarmBean.getTag())
                    .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }
    }

    public static void ensureNotificationChannel(Context context) {
        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);
        if (notificationManager == null) return;

        NotificationChannel channel =
                notificationManager.getNotificationChannel("primary_notification_channel");

        // Only created when absent; an existing channel is left unchanged.
        if (channel == null) {
            channel = new NotificationChannel("primary_notification_channel",
                    "wake up notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            // Android reads this array as alternating wait and vibrate times in milliseconds,
            // starting with a 1000 ms wait.
            channel.setVibrationPattern(new long[]{1000, 500, 1000, 500, 1000, 500});
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setDescription("ease sleep and wake up notification");
            notificationManager.createNotificationChannel(channel);
        }
    }

    // Flow alarms fire at fixed times of day
    public static LocalTime fixedAlarmTime(AlarmBean alarmBean) {
        // Any other id returns null, which makes scheduleRemoteAlarm stop without calling the
        // server.
        switch (alarmBean.id) {
            case -10003:
                return LocalTime.of(21, 0);
            case -10002:
                return LocalTime.of(8, 0);
        }
        return null;
    }

    // Next trigger on the elapsed-realtime clock, or -1 when the alarm has no time
    public static long computeNextTriggerMillis(AlarmBean alarmBean) {
        LocalTime alarmTime = null;
        // Each id takes its time from its own source; an unknown id, or a null time from the
        // store, gives -1.
        switch (alarmBean.id) {
            case -10001:
                alarmTime = AmbianceSettingsStore.getInstance().getWakeUpTime();
                break;
            case -10000:
                alarmTime = AmbianceSettingsStore.getInstance().currentWakeUpTime();
                break;
            case -10003:
                alarmTime = LocalTime.of(21, 0);
                break;
            case -10002:
                alarmTime = LocalTime.of(8, 0);
                break;
        }
        if (alarmTime == null) return -1;

        // Today at the alarm time, moved to tomorrow if that moment has passed: at 22:30, a 21:00
        // alarm goes to tomorrow's 21:00. An exactly equal time is not before now, so it stays
        // today.
        LocalDateTime triggerOn = LocalDateTime.of(LocalDate.now(), alarmTime);
        if (triggerOn.isBefore(LocalDateTime.now())) {
            triggerOn = triggerOn.plusDays(1L);
        }

        com.socks.library.KLog.d("alarm local time: " + DateUtils.toDate(triggerOn));
        com.socks.library.KLog.d("alarm time: " +
                (DateUtils.toDate(triggerOn).getTime() - System.currentTimeMillis()));
        // Converts a wall-clock target into the elapsed-realtime clock: a target 2 hours away
        // becomes 7,200,000 ms plus the current elapsedRealtime.
        return DateUtils.toDate(triggerOn).getTime()
                - System.currentTimeMillis()
                + SystemClock.elapsedRealtime();
    }

    public static void scheduleAll(Context context) {
        for (AlarmBean alarmBean : alarms) {
            scheduleAlarm(context, alarmBean);
        }
    }

    public static void scheduleAlarm(Context context, AlarmBean alarmBean) {
        Intent broadcast = new Intent(context, AlarmReceiver.class);
        Bundle bundle = new Bundle();
        // The bean travels in a nested bundle under these keys; onReceive reads them back under
        // the same names.
        bundle.putSerializable("alarm_key", alarmBean);
        broadcast.putExtra("bundle_extra", bundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarmBean.getNotificationId(), broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Non-flow beans need the reminder switched on and a stored wake-up time; for flow beans
        // this is replaced entirely by the FlowManager check.
        boolean update = AmbianceSettingsStore.getInstance().isReminderEnabled() &&
                AmbianceSettingsStore.getInstance().getWakeUpTime() != null;

        if (alarmBean.isFlow()) {
            update = FlowManager.getInstance().matchesAlarm(alarmBean);
        }

        // A bean that should not run has any earlier registration removed.
        if (!update) {
            cancelAlarm(context, alarmBean);
            return;
        }

        if (update) {
            long after = computeNextTriggerMillis(alarmBean);
            // Catches the -1 returned when the bean has no time.
            if (after <= 0) {
                com.socks.library.KLog.debug("alarm time invalid", after);
                return;
            }

            com.socks.library.KLog.d("alarm after: " + (after - SystemClock.elapsedRealtime()) / 1000 + "s");
            if (alarmManager != null) {
                // An inexact daily repeat may drift by the system's batching. Alarms on the
                // elapsed clock are lost on reboot, which is why BootReceiver calls scheduleAll
                // again.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, after,
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }
    }

    public static void scheduleRemoteAlarms(Context context) {
        for (AlarmBean alarmBean : alarms) {
            if (alarmBean.isRemote()) {
                scheduleRemoteAlarm(context, alarmBean);
            }
        }
    }

    /**
     * Only a remote flow bean that FlowManager matches reaches setAlarm; all other remote beans
     * just have their tag reported.
     */
    public static void scheduleRemoteAlarm(Context context, AlarmBean alarmBean) {
        if (!alarmBean.isRemote()) return;

        boolean update = false;
        if (alarmBean.isFlow()) {
            update = FlowManager.getInstance().matchesAlarm(alarmBean);
        }

        if (!update) {
            syncRemoteAlarm(context, alarmBean);
            return;
        }

        AlarmBean.AlarmPayload payload = alarmBean.getPayload(context);
        LocalTime time = fixedAlarmTime(alarmBean);
        if (time == null) return;

        ApiClient.getInstance(1)
                .setAlarm(time, payload, alarmBean.getTag()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    /**
     * Requires notificationManager to be set by onReceive before this call.
     */
    public final void showNotification(Context context, AlarmBean alarmBean) {
        ensureNotificationChannel(context);
        Intent alarmIntent = new Intent(context, MainActivity.class);
        alarmIntent.setAction(alarmBean.action);
        // Tapping opens MainActivity with the bean's action string.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                alarmBean.getNotificationId(),
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(context, "primary_notification_channel");
        notification.setSmallIcon(R.drawable.ic_logo);
        notification.setContentTitle(context.getString(alarmBean.title));
        notification.setContentText(context.getString(alarmBean.subTitle));
        notification.setContentIntent(pendingIntent);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The notification clears itself when tapped; DEFAULT_ALL supplies sound, vibration and
        // lights on versions without channels.
        notification.setAutoCancel(true);
        notification.setDefaults(NotificationCompat.DEFAULT_ALL);
        // Using the bean's id means a later firing replaces the earlier notification instead of
        // stacking.
        notificationManager.notify(alarmBean.getNotificationId(), notification.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back the bundle that scheduleAlarm packed into the broadcast.
        Bundle bundle = intent.getBundleExtra("bundle_extra");
        AlarmBean alarmBean = (AlarmBean) bundle.getSerializable("alarm_key");

        if (alarmBean == null) {
            com.socks.library.KLog.e("AlarmReceiver alarm null");
            return;
        }

        com.socks.library.KLog.debug("alarm received: " + alarmBean.id);
        // Remote beans are handled by the server, so only local ones notify here.
        if (!alarmBean.isRemote()) {
            showNotification(context, alarmBean);
        }
    }
}
