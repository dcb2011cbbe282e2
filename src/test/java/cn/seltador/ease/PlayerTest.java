/*
 * Drives the app's playback as a user would, under Robolectric: each test opens the main screen
 * through StartTest, taps cards and buttons or calls MusicServiceUtils2, and then checks
 * MusicPlaybackService's ExoPlayer, its queue and modes, the sliding panel, the full player
 * fragment and the VIP-centre intents it starts. Before each test a fresh service is created and
 * registered as the answer to bindService, and tearDown destroys it and drops the player's
 * singletons. Time moves only by hand: play() steps the main looper and the player's own looper
 * together, settle() steps panel frames, and the PacedAudioTrack shadow makes audio advance with
 * the shadow clock. The card helpers search the view tree depth first and scroll every shown list.
 */
package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.Predicate;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.AppPrefs;
import app.ui.content.ContentAdapter2;
import app.ui.content.ContentListAdapter;
import app.util.MusicServiceUtils2;
import app.state.PlaybackController;
import app.state.SleepTimer;
import app.state.VoiceContentManager;
import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.ui.album.AlbumFragment;
import cn.seltador.ease.ui.masterclass.MasterClassPlayer;
import cn.seltador.ease.ui.player.AudioPlayerFragment;
import cn.seltador.ease.ui.player.BalanceSetFragment;
import cn.seltador.ease.ui.player.CountDownSheetFragment;
import cn.seltador.ease.ui.player.SetFragment;
import cn.seltador.ease.ui.player.QueueFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import standin.api.ApiStandIn;

/** Playback as a user meets it: a voice card on the main screen, the mini and the full player. */
@RunWith(RobolectricTestRunner.class)
// ExoPlayer's audio classes read the (shadow) clock, as the audio output does.
@Config(shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class PlayerTest {
    /**
     * Shared by the whole class: started once in startStandIn, read by voice() and by the
     * missing-audio test for audio URLs under its base URL, and stopped in stopStandIn.
     */
    private static ApiStandIn standIn;
    /**
     * The service of the current test only. createService makes it anew and tearDown destroys it.
     * Tests read its player, queue, position and mode fields through get().
     */
    private ServiceController<MusicPlaybackService> service;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started before any test so that its base URL exists before it is put under
        // ApiConfig.BASE_URL_SETTING.
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        // Emptied after the property is set, so the map holds no client made before this class's
        // URL was in place.
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        // The property is cleared and the map emptied again, so no client made against this
        // class's server is carried into a later test class.
        standIn.stop();
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    /** Animations off and the playback service bound, for each test. */
    @Before
    public void createService() {
        // Animations off, as a device's setting can have them: the disc's endless turning would
        // otherwise run the clock on by itself, a frame at a time.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        // Bound before the main screen is opened, so the app's bindService call reaches this
        // test's instance rather than nothing.
        service = bindPlaybackService();
    }

    /** The system's part: the playback service exists and answers a binding with its binder. */
    static ServiceController<MusicPlaybackService> bindPlaybackService() {
        // create() runs onCreate only. The binder is taken below by calling onBind directly,
        // because no system is there to bind.
        ServiceController<MusicPlaybackService> service = Robolectric.buildService(MusicPlaybackService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow application answers any bindService call for this intent with this
        // component and binder. So every binding the app makes connects to the same instance that
        // the tests inspect through service.get().
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicPlaybackService.class),
                new ComponentName(app, MusicPlaybackService.class), service.get().onBind(null));
        return service;
    }

    @After
    public void tearDown() throws Exception {
        // The service is destroyed first. Then MusicServiceUtils2's hold on it is reset and the
        // stores are made anew, so the next test binds and reads from a clean start.
        service.destroy();
        MusicServiceUtils2.resetService();
        AppDatabaseTest.resetStores();
        // Animations back on; the player's own singletons made anew as in a new process (the sleep
        // timer's ticker stopped).
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 1f));
        // The old timer is stopped while it can still be reached. Once the field is nulled, its
        // ticker could no longer be stopped from here.
        SleepTimer.getInstance().stopTimer();
        SleepTimer.instance = null;
        PlaybackController.instance = null;
        VoiceContentManager.instance = null;
    }

    static MainActivity mainScreen() throws Exception {
        // The policy is marked agreed before the launch. Then the launcher's next started activity
        // is followed through StartTest, and the activity that comes up is returned as the main
        // screen.
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        return StartTest.follow(StartTest.launch().get()).get();
    }

    /**
     * Lets ms of audio play: the clock moves on in steps that the player's own thread follows,
     * and stands while the player waits for the stand-in's audio to come in.
     */
    static void play(MusicPlaybackService service, long ms) throws InterruptedException {
        // ExoPlayer's playback thread has its own looper. Under Robolectric its queued work runs
        // only when that looper is idled here, in step with the main one.
        Looper playback = service.player.getPlaybackLooper();
        // t counts only the milliseconds the clock was moved. waits counts buffering rounds across
        // the whole call and is never reset. After 2000 rounds (about 10 s of real sleep at 5 ms
        // each), buffering no longer holds the clock back.
        for (long t = 0, waits = 0; t < ms; ) {
            // While the player buffers, real time passes so the HTTP bytes can arrive on other
            // threads, and both loopers run without moving the clock. That way waiting for data is
            // not counted as played audio.
            if (service.player.getPlaybackState() == Player.STATE_BUFFERING && waits++ < 2000) {
                Thread.sleep(5);
                shadowOf(playback).idle();
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            // Each step moves the shadow clock 50 ms, then runs what became due on the playback
            // thread. For example, ms = 2000 takes 40 such steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shadowOf(playback).idle();
            t += 50;
        }
        // A last pass delivers to the main thread whatever the playback thread posted during the
        // final step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames go by until the panel's slide has settled, as a device's screen would draw them. */
    static void settle(SlidingUpPanelLayout panel) {
        // 100 frames of 16 ms move the clock 1.6 s. computeScroll is called each frame because
        // nothing is drawn here to call it, and without it the panel's slide would never finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    /**
     * The card of a voice passing the test, scrolled into view in its list. Tests choose voices by
     * the catalogue's own VIP flag: once activation's cohort comes in, it locks every voice.
     */
    static ContentListAdapter.ContentViewHolder voiceCard(View view, Predicate<VoiceContent> test) {
        // Only beans that carry a VoiceContent reach the caller's test, so the test never sees a
        // null voice.
        return card(view, bean -> bean.voiceContent != null && test.test(bean.voiceContent));
    }

    /** The card of the content passing the test, scrolled into view in its list. */
    private static ContentListAdapter.ContentViewHolder card(View view, Predicate<ContentBean> test) {
        // A list is searched only when it is shown and has an adapter. Each position is scrolled
        // to and idled so that its holder is laid out and bound before it is looked up.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                // This is null for a position that still has no laid-out holder. Such a row is
                // passed over, and the null check below keeps the recursion from running on it.
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                // A holder matches only when its bean is present and passes the test. Any other
                // holder's item view is searched for nested lists.
                if (holder instanceof ContentListAdapter.ContentViewHolder) {
                    ContentBean bean = beanOf((ContentListAdapter.ContentViewHolder) holder);
                    if (bean != null && test.test(bean)) {
                        return (ContentListAdapter.ContentViewHolder) holder;
                    }
                }
                // A row of the feed may hold a list of its own.
                ContentListAdapter.ContentViewHolder inner = holder == null ? null : card(holder.itemView, test);
                if (inner != null) {
                    return inner;
                }
            }
            // A list with no match ends the search of that branch here. Its children are not
            // walked again as a plain ViewGroup.
            return null;
        }
        // Any other container is searched depth first in child order, and the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ContentListAdapter.ContentViewHolder found = card(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ContentBean beanOf(ContentListAdapter.ContentViewHolder holder) {
        // A ContentAdapter2 holder keeps its bean in content2, and other holders keep it in
        // content. Callers get the bean the same way from either kind.
        return holder instanceof ContentAdapter2.ContentHolder ? ((ContentAdapter2.ContentHolder) holder).content2 : holder.content;
    }

    @Test
    public void voiceCardPlaysAndMiniPlayerOpensTheFullPlayer() throws Exception {
        MainActivity main = mainScreen();
        View feed = main.findViewById(R.id.recyclerView);
        // Waits until the feed has loaded a free voice. The card is looked up again on the next
        // line because the predicate cannot hand the holder out.
        assertTrue(StartTest.idleUntil(() -> voiceCard(feed, v -> !v.isVip) != null));
        ContentListAdapter.ContentViewHolder card = voiceCard(feed, v -> !v.isVip);
        VoiceContent voice = beanOf(card).voiceContent;
        card.root.performClick();

        MusicPlaybackService player = service.get();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        // The voice that started playing is the one tapped, matched by id.
        assertEquals(voice.id, player.currentContent().id);
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // The panel is let settle before its state is read, since the expansion is a slide over
        // many frames.
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        assertEquals(voice.getTitle(), full.titleText.getText().toString());
        assertTrue(full.titleText.isShown());

        long before = player.position();
        // With PacedAudioTrack pacing the audio head by the clock, 2000 ms of stepping must move
        // the position at least 1900 ms. The 100 ms margin allows for startup.
        play(player, 2000);
        assertTrue(player.position() >= before + 1900);

        // Back collapses the full player, which leaves the mini player showing the same voice.
        main.onBackPressed();
        settle(panel);
        assertTrue(main.miniPlayerView.isShown());
        assertEquals(voice.getTitle(), main.artistText.getText().toString());
        // The mini player's time is the position in whole seconds, formatted compactly. For
        // example, 2150 ms shows as the format of 2 s.
        assertEquals(MusicServiceUtils2.formatDurationCompact(main, player.position() / 1000), main.timeText.getText().toString());

        // Tapping the mini player expands the panel again without interrupting playback.
        main.miniPlayerView.performClick();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertTrue(player.player.isPlaying());

        // Closed by its arrow, the full player leaves the pages their back: an album's page is
        // left by its own arrow, then by the back key.
        full.getView().findViewById(R.id.player_close).performClick();
        settle(panel);
        // Two rounds over an album page. Round 0 closes it with the toolbar's first touchable
        // ImageButton, taken as its arrow, and round 1 closes it with the back key. Each round
        // must leave the page no longer an AlbumFragment.
        for (int i = 0; i < 2; i++) {
            // The album card is looked up anew each round from the activity's current list, not
            // reused from the round before.
            assertTrue(StartTest.idleUntil(() -> albumCard(main.findViewById(R.id.recyclerView), a -> true) != null));
            albumCard(main.findViewById(R.id.recyclerView), a -> true).root.performClick();
            Toolbar bar = LibraryTest.open(main, AlbumFragment.class).getView().findViewById(R.id.toolbar);
            if (i == 0) {
                bar.getTouchables().stream().filter(v -> v instanceof ImageButton).findFirst().get().performClick();
            } else {
                main.onBackPressed();
            }
            assertTrue(StartTest.idleUntil(() -> !(BrowseDetailTest.shown(main) instanceof AlbumFragment)));
        }
    }

    /** The first shown view with that id under root. */
    static View shown(View root, int id) {
        // A view matches only when it has the id and is shown. Hidden copies of the same id on
        // other pages are passed over, and children are searched depth first.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The card of the album passing the test, scrolled into view in its list. */
    static ContentListAdapter.ContentViewHolder albumCard(View view, Predicate<ContentBean> test) {
        // Narrows the card search to album beans before the caller's test is applied.
        return card(view, bean -> bean.isAlbum() && test.test(bean));
    }

    /** The VIP centre was asked for, from the given place. */
    static void assertVipCentre(android.app.Activity from, String source) throws InterruptedException {
        // Waits for any started activity, then takes it off the queue with getNextStartedActivity
        // so later checks do not see it again. The "from" extra names the button or place that
        // asked.
        assertTrue(StartTest.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(source, next.getStringExtra("from"));
    }

    @Test
    public void queuePausesResumesSeeksAndMovesBetweenItsVoices() throws Exception {
        MainActivity main = mainScreen();
        MusicPlaybackService player = service.get();
        View feed = main.findViewById(R.id.recyclerView);
        // An album's page plays all its voices, one after another.
        assertTrue(StartTest.idleUntil(() -> albumCard(feed, a -> a.getId() == 201) != null));
        albumCard(feed, a -> a.getId() == 201).root.performClick();
        View host = main.findViewById(R.id.nav_host_container);
        assertTrue(StartTest.idleUntil(() -> shown(host, R.id.play_all) != null));
        shown(host, R.id.play_all).performClick();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        // The album's two voices are queued, and playback starts at index 0.
        assertEquals(2, player.queue.size());
        assertEquals(0, player.position);
        // Kept so the next check and the end-of-voice hand-off can compare against it.
        VoiceContent first = player.currentContent();

        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        settle(panel);
        assertTrue(main.miniPlayerView.isShown());
        main.miniPlayerView.performClick();
        settle(panel);
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        View controls = full.getView();

        // Pause holds the position while time goes by; play goes on from there.
        controls.findViewById(R.id.playPauseButton).performClick();
        assertTrue(StartTest.idleUntil(() -> !player.player.isPlaying()));
        long paused = player.position();
        // A second of clock while paused must leave the position exactly where it was.
        play(player, 1000);
        assertEquals(paused, player.position());
        controls.findViewById(R.id.playPauseButton).performClick();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        play(player, 1000);
        // More than 500 ms gained in 1000 ms of playing allows for any buffering after the resume.
        assertTrue(player.position() > paused + 500);

        // Forward and back by 15 s.
        long at = player.position();
        controls.findViewById(R.id.forward).performClick();
        play(player, 100);
        // For example, at = 3000 gives about 18000 after forward and the 100 ms played, within the
        // 500 ms margin.
        assertTrue(Math.abs(player.position() - (at + 15000)) < 500);
        controls.findViewById(R.id.rewind).performClick();
        play(player, 100);
        // Traced: at → forward → at+15000, play 100 → at+15100, rewind 15 s → at+100, play 100 →
        // at+200.
        assertTrue(Math.abs(player.position() - (at + 200)) < 500);

        // Next is for members: a non-member is offered the VIP centre, and the voice plays on.
        controls.findViewById(R.id.next).performClick();
        assertVipCentre(main, "next");
        // The refused next leaves the queue on the first voice.
        assertEquals(first.id, player.currentContent().id);

        // The queue sheet lists both voices; a tap plays the one tapped.
        controls.findViewById(R.id.playback_playlist).performClick();
        StartTest.idleUntil(() -> true);
        // The sheet is found by its tag. Its list must reach two rows, one per queued voice, and
        // its title carries the count 2.
        QueueFragment sheet = (QueueFragment) main.getSupportFragmentManager().findFragmentByTag("queue-dialog");
        RecyclerView rows = sheet.getView().findViewById(R.id.options);
        assertTrue(StartTest.idleUntil(() -> rows.getChildCount() == 2));
        assertEquals("当前播放列表（2）", sheet.titleView.getText().toString());
        // A row tap plays that queue index. Row 1 is tapped, then row 0 again, so the hand-off
        // below starts from the first voice near its start.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(StartTest.idleUntil(() -> player.position == 1 && player.player.isPlaying()));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(StartTest.idleUntil(() -> player.position == 0 && player.player.isPlaying()));

        // At its end the voice hands on to the next one.
        play(player, first.getDurationMs() + 500);
        assertEquals(1, player.position);
        assertTrue(player.player.isPlaying());
    }

    @Test
    public void lockedVoicePlaysItsTrialWindowThenOffersTheVipCentre() throws Exception {
        MainActivity main = mainScreen();
        MusicPlaybackService player = service.get();
        View feed = main.findViewById(R.id.recyclerView);
        // Chooses by the catalogue's own VIP flag, as voiceCard's comment says, so the locked case
        // does not depend on the cohort.
        assertTrue(StartTest.idleUntil(() -> voiceCard(feed, v -> v.isVip) != null));
        ContentListAdapter.ContentViewHolder card = voiceCard(feed, v -> v.isVip);
        VoiceContent voice = beanOf(card).voiceContent;
        card.root.performClick();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        assertEquals(voice.id, player.currentContent().id);
        // Only the trial window plays, and seeking is off.
        assertEquals(voice.getTrialEnd() - voice.getTrialStart(), player.duration());
        settle(main.findViewById(R.id.sliding_layout));
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        assertTrue(StartTest.idleUntil(() -> full.trialNotice.isShown()));
        // Within the trial, both the seek bar and the 15 s forward button are disabled.
        assertFalse(full.progressSeekBar.isEnabled());
        assertFalse(full.getView().findViewById(R.id.forward).isEnabled());

        // Playing 500 ms past the window stops the player and asks for the VIP centre. "from"
        // holds the voice id as a string, and "trial" is true.
        play(player, player.duration() + 500);
        assertFalse(player.player.isPlaying());
        assertTrue(StartTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent paywall = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(String.valueOf(voice.id), paywall.getStringExtra("from"));
        assertTrue(paywall.getBooleanExtra("trial", false));
    }

    @Test
    public void playModeIsForMembersAndEachModeEndsTheListItsWay() throws Exception {
        MainActivity main = mainScreen();
        MusicPlaybackService player = service.get();
        View feed = main.findViewById(R.id.recyclerView);
        assertTrue(StartTest.idleUntil(() -> voiceCard(feed, v -> !v.isVip) != null));
        voiceCard(feed, v -> !v.isVip).root.performClick();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        settle(main.findViewById(R.id.sliding_layout));
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        full.getView().findViewById(R.id.playback_loop).performClick();
        // A non-member's tap on the mode button is refused, and both modes stay 0.
        assertVipCentre(main, "play_mode");
        assertEquals(0, player.repeatMode);
        assertEquals(0, player.shuffleMode);

        // Behind the check, each mode (as the button cycles them) at the end of the last voice.
        VoiceContent[] list = {voice(101), voice(102)};
        // Mode 0 plays in order, 1 repeats one voice, and 2 shuffles. Each round stops, starts the
        // two-voice list at index 1, the last voice, waits for both modes to read 0, then cycles
        // the mode the round's number of times.
        for (int mode = 0; mode < 3; mode++) {
            MusicServiceUtils2.pauseAndStop();
            // Waits until the player is unprepared and stopped, so the next start is a fresh load
            // rather than a continuation.
            assertTrue(StartTest.idleUntil(() -> !player.prepared && !player.player.isPlaying()));
            MusicServiceUtils2.playContents(main, list, 1, -1, IdType.NA, false, true);
            assertTrue(StartTest.idleUntil(() -> player.queue.size() == 2 && player.position == 1 && player.player.isPlaying()
                    && player.repeatMode == 0 && player.shuffleMode == 0));
            for (int i = 0; i < mode; i++) {
                MusicServiceUtils2.cyclePlayMode(main);
            }
            // Seeks to 1 s before the end, and the 1500 ms played crosses it by 500 ms, which is
            // enough to see what the mode does at the end of the list.
            MusicServiceUtils2.seekTo(player.duration() - 1000);
            play(player, 1500);
            if (mode == 0) {
                // In order: the list is over, playback stops on the last voice.
                assertEquals(1, player.position);
                assertFalse(player.playWhenReady);
            } else if (mode == 1) {
                // One voice looped: it starts again.
                assertEquals(1, player.repeatMode);
                assertEquals(1, player.position);
                assertTrue(player.player.isPlaying() && player.position() < 1000);
            } else {
                // Shuffle: another voice of the list.
                assertEquals(1, player.shuffleMode);
                // With two voices, the only other voice shuffle can pick is index 0.
                assertEquals(0, player.position);
                assertTrue(player.player.isPlaying());
            }
        }
    }

    /** A voice of the stand-in's catalogue as the app reads it. */
    static VoiceContent voice(long id) {
        // Builds only id, title and voiceUrl. The URL is the server's base URL, then media/audio/,
        // the id and .wav. For example, id 101 gives media/audio/101.wav.
        VoiceContent voice = new VoiceContent();
        voice.id = id;
        voice.title = "voice " + id;
        voice.voiceUrl = standIn.baseUrl() + "media/audio/" + id + ".wav";
        return voice;
    }

    /** Hands the service the next intent the app started it with, as the system would. */
    void deliverStartedService() throws InterruptedException {
        // Robolectric records the intents passed to startService without running them, so this
        // hands one over as the system would.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(StartTest.idleUntil(() -> {
            Intent next;
            // Started-service intents with no action are taken off and dropped until one with an
            // action heads the queue. The wait ends only when such an intent exists.
            while ((next = shadowOf(app).peekNextStartedService()) != null && next.getAction() == null) {
                shadowOf(app).getNextStartedService();
            }
            return next != null;
        }));
        // The intent goes through onStartCommand with flags 0 and start id 1. The main looper is
        // then idled so what it posted runs.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void playBoth() throws InterruptedException {
        MusicPlaybackService player = service.get();
        // Plays voices 101 and 102 from index 0 and waits for that exact state. Tests that call
        // this then start from a known two-voice queue.
        MusicServiceUtils2.playContents(RuntimeEnvironment.getApplication(), new VoiceContent[]{voice(101), voice(102)}, 0, -1, IdType.NA, false, true);
        assertTrue(StartTest.idleUntil(() -> player.queue.size() == 2 && player.position == 0 && player.player.isPlaying()));
    }

    @Test
    public void sleepTimerIsForMembersAndStopsPlaybackWhenItRunsOut() throws Exception {
        MainActivity main = mainScreen();
        MusicPlaybackService player = service.get();
        View feed = main.findViewById(R.id.recyclerView);
        assertTrue(StartTest.idleUntil(() -> voiceCard(feed, v -> !v.isVip) != null));
        voiceCard(feed, v -> !v.isVip).root.performClick();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        settle(main.findViewById(R.id.sliding_layout));
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        // The alternate time view opens the timer, and a non-member is sent to the VIP centre from
        // "count_down".
        shown(full.getView(), R.id.playback_time_alt).performClick();
        assertVipCentre(main, "count_down");

        // Behind the check, the sheet the button opens for members: "when this voice ends".
        playBoth();
        // Opened directly, as the button would for a member, on the two-voice queue that playBoth
        // just put in place.
        full.showCountDown();
        shadowOf(Looper.getMainLooper()).idle();
        CountDownSheetFragment sheet = (CountDownSheetFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView options = sheet.getView().findViewById(R.id.options);
        // The sheet must lay out eight options before a row is tapped by its position.
        assertTrue(StartTest.idleUntil(() -> options.getChildCount() == 8));
        // Row 1, once the voice ends: seeking to 1 s before the end and playing 1.5 s leaves the
        // queue on index 0 paused. The timer is no longer active, so it fires once.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        MusicServiceUtils2.seekTo(player.duration() - 1000);
        play(player, 1500);
        assertEquals(0, player.position);
        assertFalse(player.playWhenReady);
        assertFalse(SleepTimer.getInstance().isActive());

        // Ten minutes: when the countdown has run out (its ticks given here), playback pauses.
        MusicServiceUtils2.togglePlayPause();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        full.showCountDown();
        shadowOf(Looper.getMainLooper()).idle();
        CountDownSheetFragment again = (CountDownSheetFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView rows = again.getView().findViewById(R.id.options);
        assertTrue(StartTest.idleUntil(() -> rows.getChildCount() == 8));
        // Row 2 sets the countdown to 600, ten minutes in seconds.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(600L, (long) SleepTimer.getInstance().getCountdown().getValue());
        // Each what-1 message is one tick of the timer's handler. 600 of them count 600 down to
        // zero without moving the clock ten minutes.
        for (int tick = 0; tick < 600; tick++) {
            SleepTimer.getInstance().handler.sendEmptyMessage(1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartTest.idleUntil(() -> !player.player.isPlaying()));
        assertFalse(player.playWhenReady);
        assertFalse(SleepTimer.getInstance().isActive());
    }

    @Test
    public void mediaButtonsAndTheNotificationDriveThePlayer() throws Exception {
        MainActivity main = mainScreen();
        MusicPlaybackService player = service.get();
        playBoth();
        // The foreground notification shows the current voice's title, and its content intent
        // opens FullscreenActivity.
        Notification shown = shadowOf(player).getLastForegroundNotification();
        assertEquals(player.currentContent().getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(FullscreenActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The notification's next.
        assertEquals(main.getString(R.string.player_next), shown.actions[2].title.toString());
        // Action 2, titled as next, sends its pending intent as a service start. That start is
        // delivered by hand, and the queue moves to index 1.
        shown.actions[2].actionIntent.send();
        deliverStartedService();
        assertTrue(StartTest.idleUntil(() -> player.position == 1 && player.player.isPlaying()));

        // A headset's play/pause key, then its previous key.
        Application app = RuntimeEnvironment.getApplication();
        // A headset key arrives as an ACTION_MEDIA_BUTTON broadcast with a key-down event. The app
        // turns it into a service start, which is delivered next.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        deliverStartedService();
        assertTrue(StartTest.idleUntil(() -> !player.player.isPlaying()));
        // Paused, the notification stays and offers play.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the service's notification id: it stays while paused, and action 1 now
        // reads as play.
        Notification paused = shadowOf(notifications).getNotification(MusicPlaybackService.NOTIFICATION_ID);
        assertEquals(main.getString(R.string.player_play), paused.actions[1].title.toString());
        // Previous on the just-started second voice goes back to index 0 and plays.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        deliverStartedService();
        assertTrue(StartTest.idleUntil(() -> player.position == 0 && player.player.isPlaying()));
    }

    /** A finger put on the bar, moved along it and lifted at the fraction of its length. */
    static void drag(SeekBar bar, float fraction) {
        // x is the left padding plus the fraction of the track's width. For example, width 1000,
        // paddings 50 each and fraction 0.6 give 50 + 0.6 × 900 = 590. y is the vertical middle.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves 40 px right and back before it lifts, so the bar sees a drag that ends
        // at x rather than a bare tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void volumeIsForMembersAndTheVolumesSetAreKept() throws Exception {
        MainActivity main = mainScreen();
        MusicPlaybackService player = service.get();
        View feed = main.findViewById(R.id.recyclerView);
        // A voice of two tracks plays both, each through its own renderer.
        assertTrue(StartTest.idleUntil(() -> voiceCard(feed, VoiceContent::isMultiTrack) != null));
        voiceCard(feed, VoiceContent::isMultiTrack).root.performClick();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        // Two track groups, each with a selection, confirm that both tracks of the multi-track
        // voice are being played.
        assertEquals(2, player.player.getCurrentTrackGroups().length);
        assertEquals(2, java.util.Arrays.stream(player.player.getCurrentTrackSelections().getAll()).filter(java.util.Objects::nonNull).count());
        settle(main.findViewById(R.id.sliding_layout));
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        View volume = full.getView().findViewById(R.id.volume_button);
        // The test waits for the button to be enabled before tapping it, then checks that a
        // non-member is sent to the VIP centre from "volume".
        assertTrue(StartTest.idleUntil(volume::isEnabled));
        volume.performClick();
        assertVipCentre(main, "volume");

        // Behind the check, the sheets: background volume, balance.
        new SetFragment().show(main.getSupportFragmentManager(), "volume-set-dialog");
        shadowOf(Looper.getMainLooper()).idle();
        drag(main.getSupportFragmentManager().findFragmentByTag("volume-set-dialog").getView().findViewById(R.id.multi_bg_setting_slider), 0.6f);
        new BalanceSetFragment().show(main.getSupportFragmentManager(), "balance-dialog");
        shadowOf(Looper.getMainLooper()).idle();
        drag(main.getSupportFragmentManager().findFragmentByTag("balance-dialog").getView().findViewById(R.id.balance_setting_slider), 0.3f);
        AmbianceSettingsStore store = AmbianceSettingsStore.getInstance();
        float melody = store.getMelodyVolumeLiveData().getValue();
        float balance = store.getBalanceVolumeLiveData().getValue();
        // The 0.03 tolerance allows for where the slider's steps and padding put the drag.
        assertEquals(0.6f, melody, 0.03f);
        assertEquals(0.3f, balance, 0.03f);

        // Kept: a store made anew, as in a new process, reads them back.
        assertTrue(StartTest.idleUntil(() -> AppPrefs.getInstance().getVolumeBalanceFactor() == balance
                && AppPrefs.getInstance().getMelodyVolumeFactor() == melody));
        // Nulling the instance makes getInstance build a new store. Its values must then come from
        // what was kept, not from memory.
        AmbianceSettingsStore.instance = null;
        AmbianceSettingsStore fresh = AmbianceSettingsStore.getInstance();
        assertTrue(StartTest.idleUntil(() -> Float.valueOf(melody).equals(fresh.getMelodyVolumeLiveData().getValue())
                && Float.valueOf(balance).equals(fresh.getBalanceVolumeLiveData().getValue())));
    }

    @Test
    public void masterClassPlayerOpensWithItsProgressBarAndPlaysTheLesson() throws Exception {
        MasterClassPlayer page = openLesson().get();
        assertTrue(page.progressBar.isShown());
        assertEquals(voice(104).getTitle(), ((TextView) page.findViewById(R.id.title_text)).getText().toString());
    }

    /** Opens lesson 104 of course 1 in the master class player from the main screen, and waits for it to play. */
    static ActivityController<MasterClassPlayer> openLesson() throws Exception {
        MainActivity main = mainScreen();
        CourseContent course = new CourseContent();
        course.id = 1;
        VoiceContent lesson = voice(104);
        // The lesson's video URL is set to its audio URL, so the master class player has media it
        // can load from the ApiStandIn server.
        lesson.videoUrl = lesson.voiceUrl;
        MasterClassPlayer.start(main, course, lesson);
        // Built from the intent that MasterClassPlayer.start fired, then set up through its
        // lifecycle.
        ActivityController<MasterClassPlayer> page = Robolectric.buildActivity(MasterClassPlayer.class, shadowOf(main).getNextStartedActivity()).setup();
        // Returns only once the page's own ExoPlayer exists and is playing.
        assertTrue(StartTest.idleUntil(() -> page.get().exoPlayer != null && page.get().exoPlayer.isPlaying()));
        return page;
    }

    @Test
    public void previousRestartsOrGoesBackTheQueueOutlivesTheServiceAndMissingAudioStops() throws Exception {
        MainActivity main = mainScreen();
        MusicPlaybackService player = service.get();
        playBoth();
        // The speed is set before the voices have played for 4 s.
        MusicServiceUtils2.setSpeedLevel(1);
        play(player, 4000);
        // Past its first 3 s previous starts the voice again; within them it goes back a voice.
        MusicServiceUtils2.sendPrevious(main, false);
        deliverStartedService();
        play(player, 100);
        assertEquals(1, player.position);
        assertTrue(player.position() < 1000);
        MusicServiceUtils2.sendPrevious(main, false);
        deliverStartedService();
        assertTrue(StartTest.idleUntil(() -> player.position == 0 && player.player.isPlaying()));

        // A new service (a new process) finds the queue and its voice again, not yet playing.
        ServiceController<MusicPlaybackService> again = Robolectric.buildService(MusicPlaybackService.class).create();
        MusicPlaybackService next = again.get();
        assertTrue(StartTest.idleUntil(() -> next.queue.size() == 2 && next.position == 0));
        assertEquals(101, next.currentContent().id);
        assertFalse(next.prepared);
        again.destroy();

        // Audio the stand-in hasn't got: reported as a track error, and playback stops.
        VoiceContent missing = voice(109);
        missing.voiceUrl = standIn.baseUrl() + "media/none/109.wav";
        // A one-element array lets the anonymous receiver write the reported track name back to
        // the test.
        String[] reported = new String[1];
        // TRACK_ERROR is listened for on the local broadcast manager. The track name comes in the
        // "trackname" extra and must equal the missing voice's title.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported[0] = intent.getStringExtra("trackname");
            }
        }, new IntentFilter(MusicPlaybackService.TRACK_ERROR));
        MusicServiceUtils2.playContents(main, new VoiceContent[]{missing}, 0, -1, IdType.NA, false, true);
        assertTrue(StartTest.idleUntil(() -> reported[0] != null));
        assertEquals(missing.title, reported[0]);
        assertFalse(player.prepared);
        assertFalse(player.player.isPlaying());
    }

    /** The play time counted so far (the free listening it is checked against). */
    static long counted() {
        // The sum of the three duration fields of the current Restrict row, the counter the free
        // listening is checked against.
        Restrict restrict = RestrictManager.getInstance().restrictLive.getValue();
        return restrict.basicDuration + restrict.dayDuration + restrict.nightDuration;
    }

    @Test
    public void aLessonLeftForAnotherScreenCountsNoMorePlayTime() throws Exception {
        // A device whose play time is counted (its activation's row), its voices not all locked.
        BrowseTest.cohort(row -> row.lockAll = false);
        ActivityController<MasterClassPlayer> page = openLesson();
        // Stopped, the lesson no longer plays, and a minute on no more play time is counted.
        page.pause().stop();
        long before = counted();
        // A full minute of the main clock passes, and the counted play time must not grow at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(before, counted());
    }
}
