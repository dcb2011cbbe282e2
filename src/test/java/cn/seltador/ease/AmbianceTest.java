package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

import ambiance.ui.AmbianceViewModel;
import app.ambiance.preload.AmbianceAdapter;
import app.main.core.ui.ending.FlowEndingViewModel;
import app.state.AmbianceSettingsStore;
import app.state.DownloadManager;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.util.MusicServiceUtils;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.Setting;
import cn.seltador.ease.ui.login.NewLoginActivity;
import cn.seltador.ease.ui.preview.PreviewActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.wallpaper.WallPaperPickActivity;

/**
 * Scenes and their sound (D5, D4): the wallpaper picker lists the preset and the server's scenes,
 * a pick is downloaded in its preview and applied, and the background music plays it; the choice
 * is kept, and still plays with the server down; the members' scenes and the flow's reward scenes
 * go through their own gates; the music stops in the background and comes back in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AmbianceTest {
    private ServiceController<BackgroundMusicPlaybackService> music;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StartTest.startStandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        StartTest.stopStandIn();
    }

    /** The system's part: the background music service exists and answers a binding with its binder. */
    @Before
    public void createMusicService() {
        music = Robolectric.buildService(BackgroundMusicPlaybackService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BackgroundMusicPlaybackService.class),
                new ComponentName(app, BackgroundMusicPlaybackService.class), music.get().onBind(null));
    }

    @After
    public void resetStores() throws Exception {
        LogWorkerTest.closeScreens();
        StartTest.standIn.down = false;
        music.destroy();
        AppDatabaseTest.resetStores();
    }

    static <T extends Activity> T click(Activity from, View view, Class<T> type) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return LogWorkerTest.open(from, type);
    }

    /** The picker's list, once the server's scenes have joined the local ones. */
    static RecyclerView scenes(WallPaperPickActivity picker, int count) throws Exception {
        RecyclerView list = picker.findViewById(R.id.options);
        assertTrue(StartTest.idleUntil(() -> list.getAdapter().getItemCount() == count));
        return list;
    }

    static View item(RecyclerView list, String title) {
        AmbianceAdapter adapter = (AmbianceAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.items.get(i).title.equals(title)) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no scene " + title);
    }

    /** The preview's button, once all three of the scene's files are there. */
    static Button applyButton(PreviewActivity preview) throws Exception {
        Button apply = preview.findViewById(R.id.play);
        assertTrue(StartTest.idleUntil(() -> apply.getVisibility() == View.VISIBLE));
        return apply;
    }

    static long chosenScene() {
        Setting setting = AmbianceSettingsStore.getInstance().getSettingLiveData().getValue();
        return setting == null ? 0 : setting.getAmbianceId();
    }

    @Test
    public void pickedSceneIsDownloadedPlayedKeptAndUsedWithTheServerDown() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        WallPaperPickActivity picker = click(main, main.findViewById(R.id.wallPaperButton), WallPaperPickActivity.class);
        // The two preset scenes, then the server's three.
        RecyclerView list = scenes(picker, 5);
        PreviewActivity preview = click(picker, item(list, "湖畔"), PreviewActivity.class);
        assertEquals("湖畔", ((Toolbar) preview.findViewById(R.id.toolbar)).getTitle().toString());
        Button apply = applyButton(preview);
        Ambiance scene = preview.ambiance;
        assertTrue(DownloadManager.getInstance().isCached(scene.audio.toString()));
        assertTrue(DownloadManager.getInstance().isCached(scene.video.toString()));
        assertTrue(DownloadManager.getInstance().isCached(scene.image.toString()));
        // The preview already plays the scene's sound, from the downloaded file.
        assertEquals(scene.getAudio().toString(), music.get().getCurrentSource());
        assertTrue(scene.getAudio().toString().startsWith("file:"));
        assertTrue(music.get().isPlaying());

        apply.performClick();
        assertTrue(StartTest.idleUntil(() -> preview.isFinishing() && chosenScene() == 1));
        // The home screen's cover takes the scene's colours; the player's scene pager lists it.
        AmbianceViewModel scenes = new androidx.lifecycle.ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        assertTrue(StartTest.idleUntil(() -> scenes.findById(1) != null));
        assertEquals(1, AmbianceSettingsStore.getInstance().getAmbianceLiveData().getValue().id);
        assertEquals(scene.getAudio().toString(), music.get().getCurrentSource());

        // Picked again later, with the server down: the scene is listed and applied from its files.
        StartTest.standIn.down = true;
        WallPaperPickActivity again = LogWorkerTest.opened(Robolectric.buildActivity(WallPaperPickActivity.class).setup()).get();
        RecyclerView offline = scenes(again, 3);
        AmbianceAdapter adapter = (AmbianceAdapter) offline.getAdapter();
        assertEquals(2, adapter.getSelectedPosition());
        assertEquals(View.VISIBLE, item(offline, "湖畔").findViewById(R.id.selected_mark).getVisibility());
        PreviewActivity local = click(again, item(offline, "湖畔"), PreviewActivity.class);
        applyButton(local).performClick();
        assertTrue(StartTest.idleUntil(local::isFinishing));
        assertEquals(1, chosenScene());
        assertEquals(scene.getAudio().toString(), music.get().getCurrentSource());
    }

    @Test
    public void downloadCutByAServerErrorIsLeftUnappliedAndDoneWhenOpenedAgain() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        WallPaperPickActivity picker = click(main, main.findViewById(R.id.wallPaperButton), WallPaperPickActivity.class);
        RecyclerView list = scenes(picker, 5);
        StartTest.standIn.down = true;
        PreviewActivity failed = click(picker, item(list, "夜空"), PreviewActivity.class);
        // Fetch reports the failed files and drops them; the preview keeps its mask and offers nothing.
        Long[] removed = {null};
        DownloadManager.getInstance().getRemovedIds().observeForever(id -> removed[0] = id);
        assertTrue(StartTest.idleUntil(() -> Long.valueOf(2).equals(removed[0])));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, failed.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.mask).getVisibility());
        failed.finish();

        StartTest.standIn.down = false;
        PreviewActivity retried = click(picker, item(list, "夜空"), PreviewActivity.class);
        applyButton(retried).performClick();
        assertTrue(StartTest.idleUntil(() -> chosenScene() == 2));
    }

    @Test
    public void membersSceneSendsAGuestToTheVipCentre() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        WallPaperPickActivity picker = click(main, main.findViewById(R.id.wallPaperButton), WallPaperPickActivity.class);
        View rainforest = item(scenes(picker, 5), "雨林");
        // Marked for members (with the VIP badge, or the one badge in cohorts that show only one).
        assertTrue(rainforest.findViewById(R.id.vip_badge).isShown() || rainforest.findViewById(R.id.reward_badge).isShown());
        VipCenterActivity vip = click(picker, rainforest, VipCenterActivity.class);
        assertEquals("scene_3", vip.getIntent().getStringExtra("from"));
        assertNotEquals(3, chosenScene());
    }

    @Test
    public void flowRewardSceneIsReceivedBySignedInMembersOnly() throws Exception {
        MainActivity main = LogWorkerTest.agreeAndOpen().get();
        // The flow ending's list of the flow's reward scenes, as it opens one of them.
        FlowEndingViewModel ending = new FlowEndingViewModel();
        ending.loadAmbiances(301);
        assertTrue(StartTest.idleUntil(() -> ending.getAmbiances().getValue() != null));
        Ambiance reward = ending.getAmbiance(11);
        PreviewActivity.startForReceive(main, reward, 301);
        PreviewActivity guest = LogWorkerTest.open(main, PreviewActivity.class);
        Button apply = applyButton(guest);
        assertEquals("领取并设置", apply.getText().toString());
        // A guest is asked to sign in first; signing in resumes the receiving.
        apply.performClick();
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("receive", login.getStringExtra("actionThrough"));
        assertNotEquals(11, chosenScene());
        MoodTest.logIn("13800000031");
        assertTrue(StartTest.idleUntil(() -> chosenScene() == 11));
        assertTrue(StartTest.idleUntil(guest::isFinishing));
        Intent home = shadowOf(guest).getNextStartedActivity();
        assertEquals("action.ease.home", home.getAction());
        assertTrue(StartTest.standIn.ambiance.received.values().stream().anyMatch(s -> s.contains(11)));
    }

    /** Starts the activity the given one asked for, keeping its controller to move it through its life. */
    static <T extends Activity> ActivityController<T> start(Activity from, View view, Class<T> type) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return LogWorkerTest.opened(Robolectric.buildActivity(type, next).setup());
    }

    @Test
    public void musicStopsInTheBackgroundAndComesBackInTheForeground() throws Exception {
        ActivityController<MainActivity> main = LogWorkerTest.agreeAndOpen();
        ActivityController<WallPaperPickActivity> picker = start(main.get(), main.get().findViewById(R.id.wallPaperButton), WallPaperPickActivity.class);
        // A preset scene is on the device already: its preview applies at once.
        ActivityController<PreviewActivity> preview = start(picker.get(), item(scenes(picker.get(), 5), "静谧"), PreviewActivity.class);
        applyButton(preview.get()).performClick();
        assertTrue(StartTest.idleUntil(() -> chosenScene() == -10000 && preview.get().isFinishing()));
        String lake = AmbianceViewModel.lakeAmbiance.getAudio().toString();
        assertEquals(lake, music.get().getCurrentSource());
        assertTrue(music.get().isPlaying());

        // Back on the main screen, the app goes to the background with no voice playing.
        preview.pause().stop().destroy();
        picker.pause().stop().destroy();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(music.get().getCurrentSource());
        assertFalse(music.get().isPlaying());
        assertEquals(lake, MusicServiceUtils.pendingPlayUrl);

        main.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lake, music.get().getCurrentSource());
        assertTrue(music.get().isPlaying());
    }

    @Test
    public void settingThatNamesNoSceneFallsBackToTheDefaultScene() throws Exception {
        LogWorkerTest.agreeAndOpen().get();
        // Signing out rewrites the guest's setting row with no scene in it.
        AppDatabaseTest.io(() -> AmbianceSettingsStore.getInstance().refreshSetting());
        assertTrue(StartTest.idleUntil(() -> AmbianceSettingsStore.getInstance().getSettingLiveData().getValue() != null));
        assertTrue(StartTest.idleUntil(() -> AmbianceSettingsStore.getInstance().getAmbianceLiveData().getValue() == AmbianceViewModel.current()));
        List<Ambiance> listed = new androidx.lifecycle.ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class).getAmbiances().getValue();
        assertNotNull(listed);
    }

    @Test
    public void sceneListIsRebuiltWhenTheTrialIsSpentAndAgainWhenThatIsLifted() throws Exception {
        LogWorkerTest.agreeAndOpen().get();
        AmbianceViewModel scenes = new androidx.lifecycle.ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        assertTrue(StartTest.idleUntil(() -> scenes.getAmbiances().getValue() != null));
        assertFalse(RestrictManager.getInstance().canUseSpendFeature());
        List<Ambiance> before = scenes.getAmbiances().getValue();
        // A play was completed and the short trial's time is spent: the scenes' locks are worked out again.
        AlarmTest.storeFlags(row -> {
            row.totalLimited = true;
            row.shortTrial = true;
            row.dayDuration = 1;
            row.completedCount = 2;
        });
        assertTrue(RestrictManager.getInstance().canUseSpendFeature());
        assertTrue(StartTest.idleUntil(() -> scenes.getAmbiances().getValue() != before));
        // The limit is lifted again: so are the locks.
        List<Ambiance> spent = scenes.getAmbiances().getValue();
        AlarmTest.storeFlags(row -> row.totalLimited = false);
        assertFalse(RestrictManager.getInstance().canUseSpendFeature());
        assertTrue(StartTest.idleUntil(() -> scenes.getAmbiances().getValue() != spent));
    }
}
