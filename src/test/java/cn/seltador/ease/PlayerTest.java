package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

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
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.player.AudioPlayerFragment;
import standin.api.ApiStandIn;

/** Playback as a user meets it: a voice card on the main screen, the mini and the full player. */
@RunWith(RobolectricTestRunner.class)
// ExoPlayer's audio classes read the (shadow) clock, as the audio output does.
@Config(shadows = PacedAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class PlayerTest {
    private static ApiStandIn standIn;
    private ServiceController<MusicPlaybackService> service;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    /** The system's part: the service exists and answers a binding with its binder. */
    @Before
    public void createService() {
        // Animations off, as a device's setting can have them: the disc's endless turning would
        // otherwise run the clock on by itself, a frame at a time.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        service = Robolectric.buildService(MusicPlaybackService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicPlaybackService.class),
                new ComponentName(app, MusicPlaybackService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        MusicServiceUtils2.resetService();
        AppDatabaseTest.resetStores();
    }

    static MainActivity mainScreen() throws Exception {
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        return StartTest.follow(StartTest.launch().get()).get();
    }

    /** Lets ms of audio play: the clock moves on in steps that the player's own thread follows. */
    static void play(MusicPlaybackService service, long ms) {
        Looper playback = service.player.getPlaybackLooper();
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shadowOf(playback).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames go by until the panel's slide has settled, as a device's screen would draw them. */
    static void settle(SlidingUpPanelLayout panel) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    /** The card of a voice passing the test, scrolled into view in its list. */
    static ContentListAdapter.ContentViewHolder voiceCard(View view, Predicate<VoiceContent> test) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder instanceof ContentListAdapter.ContentViewHolder) {
                    ContentBean bean = beanOf((ContentListAdapter.ContentViewHolder) holder);
                    if (bean != null && bean.voiceContent != null && test.test(bean.voiceContent)) {
                        return (ContentListAdapter.ContentViewHolder) holder;
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ContentListAdapter.ContentViewHolder found = voiceCard(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ContentBean beanOf(ContentListAdapter.ContentViewHolder holder) {
        return holder instanceof ContentAdapter2.ContentHolder ? ((ContentAdapter2.ContentHolder) holder).content2 : holder.content;
    }

    @Test
    public void voiceCardPlaysAndMiniPlayerOpensTheFullPlayer() throws Exception {
        MainActivity main = mainScreen();
        View feed = main.findViewById(R.id.recyclerView);
        assertTrue(StartTest.idleUntil(() -> voiceCard(feed, v -> !v.isVip()) != null));
        ContentListAdapter.ContentViewHolder card = voiceCard(feed, v -> !v.isVip());
        VoiceContent voice = beanOf(card).voiceContent;
        card.root.performClick();

        MusicPlaybackService player = service.get();
        assertTrue(StartTest.idleUntil(() -> player.player.isPlaying()));
        assertEquals(voice.id, player.currentContent().id);
        assertEquals(0, player.position);
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        AudioPlayerFragment full = (AudioPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.audio_player_container);
        assertEquals(voice.getTitle(), full.titleText.getText().toString());
        assertTrue(full.titleText.isShown());

        long before = player.position();
        play(player, 2000);
        assertTrue(player.position() >= before + 1900);

        main.onBackPressed();
        settle(panel);
        assertTrue(main.miniPlayerView.isShown());
        assertEquals(voice.getTitle(), main.artistText.getText().toString());
        assertEquals(MusicServiceUtils2.formatDurationCompact(main, player.position() / 1000), main.timeText.getText().toString());

        main.miniPlayerView.performClick();
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertTrue(player.player.isPlaying());
    }
}
