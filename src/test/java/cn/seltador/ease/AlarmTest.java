/*
 * Robolectric tests that drive the sleep reminder from the Me tab to AlarmManager and back after a
 * reboot, plus the reminder dialog shown on a later start. The class starts the shared helper
 * through StartTest once and stops it after the last test. After each test the singletons are
 * cleared so that the next test's application builds them fresh. The static helpers agreeAndOpen,
 * open and storeFlags are also called from other test classes. Each step reads the intent the
 * current screen started and builds the next activity from it.
 */
package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalTime;
import java.util.List;
import java.util.function.Consumer;

import app.state.FlowManager;
import app.state.AmbianceSettingsStore;
import app.state.AppPrefs;
import app.state.RestrictManager;
import app.state.StepCounter;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.ui.alarm.ReminderDialogFragment;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.alarm.AlarmGuideActivity;
import cn.seltador.ease.ui.alarm.AlarmSettingActivity;
import cn.seltador.ease.ui.alarm.AlarmTimePickerActivity;

/**
 * Sleep reminders and the wake-up alarm (F1): from the Me tab through the sleep-type quiz and the
 * time picker to the alarms in AlarmManager, the notification they post, and their return after a
 * reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The helper is started once per class and stays up for every test in it until stopStandIn
        // runs.
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    @After
    public void resetStores() throws Exception {
        // Clearing these instances makes the next test's application create new ones instead of
        // keeping this test's flow and step state.
        FlowManager.instance = null;
        StepCounter.instance = null;
        AppDatabaseTest.resetStores();
    }

    /** Agrees to the privacy policy on the launcher, as a first run does, and opens the main screen. */
    static MainActivity agreeAndOpen() throws Exception {
        FullscreenActivity first = (FullscreenActivity) StartTest.launch().get();
        // The idle that follows runs the work the consent click posted, so the launcher has
        // started its next activity before follow reads it.
        first.consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return StartTest.follow(first).get();
    }

    /** Starts the activity that the given one asked for, checking its type. */
    static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened once; a second call for the same start fails the null check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Stores the device's flags as its Restrict row holds them, changed by the given step. */
    static void storeFlags(Consumer<Restrict> change) throws Exception {
        // The row is only present once the app has started, so agreeAndOpen must run first.
        Restrict row = RestrictManager.getInstance().restrictLive.getValue();
        assertNotNull(row);
        change.accept(row);
        // The changed row is written through the DAO off the main thread; RestrictManager then
        // emits the reloaded row as a new object.
        AppDatabaseTest.io(() -> AppDatabase.getInstance().restrictDao().insertAll(row));
        Restrict[] seen = new Restrict[1];
        RestrictManager.getInstance().restrictLive.observeForever(r -> seen[0] = r);
        // Waiting for an instance other than the mutated row shows that the database reload
        // arrived, not just the in-memory edit.
        assertTrue(StartTest.idleUntil(() -> seen[0] != row && seen[0] != null));
    }

    @Test
    public void reminderSetFromTheMeTabRingsAndComesBackAfterReboot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = agreeAndOpen();
        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_alarm_reminder).performClick();

        // No sleep type yet: the quiz. Five answers, two of them "yes" (snoozes).
        AlarmGuideActivity guide = open(main, AlarmGuideActivity.class);
        // Each pass idles so the pager can settle, then checks that the page index equals the
        // number of answers given; pages 0 and 1 get yes, pages 2 to 4 get no.
        ViewPager2 pager = guide.findViewById(R.id.pager);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            if (i < 2) {
                guide.onClickYes(null);
            } else {
                guide.onClickNo(null);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
        // Two yes answers out of five give sleep type 2, which sets the title and default time the
        // picker shows next.
        assertEquals(2, AmbianceSettingsStore.getInstance().getSleepType());

        AlarmTimePickerActivity picker = open(guide, AlarmTimePickerActivity.class);
        assertEquals("中间型", ((TextView) picker.findViewById(R.id.sleep_type_title)).getText().toString());
        assertEquals(LocalTime.of(7, 45), picker.getSelectedTime());
        picker.minutePicker.setValue("30");
        picker.hourPicker.setValue("06");
        picker.findViewById(R.id.done).performClick();
        assertEquals(LocalTime.of(6, 30), AmbianceSettingsStore.getInstance().currentWakeUpTime());

        AlarmSettingActivity setting = open(picker, AlarmSettingActivity.class);
        assertEquals("06:30", ((TextView) setting.findViewById(R.id.sleep_time)).getText().toString());
        assertEquals("21:00", ((TextView) setting.findViewById(R.id.wake_time)).getText().toString());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // There is one alarm per reminder, and each repeats daily. For example, a trigger 3 h
        // ahead gives in = 10,800,000 ms, which falls inside (0, 86,400,000].
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            long in = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            assertTrue(in > 0 && in <= AlarmManager.INTERVAL_DAY);
        }

        // The bedtime alarm rings: its notification opens the sleep tab.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Sending each PendingIntent directly plays the part of the alarm going off; the idle
            // at 154 lets its receiver post the notification.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(2, posted.size());
        // The order of the two notifications is not fixed, so the expected tab is picked from the
        // tap intent's action: "action.ease.sleep" selects the sleep tab, any other action the
        // relax tab.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        MainActivity woken = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tap.getAction().equals("action.ease.sleep") ? R.id.navigation_sleep : R.id.navigation_relax,
                ((BottomNavigationView) woken.findViewById(R.id.nav_view)).getSelectedItemId());

        // A reboot clears AlarmManager; BOOT_COMPLETED schedules both again.
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Cancelling every operation empties the scheduled list, as a reboot does.
            alarms.cancel(alarm.operation);
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** On the third start a device without a sleep type is offered the reminder; its button opens the quiz. */
    @Test
    public void reminderDialogOnTheThirdStartOpensTheQuiz() throws Exception {
        // The first run is completed here, so the later launch counts as a further start.
        agreeAndOpen();
        // Activation hides this dialog; a device whose stored flags let it show.
        storeFlags(r -> r.hideReminderDialog = false);
        // An open count of 2 makes the next launch the third; StepCounter is cleared so that
        // launch builds a new instance, as a real start would.
        AppPrefs.getInstance().setAppOpenTimes(2);
        StepCounter.instance = null;
        MainActivity main = StartTest.follow(StartTest.launch().get()).get();
        ReminderDialogFragment[] dialog = new ReminderDialogFragment[1];
        // The dialog is added asynchronously, so the manager is polled by tag; the array lets the
        // lambda keep the fragment it found.
        assertTrue(StartTest.idleUntil(() -> (dialog[0] = (ReminderDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("activity_main_reminder_dialog")) != null));
        View button = dialog[0].requireView().findViewById(R.id.background);
        // The button is not visible at once, so the test waits before clicking.
        assertTrue(StartTest.idleUntil(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either state counts as dismissed, because the removal may already have finished during
        // the idle.
        assertTrue(dialog[0].isRemoving() || !dialog[0].isAdded());
        // This consumes the intent main started and checks that it is the quiz.
        open(main, AlarmGuideActivity.class);
    }
}
