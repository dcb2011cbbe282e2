package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import app.state.FlowManager;
import app.state.MoodCalendar;
import app.state.UserSession;
import app.ui.login.LoginViewModel;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.Mood;
import cn.seltador.ease.ui.mood.CheckInActivity;
import cn.seltador.ease.ui.mood.MoodActivity;
import cn.seltador.ease.ui.mood.NoteActivity;

/**
 * The mood calendar and the daily check-in (F2): from the Me tab's check-in record a member picks
 * today's mood, writes a note, sees both on the calendar, reads the note and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MoodTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    @After
    public void resetStores() throws Exception {
        FlowManager.instance = null;
        MoodCalendar.instance = null;
        AppDatabaseTest.resetStores();
    }

    /** Logs in with the SMS code the stand-in sent to the phone, as the login screen does. */
    static void logIn(String phone) throws Exception {
        LoginViewModel login = new LoginViewModel(UserSession.getInstance());
        login.sendVerifyCode(phone);
        assertTrue(StartTest.idleUntil(() -> StartTest.standIn.smsCode(phone) != null));
        login.loginWithSmsCode(phone, StartTest.standIn.smsCode(phone));
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().hasProfile()));
    }

    /** The cell of the given day in its month on the calendar, once that month is laid out. */
    static View day(MoodActivity mood, LocalDate date) {
        int position = (int) MoodCalendar.getInstance().defaultMonth.until(YearMonth.from(date), ChronoUnit.MONTHS);
        RecyclerView.ViewHolder month = mood.calendarView.findViewHolderForAdapterPosition(position);
        return month == null ? null : find(month.itemView, String.format("%02d", date.getDayOfMonth()));
    }

    private static View find(View view, String dayOfMonth) {
        TextView text = view.findViewById(R.id.text_day);
        if (text != null && text.getParent() == view && view.getVisibility() == View.VISIBLE
                && dayOfMonth.contentEquals(text.getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), dayOfMonth);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the app's last toast (its own view, ToastUtils). */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the Me tab's check-in record: the calendar opens, and with no mood today the check-in over it. */
    static void clickRecord(MainActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_check_in_record).performClick();
        assertTrue(StartTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
    }

    static MoodActivity openRecord(MainActivity main) throws Exception {
        clickRecord(main);
        return AlarmTest.open(main, MoodActivity.class);
    }

    @Test
    public void memberChecksInWritesANoteAndDeletesIt() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        logIn("13800000015");
        clickRecord(main);

        // Nothing checked in today: the check-in opens over the calendar.
        CheckInActivity checkIn = AlarmTest.open(main, CheckInActivity.class);
        AlarmTest.open(main, MoodActivity.class);
        RecyclerView icons = checkIn.findViewById(R.id.list);
        icons.getChildAt(2).performClick();
        assertTrue(StartTest.idleUntil(() -> checkIn.viewModel.getClockInResult().getValue() != null));
        assertTrue(checkIn.viewModel.getClockInResult().getValue().isSuccess());
        EditText note = checkIn.findViewById(R.id.content_edit);
        note.setText("今天的风很温柔");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(checkIn).getOptionsMenu().findItem(R.id.action_done));
        checkIn.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(StartTest.idleUntil(checkIn::isFinishing));
        AlarmTest.open(checkIn, MoodActivity.class);
        LocalDate today = LocalDate.now();
        assertTrue(StartTest.idleUntil(() -> MoodCalendar.getInstance().getMoods().getValue() != null
                && MoodCalendar.getInstance().getMoods().getValue().containsKey(today)));

        // The calendar opened again shows today's mood with a note mark; the note opens from it.
        MoodActivity calendar = openRecord(main);
        assertTrue(StartTest.idleUntil(() -> day(calendar, today) != null
                && day(calendar, today).findViewById(R.id.has_note_indicator).getVisibility() == View.VISIBLE));
        day(calendar, today).performClick();
        NoteActivity noteScreen = AlarmTest.open(calendar, NoteActivity.class);
        assertTrue(StartTest.idleUntil(() -> "今天的风很温柔".contentEquals(((TextView) noteScreen.findViewById(R.id.text_content)).getText())));
        assertEquals("平静", ((TextView) noteScreen.findViewById(R.id.label)).getText().toString());
        noteScreen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartTest.idleUntil(noteScreen::isFinishing));

        // The mood stays, its note is gone, once the month is loaded again from the server (the
        // calendar reads the device's copy as it binds its days).
        assertTrue(StartTest.idleUntil(() -> {
            try {
                return AppDatabaseTest.io(() -> MoodCalendar.getInstance().getMood(today)).content == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertEquals(3, AppDatabaseTest.io(() -> MoodCalendar.getInstance().getMood(today)).type);
        MoodActivity after = openRecord(main);
        assertTrue(StartTest.idleUntil(() -> day(after, today) != null
                && day(after, today).findViewById(R.id.icon).getVisibility() == View.VISIBLE));
        assertEquals(View.INVISIBLE, day(after, today).findViewById(R.id.has_note_indicator).getVisibility());
    }

    /** Moods kept on the device go to the server at login; the calendar shows last month's when moved there. */
    @Test
    public void offlineMoodsUploadAtLoginAndLastMonthShows() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        LocalDate lastMonth = YearMonth.now().minusMonths(1).atDay(10);
        keepOfflineMoodAndLogIn(new Mood(5, lastMonth, 0), "13800000016");
        assertTrue(AppDatabaseTest.io(() -> AppDatabase.getInstance().moodDao().getAll(0)).isEmpty());

        clickRecord(main);
        AlarmTest.open(main, CheckInActivity.class);
        MoodActivity calendar = AlarmTest.open(main, MoodActivity.class);
        calendar.calendarView.scrollToMonth(YearMonth.from(lastMonth));
        assertTrue(StartTest.idleUntil(() -> day(calendar, lastMonth) != null
                && day(calendar, lastMonth).findViewById(R.id.icon).getVisibility() == View.VISIBLE));
        assertEquals(YearMonth.from(lastMonth), calendar.calendarView.findFirstVisibleMonth().getYearMonth());

        // A day still to come has no mood, and tapping it opens nothing.
        calendar.calendarView.scrollToMonth(YearMonth.now());
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        shadowOf(Looper.getMainLooper()).idle();
        View future = day(calendar, tomorrow);
        if (future != null) {
            assertEquals(View.INVISIBLE, future.findViewById(R.id.icon).getVisibility());
            future.performClick();
        }
        assertNull(shadowOf(calendar).getNextStartedActivity());
    }

    /** Without a mood picked, the note is refused and the check-in stays open. */
    @Test
    public void noteWithoutAMoodDoesNotGoOn() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        logIn("13800000017");
        CheckInActivity.start(main, true, false);
        CheckInActivity checkIn = AlarmTest.open(main, CheckInActivity.class);
        ((EditText) checkIn.findViewById(R.id.content_edit)).setText("还没选心情");
        checkIn.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(StartTest.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("这一天还没有记录心情", toastText());
        assertFalse(checkIn.isFinishing());
        assertEquals(View.GONE, checkIn.progressView.getVisibility());
    }

    /** The calendar opens on this month and stays there when the moods of an earlier month come in. */
    @Test
    public void calendarStaysOnThisMonthAsLastMonthsMoodsLoad() throws Exception {
        MainActivity main = AlarmTest.agreeAndOpen();
        LocalDate lastMonth = YearMonth.now().minusMonths(1).atDay(10);
        keepOfflineMoodAndLogIn(new Mood(2, lastMonth, 0), "13800000018");

        clickRecord(main);
        AlarmTest.open(main, CheckInActivity.class);
        MoodActivity calendar = AlarmTest.open(main, MoodActivity.class);
        assertTrue(StartTest.idleUntil(() -> MoodCalendar.getInstance().getMoods().getValue() != null
                && MoodCalendar.getInstance().getMoods().getValue().containsKey(lastMonth)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(YearMonth.now(), calendar.calendarView.findFirstVisibleMonth().getYearMonth());
    }

    /** Keeps a mood on the device only, logs in with phone and waits until the login's sync has it. */
    private static void keepOfflineMoodAndLogIn(Mood offline, String phone) throws Exception {
        LocalDate day = offline.date;
        // The app sends clock-in times in the server's zone (GMT+8); noon there is on that day.
        offline.time = Date.from(day.atTime(12, 0).atZone(ZoneId.of("GMT+8")).toInstant());
        AppDatabaseTest.io(() -> AppDatabase.getInstance().moodDao().insertAll(offline));
        logIn(phone);
        assertTrue(StartTest.idleUntil(() -> {
            try {
                return AppDatabaseTest.io(() -> MoodCalendar.getInstance().getMood(day)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }
}
