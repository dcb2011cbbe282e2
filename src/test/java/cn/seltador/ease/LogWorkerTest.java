package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.playback.PlayLogViewModel;
import app.state.ActivationManager;
import app.util.ClickThrottle;
import cn.seltador.ease.http.worker.SendDeviceLogWorker;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.http.worker.SendPlayLogWorker;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import standin.api.ApiStandIn;

/**
 * The log workers (H8, D7): event, device-session and play logs reach the stand-in; one that
 * fails while the server is down stays queued in WorkManager and a later run sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogWorkerTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    /**
     * The system's part at the process start: the device is online, and the manifest's startup
     * provider starts WorkManager (a new process has none yet).
     */
    @Before
    public void startWorkManager() {
        Application app = RuntimeEnvironment.getApplication();
        online(true);
        ActivationManager.instance = new ActivationManager();
        ClickThrottle.lastClickTime = 0;
        SendDeviceLogWorker.lastSessionId = null;
        SendDeviceLogWorker.startTime = null;
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Trackers.setInstance(null);
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    @After
    public void resetStores() throws Exception {
        closeScreens();
        StartTest.standIn.down = false;
        AppDatabaseTest.resetStores();
    }

    /**
     * The system's part: the device's network is validated (online) or not, and the apps that
     * listen for it are told.
     */
    static void online(boolean online) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
    }

    /** The work WorkManager holds for a worker (each request is tagged with its worker's name). */
    static List<WorkInfo> queued(Class<?> worker) {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag(worker.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean allDone(Class<?> worker) {
        List<WorkInfo> works = queued(worker);
        return !works.isEmpty() && works.stream().allMatch(w -> w.getState() == WorkInfo.State.SUCCEEDED);
    }

    static List<JsonNode> arrived(String path) {
        return StartTest.standIn.ambiance.logs(path);
    }

    static boolean logged(String tag) {
        return arrived("/api/log/create").stream().anyMatch(body -> body.path("tag").asText().equals(tag));
    }

    /** The screens a test opened: closed at its end, as leaving the app closes them (their players stop). */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    static <T extends Activity> ActivityController<T> opened(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    /** Starts the activity the given one asked for, checking its type. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return opened(Robolectric.buildActivity(type, next).setup()).get();
    }

    static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                try {
                    screen.pause().stop();
                } catch (RuntimeException alreadyStopped) {
                    // a screen the test already sent to the background
                }
                screen.destroy();
            }
        }
        screens.clear();
    }

    /** The launcher's consent, then the main screen; the finished launcher goes away as it does on a device. */
    static ActivityController<MainActivity> agreeAndOpen() throws Exception {
        // A device has been up for a while: the session log is not taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<? extends Activity> launcher = StartTest.launch();
        ((FullscreenActivity) launcher.get()).consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MainActivity> main = opened(StartTest.follow(launcher.get()));
        launcher.pause().stop().destroy();
        return main;
    }

    @Test
    public void eventLogSentOfflineIsQueuedAndSentOnceOnline() throws Exception {
        MainActivity main = agreeAndOpen().get();
        online(false);
        StartTest.standIn.down = true;
        main.findViewById(R.id.wallPaperButton).performClick();
        // The call fails; the log waits in WorkManager's queue for a network.
        assertTrue(StartTest.idleUntil(() -> !queued(SendLogWorker.class).isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, queued(SendLogWorker.class).get(0).getRunAttemptCount());
        assertFalse(logged("wallPaperButtonStatus"));

        StartTest.standIn.down = false;
        online(true);
        assertTrue(StartTest.idleUntil(() -> logged("wallPaperButtonStatus") && allDone(SendLogWorker.class)));
    }

    @Test
    public void deviceSessionIsReportedAndItsEndQueuedWhileTheServerIsDown() throws Exception {
        ActivityController<MainActivity> main = agreeAndOpen();
        // The session begins with the activation; its id comes back from the server.
        assertTrue(StartTest.idleUntil(() -> SendDeviceLogWorker.lastSessionId != null));
        long session = SendDeviceLogWorker.lastSessionId;
        assertEquals(1, arrived("/api/device/user/log").size());

        StartTest.standIn.down = true;
        main.pause().stop();
        // Queued, run at once while the server still fails, and kept for a retry.
        assertTrue(StartTest.idleUntil(() -> queued(SendDeviceLogWorker.class).stream()
                .anyMatch(w -> w.getRunAttemptCount() == 1 && w.getState() == WorkInfo.State.ENQUEUED)));
        assertEquals(1, arrived("/api/device/user/log").size());
        // The session's end is what it holds, for when the server answers.
        String id = queued(SendDeviceLogWorker.class).get(0).getId().toString();
        Data held = AppDatabaseTest.io(() -> WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
                .getWorkDatabase().workSpecDao().getWorkSpec(id).input);
        assertEquals(session, held.getLong("sessionId", 0));
        assertTrue(held.getLong("playedTo", 0) > 0);
    }

    @Test
    public void playLogGoesThroughTheQueueWhenTheServerFails() throws Exception {
        agreeAndOpen();
        online(false);
        StartTest.standIn.down = true;
        // The course player's log of where a voice was left.
        new PlayLogViewModel().addPlayLogEnd(101, 42_000);
        assertTrue(StartTest.idleUntil(() -> !queued(SendPlayLogWorker.class).isEmpty()));
        assertTrue(arrived("/api/play/log").isEmpty());

        StartTest.standIn.down = false;
        online(true);
        assertTrue(StartTest.idleUntil(() -> !arrived("/api/play/log").isEmpty() && allDone(SendPlayLogWorker.class)));
        JsonNode log = arrived("/api/play/log").get(0);
        assertEquals(101, log.path("mediaId").asLong());
        assertEquals(42_000, log.path("playedTo").asLong());
        assertTrue(log.path("isRetry").asBoolean());
    }
}
