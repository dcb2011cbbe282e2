package cn.seltador.ease.storage.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Date;

import cn.seltador.ease.domain.model.VoiceContent;

/** The app's own database: what the DAOs write is read back after closing and opening it again. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    static <T> T await(LiveData<T> live) throws InterruptedException {
        live.observeForever(v -> { });
        for (int i = 0; i < 1000 && live.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return live.getValue();
    }

    /** Room refuses queries on the main thread (the test's thread): DAO calls run on a worker, as in the app. */
    public static <T> T io(java.util.concurrent.Callable<T> work) throws Exception {
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }

    public static void io(Runnable work) throws Exception {
        io(() -> {
            work.run();
            return null;
        });
    }

    static AppDatabase reopen() throws Exception {
        Field f = AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((AppDatabase) f.get(null)).close();
        }
        f.set(null, null);
        return AppDatabase.getInstance();
    }

    /**
     * Each test gets a new application; the stores are singletons that hold on to the last one.
     * The last database is left unclosed, as an ended process leaves it: closing it waits for a
     * refresh that its own I/O thread may be running, which waits for the close in turn. The next
     * one is made by the next use, over the application of that time (made here after a test, it
     * would lie in the ended test's files, with its rows).
     */
    public static void resetStores() throws Exception {
        // What the ended test still has under way ends in its own stores first: a write the app's
        // pool holds, or a call whose answer the main thread takes, would else reach the next
        // test's stores (a row, a flag, a signed-in profile).
        for (int i = 0; i < 250 && !appIdle(); i++) {
            Thread.sleep(20);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dropStores();
    }

    /** Nothing is under way in the app's pool or in its calls to the server. */
    public static boolean appIdle() {
        java.util.concurrent.ThreadPoolExecutor pool = app.util.ThreadPoolManager.getInstance().executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && (app.network.ApiClient.httpClient == null || app.network.ApiClient.httpClient.dispatcher().runningCallsCount() == 0);
    }

    static void dropStores() throws Exception {
        Field f = AppDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Its trace list belongs to the last database: pushed again, its rows were marked sent
        // over the new database's rows of the same ids.
        app.state.PlayTraceManager.instance = null;
        app.state.AppPrefs.instance = null;
        app.state.UserSession.instance = null;
        app.state.RestrictManager.instance = null;
        app.state.UnlockManager.instance = null;
        app.state.AmbianceSettingsStore.instance = null;
        // The view models kept for the session and the views (a Me tab's could hold the last session).
        app.state.SessionStoreOwner.instance = null;
        app.state.ViewStoreOwner.instance = null;
    }

    /**
     * Before each test's application is made, the stores are dropped again: a thread the last test
     * left running could have made them since its end, over the ended application (its files, its
     * rows). Robolectric finds it as a plug-in.
     */
    public static class NewProcess implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            try {
                dropStores();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @org.junit.Before
    public void setUp() throws Exception {
        resetStores();
    }

    @Test
    public void rowsSurviveCloseAndReopen() throws Exception {
        AppDatabase db = AppDatabase.getInstance();
        assertTrue(db.getOpenHelper().getDatabaseName().endsWith("database-ease-v2-normal"));
        VoiceContent voice = new VoiceContent();
        voice.id = 7;
        voice.title = "Rain";
        voice.forFreeDuration = java.util.Arrays.asList("00:00-06:00", "22:00-24:00");
        Mood mood = new Mood(2, LocalDate.of(2021, 6, 1), 42);
        Restrict restrict = new Restrict();
        restrict.userId = 42;
        restrict.vipIcon = true;
        AppDatabase written = db;
        io(() -> {
            written.voiceContentDao().insertAll(voice);
            written.settingDao().insertAll(new Setting(3, 42));
            written.playedDao().insertAll(new Played(7, 9, 42));
            written.moodDao().insertAll(mood);
            written.unlockDao().insertAll(new Unlock(7, new Date(4102444800000L), 42));
            written.restrictDao().insertAll(restrict);
        });

        AppDatabase read = reopen();
        assertEquals("Rain", io(() -> read.voiceContentDao().findById(7)).title);
        assertEquals(2, io(() -> read.voiceContentDao().findById(7)).forFreeDuration.size());
        assertEquals(3, (int) io(() -> read.settingDao().findDataByUserId(42).getAmbianceId()));
        assertNotNull(io(() -> read.playedDao().findByVoiceId(7, 9, 42)));
        assertEquals(2, io(() -> read.moodDao().findByDate(LocalDate.of(2021, 6, 1), 42)).type);
        assertEquals(new Date(4102444800000L), io(() -> read.unlockDao().findByVoice(42, 7)).toDate);
        assertTrue(await(read.restrictDao().findLatest()).vipIcon);
    }

    @Test
    public void olderDatabaseIsMigrated() throws Exception {
        io(() -> AppDatabase.getInstance().restrictDao().insertAll(new Restrict()));
        String path = io(() -> AppDatabase.getInstance().getOpenHelper().getWritableDatabase().getPath());
        AppDatabase.getInstance().close();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("ALTER TABLE `restrict` DROP COLUMN `limitBackground`");
        raw.setVersion(277);
        raw.close();

        Restrict migrated = await(reopen().restrictDao().findLatest());
        assertNotNull(migrated);
        assertFalse(migrated.limitBackground);
    }
}
